/*
 * Holds one recognized table: an id, header and footer text, and a list of body cells, which Gson
 * can fill through the serialized names or fromBundle can fill from a Bundle. fromBundle and
 * toBundle mirror each other over the keys "table_id", "table_header", "table_footer" and
 * "table_body", and each cell goes through TableCell's own fromBundle or toBundle. The deprecated
 * single-string header and footer are not carried by either Bundle conversion; only the array
 * forms are.
 */
package com.huawei.hiai.vision.visionkit.text.table;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格识别返回结果
 */
public class TableContent {
    @SerializedName("id")
    private int mId;

    @Deprecated
    @SerializedName("header")
    private String mHeader;

    @Deprecated
    @SerializedName("footer")
    private String mFooter;

    @SerializedName("headers")
    private String[] headers;

    @SerializedName("footers")
    private String[] footers;

    @SerializedName("body")
    private List<TableCell> mBody;

    public int getId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    @Deprecated
    public String getHeader() {
        return mHeader;
    }

    @Deprecated
    public void setmHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    @Deprecated
    public String getFooter() {
        return mFooter;
    }

    @Deprecated
    public void setmFooter(String mFooter) {
        this.mFooter = mFooter;
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public String[] getFooters() {
        return footers;
    }

    public void setFooters(String[] footers) {
        this.footers = footers;
    }

    public List<TableCell> getBody() {
        return mBody;
    }

    public void setmBody(List<TableCell> mBody) {
        this.mBody = mBody;
    }

    /**
     * Obtain a TableContent from a Bundle
     *
     * @param bundle A Bundle that contains keys and corresponding values of a TableContent
     * @return A TableContent
     */
    public static TableContent fromBundle(Bundle bundle) {
        TableContent tableContent = new TableContent();
        // A null bundle gives an empty TableContent rather than null: id 0, with null headers,
        // footers and body.
        if (bundle != null) {
            tableContent.setmId(bundle.getInt("table_id"));
            tableContent.setHeaders(bundle.getStringArray("table_header"));
            tableContent.setFooters(bundle.getStringArray("table_footer"));
            ArrayList<Parcelable> tableBody = bundle.getParcelableArrayList("table_body");
            // When "table_body" is missing, mBody stays null rather than becoming an empty list,
            // so callers of getBody must handle null.
            if (tableBody != null) {
                List<TableCell> cells = new ArrayList<>(tableBody.size());
                for (Parcelable body : tableBody) {
                    // Each list element is cast to Bundle, so an element of any other Parcelable
                    // type throws ClassCastException.
                    cells.add(TableCell.fromBundle((Bundle) body));
                }
                tableContent.setmBody(cells);
            }
        }
        return tableContent;
    }

    /**
     * Convert TableContent object to bundle format
     *
     * @return bundle contains keys and values of a TableContent
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("table_id", mId);
        bundle.putStringArray("table_header", headers);
        bundle.putStringArray("table_footer", footers);
        // The body key is written only for a non-null body, so a null body comes back as null
        // through fromBundle, while an empty list comes back as an empty list.
        if (mBody != null) {
            List<Bundle> list = new ArrayList<>();
            for (TableCell cell : mBody) {
                list.add(cell.toBundle());
            }
            bundle.putParcelableArrayList("table_body", (ArrayList<? extends Parcelable>) list);
        }
        return bundle;
    }
}
