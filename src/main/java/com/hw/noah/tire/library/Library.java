/*
 * Builds the search trie from dictionary lines by splitting each line on '|' into aliases and
 * inserting each alias and its pinyin form with the param contact. Keys are walked character by
 * character through SmartForest.add, and the last character carries the params.
 */
package com.hw.noah.tire.library;

import com.hw.noah.tire.domain.Forest;
import com.hw.noah.tire.domain.SmartForest;
import com.hw.noah.tire.utils.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Library
{
	public static Forest makeForest(List<String> lines, Forest forest)  throws Exception {
		return makeLibrary(lines, forest);
	}

	private static Forest makeLibrary(List<String> lines, Forest forest)  throws Exception {
		// An empty list returns the forest given, which is null when called from loadDic, so
		// getTags then returns null.
		if (lines.size() < 1) {
			return forest;
		}

		if (forest == null) {
			forest = new Forest();
		}

		try
		{
			for (String line : lines) {
				insertList2Word(line, forest);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return forest;
	}

	private static void insertList2Word(String alias,  Forest dstDic) {
		String[] strs = alias.split("\\|");
		for (String str : strs) {
			insertWord(dstDic, str + "\tcontact");
			insertWord(dstDic, StringUtil.toPinyin(str) + "\tcontact");
		}
	}

	public static void insertWord(Forest tree, String forest) {
		// "li\tcontact" gives key li and params [contact]; a line without tabs gets no params, and
		// an empty key such as one from "a||b" inserts nothing.
		String[] words = forest.split("\t");
		String key = words[0];
		String[] arams = new String[words.length - 1];
		for (int i = 1; i < words.length; i++) {
			arams[(i - 1)] = words[i];
		}
		insertWord(tree, key, arams);
	}

	private static void insertWord(Forest tree, String key, String... params) {
		char[] chars = key.toCharArray();
		SmartForest branch = tree;
		for (int i = 0; i < chars.length; i++) {
			if (chars.length == i + 1) {
				SmartForest leaf = branch.getBranch(chars[i]);
				String[] aParams = null;
				if (leaf != null)
					aParams = (String[])leaf.getParam();
				if (aParams != null) {
					// merge existing params with the new ones
					Set<String> hs = new HashSet(aParams.length);
					for (int j = 0; j < aParams.length; j++) {
						hs.add(aParams[j]);
					}
					for (int j = 0; j < params.length; j++) {
						hs.add(params[j]);
					}
					String[] temp = hs.toArray(new String[0]);
					branch.add(new Forest(chars[i], 3, temp));
				} else {
					branch.add(new Forest(chars[i], 3, params));
				}
			} else {
				branch.add(new Forest(chars[i], 1, null));
			}
			branch = branch.getBranch(chars[i]);
		}
	}
}
