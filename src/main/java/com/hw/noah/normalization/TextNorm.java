/*
 * Normalizes a string through WordUtil.str2Str and returns null unchanged without building a
 * converter.
 */
package com.hw.noah.normalization;

import com.hw.noah.tire.utils.WordUtil;

public class TextNorm {

    /**
     * 文本标准化
     * @param str  文本
     * @return  标准化后字符串
     */
    public static String normWord(String str) {
        if(str==null){
            return str;
        }else{
            WordUtil wu = new WordUtil(null, null);
            return wu.str2Str(str);
        }
    }
}
