/*
 * RecyclerView adapter that shows one row per PhotoFaceAttr, labelled with the file name taken
 * from its path. setAttrs replaces the whole list and redraws every row; before the first call the
 * adapter reports zero items. In each row the tv_detail view, not the whole row, reports clicks to
 * the listener given at construction, together with the row's adapter position.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calverex.ksout.result.PhotoFaceAttr;

import java.io.File;
import java.util.List;

import uni.dcloud.io.uniplugin_component.R;

public class MultiCheckAttrAdapter extends RecyclerView.Adapter<MultiCheckAttrAdapter.MCAViewHolder> {

    OnItemClickListener itemClickListener;
    public MultiCheckAttrAdapter(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Null until setAttrs is called, and kept by reference.
     */
    List<PhotoFaceAttr> attrs;

    public PhotoFaceAttr getItemAt(int position) {
        // Returns null while no list is set, but a position outside a set list still throws from
        // List.get.
        return attrs == null ? null : attrs.get(position);
    }
    @Override
    public int getItemCount() {
        return attrs == null ? 0 : attrs.size();
    }
    public void setAttrs(List<PhotoFaceAttr> attrs) {
        this.attrs = attrs;
        // Every row is rebound, since old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MCAViewHolder holder, int position) {
        holder.bindData(getItemAt(position));
    }

    @NonNull
    @Override
    public MCAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multi_check_attr, parent, false);
        return new MCAViewHolder(inflate, itemClickListener);
    }
    /**
     * The holder is static, so the click listener reaches it through its constructor rather than
     * from the adapter's field.
     */
    static class MCAViewHolder extends RecyclerView.ViewHolder {
        TextView tvFileName;
        OnItemClickListener listener;
        public MCAViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            itemView.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MCAViewHolder.this.listener != null) {
                        // The position is read when the click happens, so it reflects where the
                        // row is now rather than where it was when bound.
                        MCAViewHolder.this.listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
        void bindData(PhotoFaceAttr attr) {
            // attr.path must be non-null, which MultiCheckAttrActivity ensures by setting it
            // before adding the item. Only the last path segment is shown, e.g. /x/Failure/a.jpg
            // shows a.jpg.
            File file = new File(attr.path);
            String name = file.getName();
            tvFileName.setText(name);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
