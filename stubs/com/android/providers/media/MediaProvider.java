/*
 * Stand-in for the device's media store (the system MediaProvider, authority "media"), which the
 * host lacks. It indexes the image and video files under one folder: the Java system property
 * gallery.media.dir, else the environment variable GALLERY_MEDIA_DIR, else the external storage
 * directory. Size, dates, dimensions, orientation, location and MIME type are read from the files
 * themselves. Like the device's media store it records each insert, update and delete in an
 * operation table for the gallery to apply. Hidden files and folders, and folders holding a
 * .nomedia file, are skipped.
 */

package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves content://media/external/file, .../images/media and .../video/media (with the limit,
 * includePending and includeTrashed query parameters the device accepts), the operation table at
 * content://media/external/media/operation. Every other media URI reads as empty.
 */
public class MediaProvider extends ContentProvider {
    public static final String SETTING_MEDIA_DIR = "gallery.media.dir";
    private static final String TAG = "MediaProvider";
    private static final String ENV_MEDIA_DIR = "GALLERY_MEDIA_DIR";
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;
    private static final int PRIMARY_STORAGE_ID = 0x00010001;
    private static final int OP_INSERT = 1;
    private static final int OP_UPDATE = 2;
    private static final int OP_DELETE = 3;
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private SQLiteDatabase mDb;
    private File mRoot;

