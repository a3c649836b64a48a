/*
 * Face item interface: fills itself from a cursor row and exposes its tag, face and group ids.
 */
package com.android.gallery3d.data.datainterface;

import android.database.Cursor;

public interface IFaceItem{
	public  void updateContent(Cursor c,String selfTag, String groupTag,int totalFace);
	public String getTagId();
	public int getFaceId();
	public String getGroupTag();
}
