/*
 * Answers name searches by pairing the trie with a static map from pinyin to names:
 * iniPinYin2Names fills the map, loadDic builds the trie, and getNames converts the query to
 * pinyin and maps each word the trie scan yields back to names. The map is shared by every caller
 * and rebuilt on each init.
 */
package com.hw.noah.tire.library;

import com.hw.noah.normalization.TextNorm;
import com.hw.noah.tire.GetWord;
import com.hw.noah.tire.domain.Forest;
import com.hw.noah.tire.utils.StringUtil;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class TireLibrary extends Library
{

	static final Logger log = Logger.getLogger("TireLibrary");

	/**
	 * Several names with the same pinyin share one key, joined by ';'.
	 */
	private static Map<String, String> pinYin2Names = new HashMap();

	public static Forest loadDic(List<String> dic)  throws FileNotFoundException, Exception {
		return Library.makeForest(dic, null);
	}

	public static void iniPinYin2Names(List<String> dic) {
		// sample large lists at a fixed step
		int n = 1;
		if (dic.size() > 3000) {
			// Step rounds size/3000 + 0.4: 4500 entries give 1.9, step 2; 7500 give 2.9, step 3;
			// 3001 give 1.4, step 1.
			double j = dic.size() / 3000.0D + 0.4F;
			n = (int)Math.round(j);
		}
		if (pinYin2Names.size() > 0) {
			pinYin2Names.clear();
		}

		for (int i = 0; i < dic.size(); i += n) {
			String name = dic.get(i).trim();
			buildPinYinName(name);
		}
	}

	public static void buildPinYinName(String name) {
		String key = StringUtil.toPinyin(name);
		if (pinYin2Names.containsKey(key))
			pinYin2Names.put(key, pinYin2Names.get(key) + ";" + name);
		else
			pinYin2Names.put(key, name);
	}

	public static Set<String> getNames(String key, Forest mDic) {
		if ((key == null) || (key.length() < 1)) {
			return null;
		}

		key = TextNorm.normWord(key).toUpperCase(Locale.ENGLISH);
		Set set = new HashSet();

		GetWord sgw = mDic.getWord(StringUtil.toPinyin(key));

		String p;
		while ((p = sgw.getFrontWords()) != null) {
			if (pinYin2Names.containsKey(p)) {
				String[] sList = pinYin2Names.get(p).split(";");
				for (int i = 0; i < sList.length; i++) {
					if (sList[i].trim().length() > 0) {
						set.add(sList[i].trim());
					}
				}
			}
		}
		// No match returns null rather than an empty set.
		if (set.size() < 1) {
			return null;
		}
		return set;
	}


}
