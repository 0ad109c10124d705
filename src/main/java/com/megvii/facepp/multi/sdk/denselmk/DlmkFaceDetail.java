/*
 * Preallocates fifteen per-part landmark holders and writes the first detailNum of them to text
 * files in a given folder, one file per part, each through its own writeResult.
 */
package com.megvii.facepp.multi.sdk.denselmk;

import java.io.File;

/**
 * 人脸稠密点的结果信息，包含各部分的稠密点位和描述子
 */
public class DlmkFaceDetail {

    /**
     * 最多支持 15 个人脸部分的点集
     */
    static int s_max_lmk_num = 15;
    /**
     * 实际返回的人脸部分数
     */
    public int detailNum;
    /**
     * 各人脸部分的点位结果
     */
    public DlmkFaceLmks[] lmk;

    public DlmkFaceDetail() {
        detailNum = 0;
        lmk = new DlmkFaceLmks[s_max_lmk_num];
        for (int i = 0; i < s_max_lmk_num; i++) {
            lmk[i] = new DlmkFaceLmks();
        }
    }

    public void writeResult(File pathfile, String index) {
        // detailNum must stay within 0 to 15, the length of lmk; the default 0 writes nothing.
        for (int i = 0; i < detailNum; i++) {
            lmk[i].writeResult(pathfile, index);
        }
    }
}
