/*
 * A character trie node keeps its children in an array sorted by character and found by binary
 * search, and add either merges into an existing child or inserts a new one. Status 1 marks an
 * inner character, 3 a word end and 2 a node that is both. A node with very many children switches
 * to a 65536-slot table indexed by character.
 */
package com.hw.noah.tire.domain;

import java.io.Serializable;
import java.util.Arrays;

public class SmartForest<T> implements Serializable, Comparable<SmartForest<T>>
{
	private static final long serialVersionUID = -6088248882078972772L;

	public SmartForest<T>[] branches = (SmartForest<T>[])null;

	SmartForest<T> branch = null;

	/**
	 * At 0.9 the switch happens when a node already holds 58983 children, the first count reaching
	 * 0.9 × 65536 = 58982.4.
	 */
	private double rate = 0.9D;

	private byte status = 1;

	private T param = null;

	private char c;

	public SmartForest() {
	}

	private SmartForest(char c) {
		this.c = c;
	}

	public SmartForest(char c, int status, T param) {
		this.c = c;
		this.status = (byte)status;
		this.param = param;
	}

	public synchronized SmartForest<T> add(SmartForest<T> smartForest) {
		if (this.branches == null) {
			this.branches = new SmartForest[0];
		}
		int i = getIndex(smartForest.getC());
		if (i > -1) {
			if (this.branches[i] == null) {
				this.branches[i] = smartForest;
			}
			this.branch = this.branches[i];

			// A word end arriving on an inner node makes it 2 and overwrites param, an inner
			// arrival turns 3 into 2, and -1 resets to 1.
			switch (smartForest.getStatus()) {
			case 3:
				if (this.branch.getStatus() != 3) {
					this.branch.setStatus(2);
				}
				this.branch.setParam(smartForest.getParam());
				break;
			case -1:
				this.branch.setStatus(1);
				break;
			case 1:
				if (this.branch.getStatus() == 3) {
					this.branch.setStatus(2);
				}
				break;
			}

			return this.branch;
		}
		if (i < 0)
		{
			// switch to a direct-indexed table once the sorted array grows large
			if (this.branches.length >= this.rate * 65536.0D) {
				SmartForest[] lib = new SmartForest[65536];
				for (SmartForest tree : this.branches) {
					lib[tree.getC()] = tree;
				}
				lib[smartForest.getC()] = smartForest;
				this.branches = lib;
			} else {
				SmartForest[] lib = new SmartForest[this.branches.length + 1];
				// binarySearch returned minus the insertion point minus one; e.g. children a,c and
				// new b give -2, so b lands at index 1.
				int index = -(i + 1);
				System.arraycopy(this.branches, 0, lib, 0, index);
				System.arraycopy(this.branches, index, lib, index + 1, this.branches.length - index);
				lib[index] = smartForest;
				this.branches = lib;
			}
		}
		return smartForest;
	}

	public int getIndex(char c) {
		if (this.branches == null) return -1;
		if (this.branches.length == 65536) return c;
		return Arrays.binarySearch(this.branches, new SmartForest(c));
	}

	public byte getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = (byte)status;
	}

	public char getC() {
		return this.c;
	}

	public T getParam() {
		return this.param;
	}

	public void setParam(T param) {
		this.param = param;
	}

	@Override
	public int hashCode()
	{
		return 42;
	}

	@Override
	public int compareTo(SmartForest<T> tree) {
		return this.c > tree.c ? 1 : this.c < tree.c ? -1 : 0;
	}

	public SmartForest<T> getBranch(char c) {
		int index = getIndex(c);
		if (index < 0) {
			return null;
		}
		return this.branches[index];
	}
}
