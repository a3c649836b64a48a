/*
 * Turns one aggregate row into an OR where clause that matches rows equal to the latest
 * showDateToken or to either latitude or longitude bound. The row holds the largest showDateToken
 * and the smallest and largest latitude and longitude over the rows the caller selects. It returns
 * an empty string when the resolver or URI is null, no row comes back, all five aggregates are
 * null, or the query throws SQLException.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;

class TimelatLngSample {
	private static final String[] SAMPLE_PROJECTION = new String[] {
		"MAX(showDateToken)",
		"MIN(latitude)",
		"MAX(latitude)",
		"MIN(longitude)",
		"MAX(longitude)" };

	String getSampleWhereClause(ContentResolver resolver, Uri baseUri,
			String where, String[] whereArgs, String order) {
		if (resolver != null && baseUri != null) {
			Cursor result = null;

			try {
				result = resolver.query(baseUri, SAMPLE_PROJECTION, where, whereArgs, order);
				if (result == null || result.getCount() == 0) {
					return "";
				}

				// Only the first row is read, because each path through the loop body returns.
				while (result.moveToNext()) {
					// A clause is skipped only when all five columns are null.
					if (result.isNull(0) && result.isNull(1) && result.isNull(2)
							&& result.isNull(3) && result.isNull(4)) {
						return "";
					}
					long timeToken = result.getLong(0);
					double lat_from = result.getDouble(1);
					double lat_to = result.getDouble(2);
					double lng_from = result.getDouble(3);
					double lng_to = result.getDouble(4);
					
					
					// For example, token 5, latitude 10.0 to 20.0 and longitude 30.0 to 40.0 give
					// "(showDateToken = 5 OR latitude = 10.0 OR latitude = 20.0 OR longitude =
					// 30.0 OR longitude = 40.0)".
					String timeClause = new StringBuilder()
					.append("(showDateToken = ")
					.append(timeToken)
					.append(" OR ")
					.append("latitude")
					.append(" = ")
					.append(lat_from)
					.append(" OR ")
					.append("latitude")
					.append(" = ")
					.append(lat_to)
					.append(" OR ")
					.append("longitude")
					.append(" = ")
					.append(lng_from)
					.append(" OR ")
					.append("longitude")
					.append(" = ")
					.append(lng_to)
					.append(")")
					.toString();
					return timeClause;
				}
				
				return "";
			} catch (SQLException ex) {
				GalleryLog.d("TimelatLngSample", " getSampleWhereClause failed.");
			} finally {
				// Runs on every exit, including the early returns, so the cursor is always closed.
				Utils.closeSilently(result);
			}
		}

		return "";
	}

}
