/*
 * RecyclerView adapter base for lists whose rows all share one layout. It keeps its own list of
 * items. onCreateViewHolder inflates the row layout into a plain BaseItemViewHolder.
 * onBindViewHolder passes the holder, the position and the item to onBindItemViewHolder, where the
 * base class sets a click listener that reports the clicked item to an optional
 * OnItemClickListener. Subclasses fill in the row views and must call super to keep click
 * handling.
 */
package com.calverex.ksout.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，每一项使用同一个布局，子类重写 {@link #onBindItemViewHolder(BaseItemViewHolder, int, Object)} 绑定数据
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<BaseItemAdapter.BaseItemViewHolder<T>> {

    private final int itemLayoutId;
    /**
     * The adapter's own list: setItems copies into it, and getItems exposes it for direct edits,
     * after which the caller must send a notify call.
     */
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener = null;

    public BaseItemAdapter(@LayoutRes int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    @NonNull
    @Override
    public BaseItemViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new BaseItemViewHolder<>(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder<T> holder, int position) {
        // position comes from RecyclerView and indexes straight into items, so the list must match
        // the last notify call sent.
        onBindItemViewHolder(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定一项的数据，基类设置点击事件，子类重写时先调用 super
     *
     * @param holder   - 视图
     * @param position - 位置
     * @param item     - 数据
     */
    protected void onBindItemViewHolder(@NonNull final BaseItemViewHolder<T> holder, int position, T item) {
        // Each bind replaces the previous listener, so a recycled row reports the item it shows
        // now and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除过数据后位置会变化，点击时取当前位置
                int pos = holder.getBindingAdapterPosition();
                // NO_POSITION is reported while a row is no longer tied to an item, for example
                // after notifyItemRemoved during its removal animation; a click at that point is
                // ignored.
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(v, pos, items.get(pos));
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 设置数据，保存一份副本
     *
     * @param items - 数据，为 null 时清空
     */
    public void setItems(@Nullable List<T> items) {
        // Clearing and then copying means later changes to the caller's list do not reach the
        // adapter, and a null argument leaves the list empty.
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        // Rebinds every row, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    /**
     * 当前的数据列表，修改后需要调用 notify 方法
     */
    @NonNull
    public List<T> getItems() {
        return items;
    }

    /**
     * The holder caches no views: setText and findViewById search the row by id on every call.
     */
    public static class BaseItemViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setText(@IdRes int id, CharSequence text) {
            TextView textView = findViewById(id);
            textView.setText(text);
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(@NonNull View itemView, int position, T item);
    }
}
