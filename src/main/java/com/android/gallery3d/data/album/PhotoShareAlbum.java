package com.android.gallery3d.data.album;

import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.PhotoShareImage;
import com.android.gallery3d.data.photoshare.PhotoShareAlbumInfo;
import com.android.gallery3d.data.photoshare.PhotoShareShareAlbumInfo;
import com.android.gallery3d.data.video.PhotoShareVideo;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cloud album shared with other users. Its items are the album's photos then its videos, each
 * under the album's path by kind and file hash.
 */
public class PhotoShareAlbum extends MediaSet {
    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_VIDEO = 4;
    private static final String IMAGE_SEGMENT = "image";
    private static final String VIDEO_SEGMENT = "video";

    protected final GalleryApp mApplication;
    protected final PhotoShareAlbumInfo mAlbumInfo;
    protected Map<String, String> mNickNameList = new HashMap<>();

    public PhotoShareAlbum(Path path, GalleryApp application, PhotoShareAlbumInfo albumInfo) {
        super(path, nextVersionNumber());
        mApplication = application;
        mAlbumInfo = albumInfo;
    }

    /**
     * The path of the album's item with the given hash.
     */
    public static Path getItemPath(Path albumPath, boolean isImage, String hash) {
        return albumPath.getChild(isImage ? IMAGE_SEGMENT : VIDEO_SEGMENT).getChild(hash);
    }

    /**
     * Where the original of the file lies on the device once downloaded into the album's folder;
     * null while it is not there.
     */
    public static String getLocalRealPath(String albumName, FileData fileData) {
        if (fileData == null) {
            return null;
        }
        String realPath = fileData.getLocalRealPath();
        if (!TextUtils.isEmpty(realPath) && new File(realPath).exists()) {
            return realPath;
        }
        File downloaded = new File(PhotoShareUtils.getPhotoShareDownloadPath() + File.separator
                + albumName, String.valueOf(fileData.getFileName()));
        return downloaded.exists() ? downloaded.getPath() : null;
    }

    @Override
    public PhotoShareAlbumInfo getAlbumInfo() {
        return mAlbumInfo;
    }

    @Override
    public String getName() {
        return mAlbumInfo.getName();
    }

    /**
     * Takes the names the members of a family share go by, keyed by member id.
     */
    public synchronized void updateNickNameList(Map<String, String> nickNameList) {
        mNickNameList = nickNameList == null ? new HashMap<>() : nickNameList;
        mDataVersion = nextVersionNumber();
        notifyContentChanged();
    }

    @Override
    public int getMediaItemCount() {
        return mAlbumInfo.getItemCount(FILE_TYPE_IMAGE) + mAlbumInfo.getItemCount(FILE_TYPE_VIDEO);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        List<FileData> files = new ArrayList<>(
                mAlbumInfo.getMediaItems(FILE_TYPE_IMAGE, 0, Integer.MAX_VALUE));
        files.addAll(mAlbumInfo.getMediaItems(FILE_TYPE_VIDEO, 0, Integer.MAX_VALUE));
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = Math.max(0, start); i < files.size() && items.size() < count; i++) {
            items.add(getItem(files.get(i)));
        }
        return items;
    }

    private MediaItem getItem(FileData fileData) {
        boolean isImage = fileData.getFileType() != FILE_TYPE_VIDEO;
        Path path = getItemPath(mPath, isImage, fileData.getHash());
        synchronized (path) {
            MediaObject object = path.getObject();
            if (object instanceof MediaItem) {
                return (MediaItem) object;
            }
            if (isImage) {
                return new PhotoShareImage(path, mApplication, fileData);
            }
            // A video of a shared album is played as its owner's file.
            String ownerId = mAlbumInfo instanceof PhotoShareShareAlbumInfo
                    ? ((PhotoShareShareAlbumInfo) mAlbumInfo).getOwnerId() : null;
            return new PhotoShareVideo(path, mApplication, fileData, ownerId);
        }
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
