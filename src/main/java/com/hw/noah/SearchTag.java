/*
 * Holds the single dictionary trie behind fuzzy name search: init builds the shared pinyin-to-name
 * map and the trie from a word list, and getTags queries both. Calling getTags before init, or
 * after a failed init, yields null.
 */
package com.hw.noah;

import com.hw.noah.tire.domain.Forest;
import com.hw.noah.tire.library.TireLibrary;

import java.util.List;
import java.util.Set;

public enum  SearchTag {
    INSTANCE;

    private Forest dic=null;

    SearchTag(){

    }

    public static SearchTag getInstance() {
        return INSTANCE;
    }


    /**
     * 初始化搜索模糊库
     *
     * @param rdic 热词
     */
    public void init(List<String>rdic) {
        try {
            TireLibrary.iniPinYin2Names(rdic);
            dic = TireLibrary.loadDic(rdic);
        } catch (Exception e) {
            e.printStackTrace();
            dic = null;
        }
    }

    /**
     * 搜索查询
     *
     * @param sname 搜索 词汇
     * @return     返回资源列表
     */
    public Set<String> getTags(String sname)
    {
        return dic == null ? null : TireLibrary.getNames(sname, dic);
    }
}
