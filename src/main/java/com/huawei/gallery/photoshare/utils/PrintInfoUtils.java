/*
 * Builds log strings for cloud album and media value objects, with path and name fields passed
 * through LogUtils.garbleFilePath or garbleFileName and some fields left out. Some methods copy
 * chosen fields into a fresh instance of the same type and return that copy's toString. The others
 * build the text by hand with a StringBuilder. Every public method returns the empty string for
 * null input. The methods share no state and may be called in any order.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ContentValues;

import com.huawei.android.hicloud.album.service.vo.AlbumUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SmartAlbumData;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.nemo.sdk.vo.HdcFileData;

public class PrintInfoUtils {

    /**
     * Returned by every public method when its argument is null, so callers can log the result
     * without checking it.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Private so the class cannot be instantiated; it only offers static helpers.
     */
    private PrintInfoUtils() {

    }

    /**
     * Copies a fixed list of FileData fields into a new FileData and returns that copy's toString.
     * Any field not copied here keeps the value a freshly constructed FileData holds, so a field
     * added to FileData will not appear in the log unless it is copied below. The input object is
     * never modified.
     */
    public static String getPrintInfo(FileData fileData) {
        if (fileData == null) {
            return EMPTY_STRING;
        }
        FileData safeFileData = new FileData();
        safeFileData.setUniqueId(fileData.getUniqueId());
        safeFileData.setAlbumId(fileData.getAlbumId());
        safeFileData.setSrcAlbumId(fileData.getSrcAlbumId());
        safeFileData.setRecycleAlbumId(fileData.getRecycleAlbumId());
        safeFileData.setRecycletime(fileData.getRecycletime());
        safeFileData.setHash(fileData.getHash());
        safeFileData.setFavorite(fileData.isFavorite());
        safeFileData.setSize(fileData.getSize());
        safeFileData.setFileType(fileData.getFileType());
        safeFileData.setOtype(fileData.getOtype());
        safeFileData.setOversion(fileData.getOversion());
        safeFileData.setCreateTime(fileData.getCreateTime());
        safeFileData.setAddTime(fileData.getAddTime());
        safeFileData.setSdsctime(fileData.getSdsctime());
        safeFileData.setSdsmtime(fileData.getSdsmtime());

        // The two local thumbnail paths are the only fields in this method passed through
        // garbleFilePath; the ids, hashes and times are copied as they are.
        safeFileData.setDstAlbumId(fileData.getDstAlbumId());
        safeFileData.setFileUploadType(fileData.getFileUploadType());
        safeFileData.setLocalThumbPath(LogUtils.garbleFilePath(fileData.getLocalThumbPath()));
        safeFileData.setLocalBigThumbPath(LogUtils.garbleFilePath(fileData.getLocalBigThumbPath()));
        safeFileData.setFileId(fileData.getFileId());
        safeFileData.setThumbFileId(fileData.getThumbFileId());
        safeFileData.setLcdFileId(fileData.getLcdFileId());
        safeFileData.setLocalId(fileData.getLocalId());
        safeFileData.setTimeStamp(fileData.getTimeStamp());
        // The layout of the text is whatever FileData.toString produces for the partly filled
        // copy.
        return safeFileData.toString();
    }

    /**
     * Copies the unique id unchanged and passes each of the six path and id fields through
     * garbleFilePath, including the file, thumb and LCD ids, before printing the new HdcFileData.
     */
    public static String getPrintInfo(HdcFileData fileData) {
        if (fileData == null) {
            return EMPTY_STRING;
        }
        HdcFileData safeFileData = new HdcFileData();
        safeFileData.setUniqueId(fileData.getUniqueId());
        safeFileData.setLocalOriginalPath(LogUtils.garbleFilePath(fileData.getLocalOriginalPath()));
        safeFileData.setLocalThumbPath(LogUtils.garbleFilePath(fileData.getLocalThumbPath()));
        safeFileData.setLocalBigThumbPath(LogUtils.garbleFilePath(fileData.getLocalBigThumbPath()));
        safeFileData.setFileId(LogUtils.garbleFilePath(fileData.getFileId()));
        safeFileData.setThumbId(LogUtils.garbleFilePath(fileData.getThumbId()));
        safeFileData.setLcdThumbId(LogUtils.garbleFilePath(fileData.getLcdThumbId()));
        return safeFileData.toString();
    }

    /**
     * Logs a row of column values without its location and "expand" entries. The copy constructor
     * gives a separate map, so the removals below leave the caller's values intact. For example,
     * {_id=5, latitude=1.0} prints only the _id entry.
     */
    public static String getPrintInfo(ContentValues fileDataValues) {
        if (fileDataValues == null) {
            return EMPTY_STRING;
        }
        ContentValues safeValues = new ContentValues(fileDataValues);
        if (safeValues.containsKey("latitude")) {
            safeValues.remove("latitude");
        }
        if (safeValues.containsKey("longitude")) {
            safeValues.remove("longitude");
        }
        if (safeValues.containsKey("expand")) {
            safeValues.remove("expand");
        }
        return safeValues.toString();
    }

    // ---------------shareAlbum----------------//
    public static String getPrintInfo(ShareAlbumData shareAlbumData) {
        if (shareAlbumData == null) {
            return EMPTY_STRING;
        }

        // Copies the share album fields into a new ShareAlbumData. Of these fields, only the share
        // name goes through garbleFileName.
        ShareAlbumData safeShareAlbumData = new ShareAlbumData();
        safeShareAlbumData.setCountNum(shareAlbumData.getCountNum());
        safeShareAlbumData.setCreateTime(shareAlbumData.getCreateTime());
        safeShareAlbumData.setFlversion(shareAlbumData.getFlversion());
        safeShareAlbumData.setLocalThumbPath(shareAlbumData.getLocalThumbPath());
        safeShareAlbumData.setPrivilege(shareAlbumData.getPrivilege());
        safeShareAlbumData.setResource(shareAlbumData.getResource());
        safeShareAlbumData.setShareId(shareAlbumData.getShareId());
        safeShareAlbumData.setShareName(LogUtils.garbleFileName(shareAlbumData.getShareName()));
        safeShareAlbumData.setSource(shareAlbumData.getSource());
        safeShareAlbumData.setTotalSize(shareAlbumData.getTotalSize());
        safeShareAlbumData.setType(shareAlbumData.getType());
        return safeShareAlbumData.toString();
    }

    // ---------------shareReceive----------------//
    public static String getPrintInfo(ShareReceiverData shareReceiverData) {
        if (shareReceiverData == null) {
            return EMPTY_STRING;
        }
        // Copies six receiver fields into a new ShareReceiverData, without garbling any of them,
        // and returns its toString.
        ShareReceiverData safeShareReceiverData = new ShareReceiverData();
        safeShareReceiverData.setHeadPictureLocalPath(shareReceiverData.getHeadPictureLocalPath());
        safeShareReceiverData.setHeadPictureURL(shareReceiverData.getHeadPictureURL());
        safeShareReceiverData.setLastUpdatePicTime(shareReceiverData.getLastUpdatePicTime());
        safeShareReceiverData.setPrivilege(shareReceiverData.getPrivilege());
        safeShareReceiverData.setShareId(shareReceiverData.getShareId());
        safeShareReceiverData.setStatus(shareReceiverData.getStatus());
        return safeShareReceiverData.toString();
    }

    /**
     * Writes a GeneralAlbumData{...} block by hand, field by field. Whether a value is wrapped in
     * single quotes depends only on the literal separators appended around it. The album name is
     * garbled as a file name and lpath as a file path.
     */
    public static String printAlbumDataSafely(GeneralAlbumData albumData) {
        if (albumData == null) {
            return EMPTY_STRING;
        }
        // StringBuilder.append(Object) writes "null" for a null field, so missing values print as
        // null rather than throwing.
        StringBuilder builder = new StringBuilder();
        builder.append("GeneralAlbumData{");
        builder.append("albumId='");
        builder.append(albumData.getAlbumId());
        builder.append("', albumName='");
        builder.append(LogUtils.garbleFileName(albumData.getAlbumName()));
        builder.append("', albumType='");
        builder.append(albumData.getAlbumType());
        builder.append("', createTime=");
        builder.append(albumData.getCreateTime());
        builder.append(", photoNum=");
        builder.append(albumData.getPhotoNum());
        builder.append(", source='");
        builder.append(albumData.getSource());
        builder.append("', size=");
        builder.append(albumData.getSize());
        builder.append(", lpath='");
        builder.append(LogUtils.garbleFilePath(albumData.getLpath()));
        builder.append("', garbage=");
        builder.append(albumData.getGarbage());
        builder.append(", expandString='");
        builder.append(albumData.getExpandString());
        builder.append("', timeStamp='");
        builder.append(albumData.getTimeStamp());
        builder.append("'}");
        return builder.toString();
    }

    /**
     * Prints album id, time stamp, error code, error message and existing album id as they are,
     * with only the album name garbled. Example output: AlbumUpdatedResult{albumName='…',
     * albumId='a1', …}.
     */
    public static String printAlbumUpdateResult(AlbumUpdatedResult albumUpdateResult) {
        if (albumUpdateResult == null) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("AlbumUpdatedResult{");
        builder.append("albumName='");
        builder.append(LogUtils.garbleFileName(albumUpdateResult.getAlbumName()));
        builder.append("', albumId='");
        builder.append(albumUpdateResult.getAlbumId());
        builder.append("', timeStamp='");
        builder.append(albumUpdateResult.getTimeStamp());
        builder.append("', errCode=");
        builder.append(albumUpdateResult.getErrCode());
        builder.append(", errMsg='");
        builder.append(albumUpdateResult.getErrMsg());
        builder.append("', existAlbumId='");
        builder.append(albumUpdateResult.getExistAlbumId());
        builder.append("'}");
        return builder.toString();
    }

    /**
     * Both the file name and the album name go through garbleFileName, and lpath goes through
     * garbleFilePath. The ids, error fields and the three sync or recycle times are appended
     * unchanged.
     */
    public static String printFileUpdateResult(FileUpdatedResult fileUpdatedResult) {
        if (fileUpdatedResult == null) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("FileUpdatedResult{");
        builder.append("fileName='");
        builder.append(LogUtils.garbleFileName(fileUpdatedResult.getFileName()));
        builder.append("', uniqueId='");
        builder.append(fileUpdatedResult.getUniqueId());
        builder.append("', albumId='");
        builder.append(fileUpdatedResult.getAlbumId());
        builder.append("', albumName='");
        builder.append(LogUtils.garbleFileName(fileUpdatedResult.getAlbumName()));
        builder.append("', lpath='");
        builder.append(LogUtils.garbleFilePath(fileUpdatedResult.getLpath()));
        builder.append("', localId='");
        builder.append(fileUpdatedResult.getLocalId());
        builder.append("', errCode=");
        builder.append(fileUpdatedResult.getErrCode());
        builder.append(", errMsg='");
        builder.append(fileUpdatedResult.getErrMsg());
        builder.append("', sdsctime='");
        builder.append(fileUpdatedResult.getSdsctime());
        builder.append("', sdsmtime='");
        builder.append(fileUpdatedResult.getSdsmtime());
        builder.append("', recycletime='");
        builder.append(fileUpdatedResult.getRecycletime());
        builder.append("', timeStamp='");
        builder.append(fileUpdatedResult.getTimeStamp());
        builder.append("'}");
        return builder.toString();
    }

    // -------------smartAlbum------------//
    public static String printSmartAlbumData(SmartAlbumData albumData) {
        if (albumData == null) {
            return EMPTY_STRING;
        }
        // Uses the bracketed "name [key=value, …]" layout. The category name is garbled as a file
        // name and the local path as a file path; the counts and hash are printed as they are.
        StringBuilder builder = new StringBuilder();
        builder.append("SmartTagData [categoryId=");
        builder.append(albumData.getCategoryId());
        builder.append(", categoryName=");
        builder.append(LogUtils.garbleFileName(albumData.getCategoryName()));
        builder.append(", photoNum=");
        builder.append(albumData.getPhotoNum());
        builder.append(", tagNum=");
        builder.append(albumData.getTagNum());
        builder.append(", localPath=");
        builder.append(LogUtils.garbleFilePath(albumData.getLocalPath()));
        builder.append(", hash=");
        builder.append(albumData.getHash());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Writes one SmartTagData{...} block. The tag name and local path are garbled; the id,
     * category, face file id, version, result count, status and ext1 are printed unchanged.
     */
    public static String printTagInfo(SmartTagData tagData) {
        if (tagData == null) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("SmartTagData{");
        builder.append("tagId='");
        builder.append(tagData.getTagId());
        builder.append("', tagName='");
        builder.append(LogUtils.garbleFileName(tagData.getTagName()));
        builder.append("', createTime=");
        builder.append(tagData.getCreateTime());
        builder.append(", categoryId='");
        builder.append(tagData.getCategoryId());
        builder.append("', faceFileId='");
        builder.append(tagData.getFaceFileId());
        builder.append("', version=");
        builder.append(tagData.getVersion());
        builder.append(", resultNum=");
        builder.append(tagData.getResultNum());
        builder.append(", localPath='");
        builder.append(LogUtils.garbleFilePath(tagData.getLocalPath()));
        builder.append("', status='");
        builder.append(tagData.getStatus());
        builder.append("', ext1='");
        builder.append(tagData.getExt1());
        builder.append("'}");
        return builder.toString();
    }

    /**
     * Of the several path fields, only localRealPath is passed through garbleFilePath here. The
     * face rectangle (x, y, width, height) and the version numbers are appended directly.
     */
    public static String printSmartFileData(SmartFileData smartFileData) {
        if (smartFileData == null) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("SmartFileData{");
        builder.append("hash='");
        builder.append(smartFileData.getHash());
        builder.append("', fileId='");
        builder.append(smartFileData.getFileId());
        builder.append("', createTime=");
        builder.append(smartFileData.getCreateTime());
        builder.append(", tagId='");
        builder.append(smartFileData.getTagId());
        builder.append("', categoryId='");
        builder.append(smartFileData.getCategoryId());
        builder.append("', thumbUrl='");
        builder.append(smartFileData.getThumbUrl());
        builder.append("', faceId='");
        builder.append(smartFileData.getFaceId());
        builder.append("', x=");
        builder.append(smartFileData.getX());
        builder.append(", y=");
        builder.append(smartFileData.getY());
        builder.append(", width=");
        builder.append(smartFileData.getWidth());
        builder.append(", height=");
        builder.append(smartFileData.getHeight());
        builder.append(", faceFileId='");
        builder.append(smartFileData.getFaceFileId());
        builder.append("', version=");
        builder.append(smartFileData.getVersion());
        builder.append(", otype='");
        builder.append(smartFileData.getOtype());
        builder.append("', nlinks=");
        builder.append(smartFileData.getNlinks());
        builder.append(", localThumbPath='");
        builder.append(smartFileData.getLocalThumbPath());
        builder.append("', localBigThumbPath='");
        builder.append(smartFileData.getLocalBigThumbPath());
        builder.append("', localRealPath='");
        builder.append(LogUtils.garbleFilePath(smartFileData.getLocalRealPath()));
        builder.append("', spConfidence='");
        builder.append(smartFileData.getSpConfidence());
        builder.append("'}");
        return builder.toString();
    }

    /**
     * Prints file id, album id, hash, size and file type of a FileData in a ShareFileInfo block.
     * Every value is quoted and none is garbled.
     */
    public static String printHaReporterShareFileInfo(FileData file) {
        if (file == null) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("ShareFileInfo {");
        builder.append("fileId='");
        builder.append(file.getFileId());
        builder.append("', albumId='");
        builder.append(file.getAlbumId());
        builder.append("', hash='");
        builder.append(file.getHash());
        builder.append("', size='");
        builder.append(file.getSize());
        builder.append("', fileType='");
        builder.append(file.getFileType());
        builder.append("'}");
        return builder.toString();
    }
}
