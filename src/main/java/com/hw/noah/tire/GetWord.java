/*
 * Specializes SmartGetWord to String-array parameters over a given trie and characters.
 */
package com.hw.noah.tire;

import com.hw.noah.tire.domain.Forest;

public class GetWord extends SmartGetWord<String[]>
{
	public GetWord(Forest tireLibrary, char[] chars) {
		super(tireLibrary, chars);
	}
}
