/*
 * Holds one face part's dense points in 200 preallocated slots, plus a descriptor and a single-bit
 * part type. writeResult names the output file from getName, then writes the first pointNum points
 * one per line and finishes with one descriptor line.
 */
package com.megvii.facepp.multi.sdk.denselmk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 人脸部分的稠密点集合
 */
public class DlmkFaceLmks {

    /**
     * 最大支持返回200个点
     */
    static int s_max_point_num = 200;
    /**
     * 本次人脸该部分实际返回的稠密点个数
     */
    public int pointNum;
    /**
     * 人脸部分类型，取值为 0x001 到 0x400 的位标志
     */
    public int detailType;
    /**
     * 该部分点集的描述子数据
     */
    public DlmkDescriptor desc;
    /**
     * 该部分点集坐标
     */
    public DlmkPoint[] data;

    public DlmkFaceLmks() {
        pointNum = 0;
        // Starts as 1, which getName maps to HairLine.
        detailType = 1;
        desc = new DlmkDescriptor();
        data = new DlmkPoint[s_max_point_num];
        for (int i = 0; i < s_max_point_num; i++) {
            data[i] = new DlmkPoint();
        }
    }


    /**
     * Only exact single-bit values match, so a combined value such as 0x003 falls to default and
     * yields an empty name.
     */
    private String getName() {
        switch (detailType) {
            case 0x001:
                return "HairLine";
            case 0x002:
                return "LeftEyebrow";
            case 0x004:
                return "RightEyebrow";
            case 0x008:
                return "LeftEye";
            case 0x010:
                return "RightEye";
            case 0x020:
                return "NoseMidLine";
            case 0x040:
                return "Nose";
            case 0x080:
                return "Mouth";
            case 0x100:
                return "Contour";
            case 0x200:
                return "FaceMidLine";
            case 0x400:
                return "Lmk81";
            default:
                return "";
        }
    }

    public void writeResult(File pathfile, String index) {
        // For index "3" and detailType 0x008 this is "3_LeftEye.txt" inside pathfile;
        // FileWriter replaces any existing file of that name.
        File file = new File(pathfile, index + "_" + getName() + ".txt");
        try (FileWriter fw = new FileWriter(file)) {
            // pointNum must not exceed 200, the length of data.
            for (int i = 0; i < pointNum; i++) {
                DlmkPoint lmk = data[i];
                fw.write(lmk.x + "  " + lmk.y);
                fw.write("\r\n");
            }
            DlmkPoint point = desc.point;
            // The last line has no trailing line break and holds the descriptor x, y and pupil
            // radius separated by two spaces.
            fw.write(point.x + "  " + point.y + "  " + desc.pupilRadius);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
