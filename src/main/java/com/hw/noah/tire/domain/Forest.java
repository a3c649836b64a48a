/*
 * Specializes the trie node to String-array parameters and hands out GetWord scanners bound to
 * itself, so a lookup starts from whichever Forest is the root.
 */
package com.hw.noah.tire.domain;

import com.hw.noah.tire.GetWord;

public class Forest extends SmartForest<String[]>
{
	private static final long serialVersionUID = -4616310486272978650L;

	public Forest() {
		super();
	}

	public Forest(char c, int status, String[] param) {
		super(c, status, param);
	}

	@Override
	public SmartForest<String[]> getBranch(char c) {
		return super.getBranch(c);
	}

	public GetWord getWord(String string) {
		return getWord(string.toCharArray());
	}

	public GetWord getWord(char[] chars) {
		return new GetWord(this, chars);
	}
}