    @Override
    public boolean onCreate() {
        // In this stub the database lives in memory. Every row and operation exists only as long
        // as this provider object, and ids start over at each onCreate. The system MediaProvider
        // keeps its database in a file that outlives the process.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER, "
                + "date_added INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT, description TEXT, "
                + "_display_name TEXT, orientation INTEGER DEFAULT 0, latitude DOUBLE, longitude DOUBLE, "
                + "datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, "
                + "resolution TEXT, media_type INTEGER, storage_id INTEGER, width INTEGER, height INTEGER, "
                + "is_hdr INTEGER DEFAULT 0, is_hw_privacy INTEGER DEFAULT 0, hw_voice_offset INTEGER DEFAULT 0, "
                + "hw_image_refocus INTEGER DEFAULT 0, is_hw_burst INTEGER DEFAULT 0, "
                + "hw_rectify_offset INTEGER DEFAULT 0, special_file_type INTEGER DEFAULT 0, "
                + "special_file_offset INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, "
                + "is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, owner_package_name TEXT, "
                + "relative_path TEXT, volume_name TEXT DEFAULT 'external_primary', "
                + "date_expires INTEGER, parent INTEGER DEFAULT -1, mini_thumb_magic INTEGER)");
        mDb.execSQL("CREATE TABLE operation (id INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, _data TEXT, "
                + "type INTEGER, flag_gallery INTEGER DEFAULT 0)");
        return true;
    }

    private File getRoot() {
        if (mRoot == null) {
            String dir = System.getProperty(SETTING_MEDIA_DIR);
            if (TextUtils.isEmpty(dir)) {
                dir = System.getenv(ENV_MEDIA_DIR);
            }
            mRoot = TextUtils.isEmpty(dir) ? Environment.getExternalStorageDirectory() : new File(dir);
        }
        return mRoot;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (isOperation(segments)) {
            // The folder is looked at first, so changes made to it since show up as operations.
            scan();
            return queryTable("operation", uri, projection, selection, selectionArgs, sortOrder, null);
        }
        String filter = getFilesFilter(uri, segments);
        if (filter == null) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        scan();
        return queryTable("files", uri, projection, selection, selectionArgs, sortOrder, filter);
    }

    /**
     * Takes the trashed rows as the query's arguments ask (QUERY_ARG_MATCH_TRASHED): left out by
     * default, kept with MATCH_INCLUDE, alone with MATCH_ONLY.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args != null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            // The page the arguments ask for (QUERY_ARG_OFFSET, QUERY_ARG_LIMIT) as this store's "limit".
            uri = uri.buildUpon().appendQueryParameter("limit", args.getInt(ContentResolver.QUERY_ARG_OFFSET)
                    + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT)).build();
        }
        int match = args == null ? MediaStore.MATCH_DEFAULT : args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED);
        if (match != MediaStore.MATCH_INCLUDE && match != MediaStore.MATCH_ONLY) {
            return super.query(uri, projection, args, signal);
        }
        Bundle trashed = new Bundle(args);
        if (match == MediaStore.MATCH_ONLY) {
            String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
            trashed.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    TextUtils.isEmpty(selection) ? "is_trashed = 1" : "(" + selection + ") AND is_trashed = 1");
        }
        return super.query(uri.buildUpon().appendQueryParameter("includeTrashed", "1").build(), projection,
                trashed, signal);
    }

    private Cursor queryTable(String table, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, String filter) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        if (!TextUtils.isEmpty(filter)) {
            builder.appendWhere(filter);
        }
        Cursor cursor;
        try {
            cursor = builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder,
                    uri.getQueryParameter("limit"));
        } catch (SQLiteException e) {
            Log.w(TAG, "query failed: " + e.getMessage());
            throw e;
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The where clause a files URI stands for; null for a URI this store does not serve.
     */
    private static String getFilesFilter(Uri uri, List<String> segments) {
        if (segments.size() < 2 || !segments.get(0).startsWith("external")) {
            return null;
        }
        StringBuilder filter = new StringBuilder("1");
        int idIndex;
        if ("file".equals(segments.get(1))) {
            idIndex = 2;
        } else if (segments.size() >= 3 && "media".equals(segments.get(2))
                && ("images".equals(segments.get(1)) || "video".equals(segments.get(1)))) {
            filter.append(" AND media_type = ").append("images".equals(segments.get(1)) ? MEDIA_TYPE_IMAGE
                    : MEDIA_TYPE_VIDEO);
            idIndex = 3;
        } else {
            return null;
        }
        if (segments.size() > idIndex) {
            filter.append(" AND _id = ").append(Long.parseLong(segments.get(idIndex)));
        }
        if (!"1".equals(uri.getQueryParameter("includePending"))) {
            filter.append(" AND is_pending = 0");
        }
        if (!"1".equals(uri.getQueryParameter("includeTrashed"))) {
            filter.append(" AND is_trashed = 0");
        }
        String mediaType = uri.getQueryParameter("media_type");
        if (mediaType != null) {
            filter.append(" AND media_type = ").append(Integer.parseInt(mediaType));
        }
        return filter.toString();
    }

    private static boolean isOperation(List<String> segments) {
        return segments.size() == 3 && "media".equals(segments.get(1)) && "operation".equals(segments.get(2));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        String filter = getFilesFilter(uri, segments);
        if (filter == null || values == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            row.putAll(readFile(new File(path), true));
            row.putAll(values);
        }
        if (!row.containsKey("media_type")) {
            row.put("media_type", segments.contains("video") ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE);
        }
        long id = mDb.insert("files", null, row);
        if (id <= 0) {
            return null;
        }
        recordOperation(id, path, OP_INSERT);
        notifyChange();
        return ContentUris.withAppendedId(segments.contains("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : (segments.contains("images") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : FILES_URI), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (isOperation(segments)) {
            return mDb.update("operation", values, selection, selectionArgs);
        }
        String filter = getFilesFilter(uri, segments);
        if (filter == null || values == null || values.size() == 0) {
            return 0;
        }
        // No scan first: a caller that moved a file (a rename) points its row at the new place here.
        List<long[]> ids = queryIds(filter, selection, selectionArgs);
        int count = 0;
        for (long[] id : ids) {
            count += mDb.update("files", values, "_id = ?", new String[]{String.valueOf(id[0])});
            recordOperation(id[0], null, OP_UPDATE);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Deletes the rows and, as the device's media store does, their files, except where the URI
     * asks to keep them (param_delete_file=skip_all). Files go at once, so none waits in the
     * store's delete_files list, which reads as empty.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (isOperation(segments)) {
            return mDb.delete("operation", selection, selectionArgs);
        }
        String filter = getFilesFilter(uri, segments);
        if (filter == null) {
            return 0;
        }
        scan();
        boolean keepFiles = "skip_all".equals(uri.getQueryParameter("param_delete_file"));
        int count = 0;
        for (long[] id : queryIds(filter, selection, selectionArgs)) {
            String path = queryPath(id[0]);
            if (!keepFiles && path != null && new File(path).exists() && !new File(path).delete()) {
                continue;
            }
            count += mDb.delete("files", "_id = ?", new String[]{String.valueOf(id[0])});
            recordOperation(id[0], path, OP_DELETE);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private List<long[]> queryIds(String filter, String selection, String[] selectionArgs) {
        String where = TextUtils.isEmpty(selection) ? filter : "(" + filter + ") AND (" + selection + ")";
        List<long[]> ids = new ArrayList<long[]>();
        try (Cursor cursor = mDb.query("files", new String[]{"_id"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(new long[]{cursor.getLong(0)});
            }
        }
        return ids;
    }

    private String queryPath(long id) {
        try (Cursor cursor = mDb.query("files", new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String filter = getFilesFilter(uri, segments);
        if (filter == null || !filter.contains("_id =")) {
            return null;
        }
        try (Cursor cursor = mDb.query("files", new String[]{"mime_type"}, filter, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        synchronized (this) {
            path = queryPath(ContentUris.parseId(uri));
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void recordOperation(long id, String path, int type) {
        ContentValues op = new ContentValues();
        op.put("_id", id);
        op.put("_data", path);
        op.put("type", type);
        mDb.insert("operation", null, op);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(FILES_URI, null);
    }

    /**
     * Brings the files table in line with the folder: new files are added, changed ones reread,
     * and rows of files that are gone removed, each with its operation; a row of a file outside
     * the folder (one the app inserted) stays while its file exists.
     */
    private void scan() {
        Map<String, long[]> known = new HashMap<String, long[]>();
        try (Cursor cursor = mDb.query("files", new String[]{"_id", "_data", "date_modified", "_size"},
                "is_pending = 0", null, null, null, null)) {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
            }
        }
        List<File> found = new ArrayList<File>();
        collect(getRoot(), found);
        boolean changed = false;
        for (File file : found) {
            long[] row = known.remove(file.getAbsolutePath());
            if (row == null) {
                long id = mDb.insert("files", null, readFile(file, true));
                recordOperation(id, file.getAbsolutePath(), OP_INSERT);
                changed = true;
            } else if (row[1] != file.lastModified() / 1000 || row[2] != file.length()) {
                mDb.update("files", readFile(file, false), "_id = ?", new String[]{String.valueOf(row[0])});
                recordOperation(row[0], file.getAbsolutePath(), OP_UPDATE);
                changed = true;
            }
        }
        for (Map.Entry<String, long[]> gone : known.entrySet()) {
            // A file that the app added elsewhere (a saved collage) stays while it exists, unless
            // its folder now holds a .nomedia file.
            if (gone.getKey() != null && new File(gone.getKey()).isFile()
                    && !new File(new File(gone.getKey()).getParentFile(), ".nomedia").exists()) {
                continue;
            }
            mDb.delete("files", "_id = ?", new String[]{String.valueOf(gone.getValue()[0])});
            recordOperation(gone.getValue()[0], gone.getKey(), OP_DELETE);
            changed = true;
        }
        if (changed) {
            notifyChange();
        }
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, found);
            } else if (file.isFile() && getMediaType(sniffMimeType(file)) != 0) {
                found.add(file);
            }
        }
    }

    private static int getMediaType(String mimeType) {
        if (mimeType == null) {
            return 0;
        }
        return mimeType.startsWith("image/") ? MEDIA_TYPE_IMAGE : (mimeType.startsWith("video/") ? MEDIA_TYPE_VIDEO : 0);
    }

    /**
     * The row of a file, all read from the file.
     */
    private ContentValues readFile(File file, boolean isNew) {
        ContentValues values = new ContentValues();
        String path = file.getAbsolutePath();
        String name = file.getName();
        File parent = file.getParentFile();
        String mimeType = sniffMimeType(file);
        int mediaType = getMediaType(mimeType);
        long modified = file.lastModified();
        values.put("_data", path);
        values.put("_size", file.length());
        if (isNew) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        values.put("date_modified", modified / 1000);
        values.put("mime_type", mimeType);
        values.put("_display_name", name);
        int dot = name.lastIndexOf('.');
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("media_type", mediaType);
        values.put("storage_id", PRIMARY_STORAGE_ID);
        values.put("bucket_id", parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent == null ? "" : parent.getName());
        values.put("relative_path", getRelativePath(parent));
        values.put("datetaken", modified);
        int[] size = (mediaType == MEDIA_TYPE_IMAGE) ? readImageSize(file, mimeType) : readVideoInfo(file);
        values.put("width", size[0]);
        values.put("height", size[1]);
        if (size[0] > 0 && size[1] > 0) {
            values.put("resolution", size[0] + "x" + size[1]);
        }
        if (mediaType == MEDIA_TYPE_VIDEO) {
            values.put("duration", size[2]);
        } else if ("image/jpeg".equals(mimeType)) {
            readExif(path, values);
        }
        return values;
    }

    private static String getRelativePath(File dir) {
        if (dir == null) {
            return "";
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = dir.getAbsolutePath();
        String relative = path.startsWith(root + File.separator) ? path.substring(root.length() + 1) : path;
        return relative + File.separator;
    }

    private static void readExif(String path, ContentValues values) {
        try {
            ExifInterface exif = new ExifInterface(path);
            values.put("orientation", exif.getRotationDegrees());
            double[] latLong = exif.getLatLong();
            if (latLong != null) {
                values.put("latitude", latLong[0]);
                values.put("longitude", latLong[1]);
            }
            String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (taken != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT);
                values.put("datetaken", format.parse(taken).getTime());
            }
            String comment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
            if (!TextUtils.isEmpty(comment)) {
                values.put("description", comment);
            }
        } catch (IOException | ParseException | RuntimeException e) {
            values.put("orientation", 0);
        }
    }

    /**
     * The MIME type from the file's first bytes, or null when it is no image or video.
     */
    static String sniffMimeType(File file) {
        // This stub takes the type from the file's first bytes. The system media scanner takes it
        // from the file name's extension. A file whose extension and contents disagree, or whose
        // format is not sniffed below, is therefore typed or skipped differently here.
        byte[] head = new byte[16];
        int read;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            read = in.read(head);
        } catch (IOException e) {
            return null;
        }
        if (read < 12) {
            return null;
        }
        String ascii = new String(head, StandardCharsets.ISO_8859_1);
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        } else if ((head[0] & 0xff) == 0x89 && ascii.startsWith("PNG", 1)) {
            return "image/png";
        } else if (ascii.startsWith("GIF8")) {
            return "image/gif";
        } else if (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8)) {
            return "image/webp";
        } else if (ascii.startsWith("BM")) {
            return "image/bmp";
        } else if (ascii.startsWith("ftyp", 4)) {
            String brand = ascii.substring(8, 12);
            if (brand.startsWith("hei") || brand.startsWith("mif") || brand.startsWith("hev")) {
                return "image/heif";
            }
            return brand.startsWith("3gp") ? "video/3gpp" : (brand.startsWith("qt") ? "video/quicktime" : "video/mp4");
        } else if ((head[0] & 0xff) == 0x1a && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xdf) {
            return "video/x-matroska";
        }
        return null;
    }

    /**
     * Width and height from the image header; 0 when the format is not read.
     */
    static int[] readImageSize(File file, String mimeType) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            switch (mimeType) {
                case "image/png":
                    in.seek(16);
                    return new int[]{in.readInt(), in.readInt(), 0};
                case "image/gif":
                    in.seek(6);
                    return new int[]{readLe16(in), readLe16(in), 0};
                case "image/bmp":
                    in.seek(18);
                    return new int[]{readLe32(in), Math.abs(readLe32(in)), 0};
                case "image/jpeg":
                    return readJpegSize(in);
                case "image/webp":
                    return readWebpSize(in);
                default:
                    return new int[]{0, 0, 0};
            }
        } catch (IOException e) {
            return new int[]{0, 0, 0};
        }
    }

    private static int[] readJpegSize(RandomAccessFile in) throws IOException {
        in.seek(2);
        while (in.getFilePointer() < in.length()) {
            if (in.readUnsignedByte() != 0xff) {
                break;
            }
            int marker = in.readUnsignedByte();
            int length = in.readUnsignedShort();
            boolean isFrame = marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
            if (isFrame) {
                in.readUnsignedByte();
                int height = in.readUnsignedShort();
                int width = in.readUnsignedShort();
                return new int[]{width, height, 0};
            }
            in.seek(in.getFilePointer() + length - 2);
        }
        return new int[]{0, 0, 0};
    }

    private static int[] readWebpSize(RandomAccessFile in) throws IOException {
        byte[] chunk = new byte[4];
        in.seek(12);
        in.readFully(chunk);
        String type = new String(chunk, StandardCharsets.ISO_8859_1);
        if ("VP8X".equals(type)) {
            in.seek(24);
            return new int[]{readLe24(in) + 1, readLe24(in) + 1, 0};
        } else if ("VP8L".equals(type)) {
            in.seek(21);
            int bits = readLe32(in);
            return new int[]{(bits & 0x3fff) + 1, ((bits >> 14) & 0x3fff) + 1, 0};
        } else if ("VP8 ".equals(type)) {
            in.seek(26);
            return new int[]{readLe16(in) & 0x3fff, readLe16(in) & 0x3fff, 0};
        }
        return new int[]{0, 0, 0};
    }

    /**
     * Width, height and duration (ms) of an MP4 family video, from its movie and track headers.
     */
    static int[] readVideoInfo(File file) {
        // This stub reads only MP4-family boxes, so a Matroska or other video gets width, height
        // and duration 0. The system scanner reads these values through the platform's metadata
        // retriever for any format it supports.
        int[] info = new int[]{0, 0, 0};
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), info);
        } catch (IOException | RuntimeException e) {
            return info;
        }
        return info;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, int[] info) throws IOException {
        long pos = start;
        byte[] typeBytes = new byte[4];
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            in.readFully(typeBytes);
            String type = new String(typeBytes, StandardCharsets.ISO_8859_1);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            if ("moov".equals(type) || "trak".equals(type)) {
                readBoxes(in, pos + header, pos + size, info);
            } else if ("mvhd".equals(type)) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = in.readInt() & 0xffffffffL;
                long duration = (version == 1) ? in.readLong() : (in.readInt() & 0xffffffffL);
                info[2] = (scale > 0) ? (int) (duration * 1000 / scale) : 0;
            } else if ("tkhd".equals(type) && info[0] == 0) {
                int version = in.readUnsignedByte();
                in.seek(pos + size - 8);
                int width = in.readInt() >>> 16;
                int height = in.readInt() >>> 16;
                if (version <= 1 && width > 0 && height > 0) {
                    info[0] = width;
                    info[1] = height;
                }
            }
            pos += size;
        }
    }

    private static int readLe16(RandomAccessFile in) throws IOException {
        return in.readUnsignedByte() | (in.readUnsignedByte() << 8);
    }

    private static int readLe24(RandomAccessFile in) throws IOException {
        return readLe16(in) | (in.readUnsignedByte() << 16);
    }

    private static int readLe32(RandomAccessFile in) throws IOException {
        return readLe16(in) | (readLe16(in) << 16);
    }
}
