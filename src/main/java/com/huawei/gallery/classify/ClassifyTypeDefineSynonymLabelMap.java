package com.huawei.gallery.classify;

import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.util.HashMap;
import java.util.List;

/**
 * Holds keys that carry two string resource ids instead of one. None of 308, 394, 416, 417, 503 or
 * 522 has an entry in ClassifyTypeDefineSubLabelMap. Each list holds exactly two ids, in the order written.
 */
final class ClassifyTypeDefineSynonymLabelMap extends HashMap<Integer, List<Integer>> {
    ClassifyTypeDefineSynonymLabelMap() {
        put(Integer.valueOf(308), ListUtil.createArrayList(new Integer[]{Integer.valueOf(R.string.classify_oceanbeachlake), Integer.valueOf(R.string.classify_oceanbeachlake2)}));
        put(Integer.valueOf(394), ListUtil.createArrayList(new Integer[]{Integer.valueOf(R.string.classify_makedumplingbun), Integer.valueOf(R.string.classify_makedumplingbun2)}));
        put(Integer.valueOf(416), ListUtil.createArrayList(new Integer[]{Integer.valueOf(R.string.classify_readlearn), Integer.valueOf(R.string.classify_readlearn2)}));
        put(Integer.valueOf(417), ListUtil.createArrayList(new Integer[]{Integer.valueOf(R.string.classify_classteach), Integer.valueOf(R.string.classify_classteach2)}));
        put(Integer.valueOf(503), ListUtil.createArrayList(new Integer[]{Integer.valueOf(R.string.classify_toasting), Integer.valueOf(R.string.classify_toasting2)}));
        put(Integer.valueOf(522), ListUtil.createArrayList(new Integer[]{Integer.valueOf(R.string.classify_unevenbarhorizontalbar), Integer.valueOf(R.string.classify_unevenbarhorizontalbar2)}));
    }
}
