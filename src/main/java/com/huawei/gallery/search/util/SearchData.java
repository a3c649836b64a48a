/*
 * Carries the state of one search request: the SearchCondition, a per-group document limit, a
 * query field, a maximum hit count and the index field to search. getQuery builds a Lucene Query
 * from the condition on each call, after asking SearchUtil for the local tags valid for the
 * condition's original text, so no Query is ever stored. Equality and hashing depend only on the
 * condition and the group limit. The query field, searched field, maximum hits and update flag
 * take no part in them. Serialization uses the default field-by-field form.
 */
package com.huawei.gallery.search.util;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.apache.lucene.search.Query;

public class SearchData implements Serializable {
	private static final String TAG = LogTags
			.getSearchTag(SearchData.class.getSimpleName());
	/**
	 * Each group allows one document until setGroupDocLimit changes it.
	 */
	private int mGroupDocLimit = 1;
	private SearchCondition mCondition;

	private String mGroupValue;

	private String mQueryField;
	private boolean mInfoUpdated;
	private int maxHits = 0; // 最大命中数
	// the searched field
	private String mField = "mix_all_value";

	/**
	 * Starts with no condition, and with an empty group value and query field.
	 */
	public SearchData() {
		updateSearchData(null, "", "");
	}

	public SearchData(SearchCondition conditions) {
		updateSearchData(conditions, "", "");
	}

	/**
	 * Replaces only the condition; the group value and query field keep their values.
	 */
	public final void updateSearchData(SearchCondition conns) {
		mCondition = conns;
	}

	public void updateMaxNum(int num) {
		maxHits = num;
	}

	public int getMaxNum() {
		return maxHits;
	}

	private void updateSearchData(SearchCondition conditions, String value,
			String queryField) {
		mCondition = conditions;
		mGroupValue = value;
		mQueryField = queryField;
	}

	public void setInfoUpdated(boolean isUpdated) {
		mInfoUpdated = isUpdated;
	}


	/**
	 * 返回查询field
	 *
	 * @return String
	 */
	public String getQueryField() {
		return mQueryField;
	}

	/**
	 * 设置查询field
	 *
	 * @param queryField
	 *            field
	 */
	public void setQueryField(String queryField) {
		mQueryField = queryField;
	}

	/**
	 * 返回分组文档数限制
	 *
	 * @return int
	 */
	public int getGroupDocLimit() {
		return mGroupDocLimit;
	}

	/**
	 * 设置分组文档数限制
	 *
	 * @param groupDocLimit
	 */
	public void setGroupDocLimit(int groupDocLimit) {
		mGroupDocLimit = groupDocLimit;
	}

	/**
	 * 返回用户输入的关键字
	 *
	 * @return String
	 */
	public String getKeyWord() {
		// Without a condition the keyword is the empty string, never null.
		if (mCondition != null) {
			return mCondition.getKeyword();
		} else {
			GalleryLog.w(TAG, "mCondition is null,getKeyWord return empty");
			return "";
		}
	}

	/**
	 * 设置是否keyword查询
	 *
	 * @param RealTime
	 *            boolean
	 */
	public void setKeyWordSearch(boolean RealTime) {
		// Does nothing when no condition is set.
		if (mCondition != null) {
			mCondition.setIsKeyWordSearch(RealTime);
		}
	}

	/**
	 * 返回搜索条件对象
	 *
	 * @return SearchCondition
	 */
	public SearchCondition getCondition() {
		return mCondition;
	}

	public void setCondition(SearchCondition conditions) {
		mCondition = conditions;
	}

	public void setField(String field) {
		mField = field;
	}

	/**
	 * 返回查询请求
	 *
	 * @return Query
	 */
	public Query getQuery() {
		// Builds a new Query from the current field, the condition and the tags SearchUtil finds
		// for the original text. It returns null when no condition is set, so callers must check.
		if (mCondition != null) {
			List<String> validLocalTagList = SearchUtil
					.getValidLocalTagList(
							GalleryUtils.getContext(),mCondition.getOriginalText());
			return SearchUtil.getSearchQuery(mField, mCondition,validLocalTagList);
		} else {
			GalleryLog.w(TAG, "mCondition is null");
			return null;
		}
	}

	@Override
	public String toString() {
		// The size is initial capacity only. Each requested flag prints false when there is no
		// condition.
		StringBuilder sb = new StringBuilder(2048);
		sb.append("SearchData{")
		.append("K:").append(this.getKeyWord()).append(", \n").append("C:")
				.append(getCondition()).append(", \n").append("L:")
				.append(getGroupDocLimit()).append("} \n");
		sb.append("dateRequested ").append(
				getCondition() == null ? false : getCondition()
						.dateRequested()).append("\n");
		sb.append("locationRequested ").append(
				getCondition() == null ? false : getCondition()
						.locationRequested()).append("\n");
		sb.append("featureRequested ").append(
				getCondition() == null ? false : getCondition()
						.featureRequested());
		return sb.toString();
	}

	/**
	 * Default serialization writes every non-static, non-transient field, so writing succeeds only
	 * if the condition object is itself serializable.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
	}

	@Override
	public boolean equals(Object target) {
		// Null and non-SearchData arguments are logged and compare unequal.
		if (target == null || !(target instanceof SearchData)) {
			GalleryLog.w(TAG, "not a valid SearchData : " + target);
			return false;
		}
		SearchData other = (SearchData) target;
		boolean conditions = sameCondition(other);
		boolean group = sameGroupLimit(other);
		GalleryLog.d(TAG, "Is SearchData same : [C:" + conditions + " && L:"
				+ group + "]");
		return conditions && group;
	}

	@Override
	public int hashCode() {
		// Uses only the group limit, which equals also compares, so equal objects share a hash
		// code.
		return mGroupDocLimit;
	}

	private boolean sameCondition(SearchData data) {
		// Two missing conditions match; otherwise this condition must be non-null and equal to the
		// other's by SearchCondition.equals.
		if (mCondition == null && data.getCondition() == null) {
			return true;
		}
		return (mCondition != null) && (mCondition.equals(data.getCondition()));
	}

	private boolean sameGroupLimit(SearchData data) {
		return mGroupDocLimit == data.mGroupDocLimit;
	}
}
