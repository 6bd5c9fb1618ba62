/*
 * Loads the question and answer string arrays from resources into static fields when an instance
 * is built, and searches the questions by substring to return the matching ids. An id is a 1-based
 * position in those arrays. The constructor must run before readIds, and before anything else
 * reads the static arrays. Fixed id tables sort the ids into categories.
 */
package com.prirodex.model;

import android.content.Context;

import com.prirodex.luandouxiyouexam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's category rows read the id tables below. The highest id they list is 299.
 */
public class ExamModel {

    /**
     * Each category table lists ids in ascending order, within 1 to 299.
     */
    public static final int[] tangsengId = new int[]{7, 12, 32, 45, 54, 58, 69, 71, 72,
            79, 92, 94, 99, 101, 109, 118, 120, 133, 138, 144, 153, 162, 163, 177, 179,
            180, 190, 211, 218, 224, 234, 252, 256, 259, 262, 270, 272, 279, 280, 284, 297};

    public static final int[] fengshengbangId = new int[]{1, 3, 5, 15, 22, 31, 39, 42, 50,
            52, 55, 60, 63, 65, 87, 90, 103, 104, 110, 111, 119, 128, 136, 139, 147, 149,
            156, 172, 175, 178, 181, 204, 205, 208, 209, 212, 213, 225, 228, 241, 248, 258,
            260, 278, 289};

    public static final int[] historyId = new int[]{11, 16, 18, 27, 29, 46, 82, 83,
            106, 152, 159, 227, 249, 257};

    public static final int[] dragonId = new int[]{115, 132, 166, 167, 184, 246, 285};

    public static final int[] xiyoushijianId = new int[]{6, 10, 24, 25, 36, 37, 73, 74, 84, 86, 98,
            102, 121, 127, 129, 134, 135, 143, 146, 161, 170, 183, 185, 223,
            229, 235, 237, 239, 244, 251, 266, 274, 282, 287, 288, 290, 291, 295};

    public static final int[] xiyourenwuId = new int[]{9, 14, 21, 23, 26, 28, 33, 35, 38, 41,
            48, 51, 53, 57, 59, 61, 62, 85, 95, 96, 100, 107, 114, 124, 126,
            140, 141, 154, 157, 160, 165, 169, 171, 176, 187, 189, 206, 207, 210,
            217, 219, 221, 222, 226, 230, 232, 233, 242, 243, 245, 247, 250, 253,
            255, 263, 264, 265, 267, 268, 271, 273, 275, 277, 281, 286, 293, 294};

    public static final int[] shijucaiId = new int[]{19, 40, 66, 68, 77, 81, 89, 112, 113,
            130, 151, 155, 168, 238, 240, 292};

    public static final int[] shijuNextId = new int[]{20, 34, 43, 78, 80, 93, 97, 105,
            108, 116, 122, 125, 131, 158, 164, 186, 191, 192, 193,
            194, 195, 196, 197, 198, 199, 200, 201, 202, 203, 231, 254, 269, 283};

    public static final int[] shenghuaId = new int[]{2, 4, 8, 13, 17, 30, 44, 47, 49, 56,
            64, 67, 70, 76, 88, 117, 145, 173, 174, 182, 188, 214, 216,
            220, 236, 261, 276, 296, 298, 299};

    public static final int[] elseId = new int[]{75, 91, 123, 137, 142, 148, 150, 215};

    /**
     * These arrays are static, so each new ExamModel overwrites them for every reader. They stay
     * null until the first instance is built.
     */
    public static String[] fileExams;
    /**
     * This array runs parallel to fileExams, so the entry at the same index goes with the same
     * question.
     */
    public static String[] fileResult;

    public ExamModel(Context context) {
        fileExams = context.getResources().getStringArray(R.array.array_exam);
        fileResult = context.getResources().getStringArray(R.array.array_result);
    }

    // Ids are 1-based; 0 marks an unused slot in the result buffer.
    public List<Integer> readIds(String keyword) {
        // The buffer has a fixed capacity of 299 slots. Matches fill a prefix in scan order, and
        // the slots after it stay 0.
        int[] result = new int[299];
        int counts = 0;
        int num = fileExams.length;
        for (int i = 0; i < num; i++) {
            // The match is a case-sensitive substring test. An empty keyword matches every entry,
            // because indexOf("") returns 0. For example, matches at indexes 0 and 4 store ids 1
            // and 5, and the result becomes [1, 5].
            if (fileExams[i].indexOf(keyword) != -1) {
                result[counts] = i + 1;
                counts++;
            }
        }
        return int2Integer(result);
    }

    /**
     * This keeps every nonzero slot in order. It drops only unused slots because no real id is 0.
     */
    private List<Integer> int2Integer(int[] result) {
        List<Integer> array = new ArrayList<Integer>();
        for (int i = 0; i < result.length; i++) {
            if (result[i] != 0) {
                array.add(result[i]);
            }
        }
        return array;
    }

}
