/*
 * Extends the androidx FileProvider so that a query asking only for the "_data" column returns the
 * file's real path for files under the slow-motion parent directory. Every other query falls
 * through to FileProvider's own query.
 */
package com.huawei.gallery.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.huawei.gallery.photoshare.transform.SlowMotionTransformHelper;
import com.huawei.gallery.util.File;
import com.huawei.util.DataUtils;

import java.util.Optional;

public class GalleryFileProvider extends FileProvider {
    private static final String FILE_PROVIDER_COLUMN_DATA = "_data";
    private static final int FILE_PROVIDER_COLUMN_DATA_SIZE = 1;

    public Cursor query(Uri uri, String[] projection, String
            selection, String[] selectionArgs, String sortOrder) {
        return getDataColumnCursor(uri, projection).orElseGet(() -> {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        });
    }

    /**
     * Returns empty unless the projection is exactly one column named "_data"; the path comes from
     * DataUtils.convertUriToPath, falling back to the URI's own path.
     */
    private Optional<Cursor> getDataColumnCursor(Uri uri, String[] projection) {
        if (!(uri == null || projection == null || projection.length != FILE_PROVIDER_COLUMN_DATA_SIZE)) {
            String reqColumn = projection[0];
            if (!FILE_PROVIDER_COLUMN_DATA.equals(reqColumn)) {
                return Optional.empty();
            }
            Optional<String> convertPath = DataUtils.convertUriToPath(getContext(), uri);
            String path = convertPath.orElseGet(uri::getPath);
            if (TextUtils.isEmpty(path)) {
                return Optional.empty();
            }
            Optional<File> parent = SlowMotionTransformHelper.getSlowMotionParentFile(getContext());
            if (!parent.isPresent()) {
                return Optional.empty();
            }
            // A plain string prefix test against the slow-motion parent path; any empty result
            // here makes query use FileProvider's default handling instead.
            if (!path.startsWith(parent.get().getPath())) {
                return Optional.empty();
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{reqColumn});
            cursor.addRow(new Object[]{path});
            return Optional.ofNullable(cursor);
        }
        return Optional.empty();
    }
}
