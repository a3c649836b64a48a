/*
 * Bundles the columns, where clause, arguments and sort order for one query.
 */
package com.android.gallery3d.data;

public class TimeGroupDbParameter {

	String mModeTimeColumn;
	String mCountColumn; 
	String mWhereClause;
	String[] mWhereArgs;
	String mOrderBy;
}
