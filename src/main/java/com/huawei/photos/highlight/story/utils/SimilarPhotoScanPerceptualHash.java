/*
 * Finds near-duplicate photos by perceptual hash. Each photo is decoded small, scaled to a 32x32
 * gray grid and passed through a DCT. The low-frequency 8x8 block is then thresholded at its mean
 * into a 64-bit fingerprint, written as 16 hex digits. querySimilarPhotos hashes every non-null
 * item, then compares pairs taken under ten minutes apart by Hamming distance over those hex
 * strings, with tighter limits for smaller batches and for shots more than a minute apart. A photo
 * judged similar to an earlier one is marked, so it is reported once and not tested again as a
 * later match.
 */
package com.huawei.photos.highlight.story.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.exif.ExifInterface;
import com.huawei.util.GalleryFileUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SimilarPhotoScanPerceptualHash {

    /**
     * Per-photo working record; isFlagSimilarConfirm turns true once the photo has been reported
     * as similar to an earlier one in the list.
     */
    private static class ImageInfo {
        int imageId;
        long imageTime;
        String hashCode;
        Boolean isFlagSimilarConfirm;
    }

    private static final String TAG = LogTags.getAppTag("SimilarPhotoScanPerceptualHash");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Returns the ids of photos judged duplicates of an earlier photo in list order; the first
     * photo of each similar group is not included. Null or empty input gives an empty list.
     */
    public static ArrayList<Integer> querySimilarPhotos(ArrayList<PhotoItem> photos) {
        ArrayList<Integer> similarId = new ArrayList<>();
        ArrayList<ImageInfo> listImageInfo = new ArrayList<>();

        if (photos == null || photos.isEmpty()) {
            LOG.d("The number of photos to be scanned for being similar is zero");
            return similarId;
        }

        int size = photos.size();
        for (int i = 0; i < size; i++) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.isFlagSimilarConfirm = false;
            if (photos.get(i) != null) {
                imageInfo.imageId = photos.get(i).id;
                imageInfo.imageTime = photos.get(i).dateTaken;
                // readImage may return null, which gives a null hash; such photos stay in the list
                // but are skipped during comparison.
                imageInfo.hashCode = getFingerprintPhash(readImage(photos.get(i).path));
                listImageInfo.add(imageInfo);
            } else {
                LOG.d("The" + i + "th photo is empty");
            }
        }

        // With fewer than two entries there is no pair to compare.
        if (listImageInfo.isEmpty() || listImageInfo.size() == 1) {
            LOG.d("Unable to obtain pHash for the candidate photos");
            return similarId;
        }
        int allSize = listImageInfo.size();
        // Each pair (i, j) with i < j is visited once. i is not skipped when already flagged, so a
        // reported photo can still mark later ones.
        for (int i = 0, count = allSize - 1; i < count; i++) {
            for (int j = i + 1; j < count + 1; j++) {
                ImageInfo img1 = listImageInfo.get(i);
                ImageInfo imgNext = listImageInfo.get(j);
                // The time limits below read dateTaken as milliseconds: 600000 is ten minutes and
                // 60000 is one minute.
                long time = img1.imageTime - imgNext.imageTime;
                // Skipping already-marked photos keeps any id from entering the result twice.
                if (imgNext.isFlagSimilarConfirm) {
                    continue;
                }
                // Only compare photos taken less than ten minutes apart.
                if (Math.abs(time) < 600000) {
                    // A missing hash on either side skips the pair rather than counting it as a
                    // match.
                    if (img1.hashCode == null || imgNext.hashCode == null) {
                        LOG.d("The photos"
                            + listImageInfo.get(i).imageId
                            + listImageInfo.get(j).imageId + "has no phashcode");
                        continue;
                    }
                    // Distance counts differing hex digits of the two 16-digit strings, so it
                    // ranges from 0 to 16 rather than over 64 bits.
                    int distance = SimilarPhotoScanUtils.hammingDistance(img1.hashCode, imgNext.hashCode);
                    // The batch-size test uses the input list, null entries included. Under 20
                    // photos the limits are 3 differing digits within a minute and 2 beyond it;
                    // from 20 photos on they loosen to 5 and 4. Example: two shots 30 s apart at
                    // distance 5 match in a batch of 25 but not in a batch of 10.
                    if (photos.size() < 20) {
                        if (Math.abs(time) <= 60000) {
                            if (distance <= 3) {
                                similarId.add(imgNext.imageId);
                                imgNext.isFlagSimilarConfirm = true;
                            }
                        } else {
                            if (distance <= 2) {
                                similarId.add(imgNext.imageId);
                                imgNext.isFlagSimilarConfirm = true;
                            }
                        }
                    } else {
                        if (Math.abs(time) <= 60000) {
                            if (distance <= 5) {
                                similarId.add(imgNext.imageId);
                                imgNext.isFlagSimilarConfirm = true;
                            }
                        } else if (distance <= 4) {
                            similarId.add(imgNext.imageId);
                            imgNext.isFlagSimilarConfirm = true;
                        }
                    }
                }
            }
        }
        return similarId;
    }

    /**
     * Decodes a small bitmap for hashing, preferring the EXIF thumbnail; returns null for a null
     * path or when decoding fails.
     */
    private static Bitmap readImage(final String filePath) {
        if (filePath == null) {
            return null;
        }
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        ExifInterface exif = new ExifInterface();
        byte[] exifThumbByte = null;
        // Any failure while reading EXIF is logged and leaves exifThumbByte null, so the full file
        // is decoded instead.
        try {
            exif.readExif(filePath);
            exifThumbByte = exif.getThumbnail();
        } catch (FileNotFoundException ex) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "readImage", filePath);
        } catch (Throwable th) {
            LOG.d("fail to get exif thumb." + th.getMessage());
        }
        if (exifThumbByte != null) {
            Bitmap bit = decodeByteData(exifThumbByte, options, 100);
            if (bit != null) {
                return bit;
            } else {
                // decodeByteData may have left inJustDecodeBounds true after its bounds pass;
                // clearing it makes decodeFile return pixels rather than only dimensions.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                return bitmap;
            }
        } else {
            // Without a thumbnail the file is decoded at one eighth of each side in 16-bit color,
            // e.g. 4000x3000 becomes 500x375, which still exceeds the 32x32 grid the hash uses.
            options.inSampleSize = 8;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            return bitmap;
        }
    }

    /**
     * Decodes the bytes only if both sides reach targetSize; smaller images return null so the
     * caller falls back to the full file.
     */
    private static Bitmap decodeByteData(byte[] imageData, BitmapFactory.Options options,
        int targetSize) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(
            imageData, 0, imageData.length, options);
        if (options.outWidth < targetSize || options.outHeight < targetSize) {
            LOG.d("The raw image size is below 100 x 100");
            return null;
        }
        // The sample size is computed by BitmapUtils from the dimensions and targetSize, then the
        // second pass decodes the pixels.
        options.inSampleSize = BitmapUtils.computeSampleSizeShorter(
            options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        DecodeUtils.setOptionsMutable(options);
        return BitmapFactory.decodeByteArray(
            imageData, 0, imageData.length, options);
    }

    /**
     * Returns a 16-character lowercase hex fingerprint, or null when image is null.
     */
    public static String getFingerprintPhash(Bitmap image) {
        String hashString = null;
        if (image == null) {
            LOG.d("The image to calculate pHash does not exist");
            return hashString;
        }
        Bitmap fitSizeImg = SimilarPhotoScanUtils.resize(image, 32, 32);
        //1. Pixel RGB converts to gray scale
        int w = fitSizeImg.getWidth();
        // Pixels are ARGB ints. Alpha is ignored, and gray is a 30/58/12 weighted sum of red,
        // green and blue, e.g. (200, 100, 50) gives (6000 + 5800 + 600) / 100 = 124.
        int h = fitSizeImg.getHeight();
        int[] pixels = new int[w * h];
        int[] pixelsGray = new int[w * h];
        int grayIndex;
        fitSizeImg.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                grayIndex = j * w + i;
                int red = (pixels[grayIndex] >> 16) & 0xff;
                int green = (pixels[grayIndex] >> 8) & 0xff;
                int blue = pixels[grayIndex] & 0xff;
                pixelsGray[grayIndex] = (red * 30 + green * 58 + blue * 12) / 100;
            }
        }
        //2. DCT and Quantization
        pixelsGray = SimilarPhotoScanUtils.discreateDct(pixelsGray, 32);
        // Keep only the low-frequency 8x8 block from the top-left of the 32-wide DCT output.
        int[] lowFreq = new int[64];
        // Row i of the kept block is elements i*32 to i*32+7 of the row-major DCT output, stored
        // at i*8 in lowFreq.
        for (int i = 0; i < 8; i++) {
            System.arraycopy(pixelsGray, i * 32, lowFreq, i * 8, 8);
        }
        pixelsGray = lowFreq;
        //3. Calculate average gray value
        int average = SimilarPhotoScanUtils.averageGray(pixelsGray, 8, 8);
        //4.Calculate cascade code
        StringBuilder hashCodeBuilder = new StringBuilder();
        // Bits are emitted row by row, and a coefficient equal to the average counts as 1. Element
        // 0, the DC term, is included.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                grayIndex = i * 8 + j;
                if (pixelsGray[grayIndex] >= average) {
                    hashCodeBuilder.append("1");
                } else {
                    hashCodeBuilder.append("0");
                }
            }
        }
        // Long.parseLong cannot take a 64-digit binary value with a leading 1. In that case the
        // last 63 bits are parsed and the sign bit is set by XOR, e.g. a 1 followed by 63 zeros
        // becomes 0x8000000000000000.
        long signBit = 0x8000000000000000L;
        long hashCode = 0;
        if (hashCodeBuilder.charAt(0) == '0') {
            hashCode = Long.parseLong(hashCodeBuilder.toString(), 2);
        } else {
            hashCode = signBit ^ Long.parseLong(hashCodeBuilder.substring(1), 2);
        }

        // toHexString drops leading zeros, so the result is left-padded to 16 digits, e.g. 0xff
        // becomes 00000000000000ff. This keeps digit positions aligned for hammingDistance.
        StringBuilder hashItem = new StringBuilder(Long.toHexString(hashCode));
        if (hashItem.length() < 16) {
            int diff = 16 - hashItem.length();
            for (int i = 0; i < diff; i++) {
                hashItem.insert(0, "0");
            }
        }

        hashString = hashItem.toString();

        return hashString;
    }
}
