/*
 * Extracts still frames from a video embedded in a file, either by stepping a MediaCodec decoder
 * through the stream or by asking MediaMetadataRetriever for one frame. videoFrameDecode opens a
 * MediaExtractor on the byte range from LivePhotoVideoInfo, picks the first video track, requests
 * flexible YUV 420 output when the codec offers it, and lets decodeFramesToImage run the feed and
 * drain loop. Each wanted frame is repacked into NV21 bytes, turned into a half-size bitmap
 * through JPEG, then passed to ImageLoader.getEditorBitmap. decodeSelectedFrames is the
 * single-frame path and returns an Optional instead of throwing.
 */
package com.huawei.gallery.editor.aiproducer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.editor.cache.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class VideoDecodeUtils {
    private static final String TAG = "VideoDecodeUtils";

    private static final int DECODE_COLOR_FORMAT = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

    /**
     * Each dequeue waits at most 10 ms, so the loop rechecks interruption and input between waits.
     */
    private static final long DEFAULT_TIMEOUT_US = 10000;

    private static final int COLOR_NV21 = 2;

    private static final int EIGHT = 8;

    private static final int TWO = 2;

    private static final int INVALID = -1;

    /**
     * JPEG quality, on the 0 to 100 scale, used when an NV21 frame is compressed in yuvToBitmap.
     */
    private static final int JPEG_QUALITY = 96;

    private VideoDecodeUtils() {
    }

    /**
     * Decode the video which in the livePhoto
     *
     * @param videoInfo source of the embedded video
     * @param indexes frame indexes to decode, in ascending order
     * @return bitmaps of the decoded frames
     * @throws IOException if the video source cannot be read
     */
    public static List<Bitmap> videoFrameDecode(LivePhotoVideoInfo videoInfo, List<Integer> indexes)
            throws IOException {
        MediaExtractor extractor = null;
        MediaCodec decoder = null;

        try {
            extractor = new MediaExtractor();
            // Limits reading to videoLength bytes starting at offset in the stream's file; the
            // stream is never closed here and stays owned by the caller.
            extractor.setDataSource(videoInfo.getInputStream().getFD(), videoInfo.getOffset(),
                    videoInfo.getVideoLength());
            int trackIndex = selectTrack(extractor);
            // A source without a video track yields an empty, immutable list rather than an
            // exception.
            if (trackIndex < 0) {
                GalleryLog.e(TAG, "videoFrameDecode: no valid video track found");
                return Collections.emptyList();
            }
            extractor.selectTrack(trackIndex);

            MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

            decoder = MediaCodec.createDecoderByType(mime);

            MediaCodecInfo codecInfo = decoder.getCodecInfo();
            // Without this format the codec keeps its default output layout, and getDataFromImage
            // throws if that layout is not one of the three YUV formats it accepts.
            if (isColorFormatSupported(DECODE_COLOR_FORMAT, codecInfo.getCapabilitiesForType(mime))) {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, DECODE_COLOR_FORMAT);
                GalleryLog.d(TAG, "set decode color format to type " + DECODE_COLOR_FORMAT);
            } else {
                GalleryLog.d(TAG, "unable to set decode color format, color format type " + DECODE_COLOR_FORMAT
                        + " not supported");
            }

            List<Bitmap> picList = decodeFramesToImage(decoder, extractor, mediaFormat, indexes, videoInfo.getContext());
            decoder.stop();
            return picList;
        } finally {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }

            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Starts the decoder, then alternates between queuing one compressed sample and dequeuing one
     * decoded frame until end of stream, interruption, or every requested frame is converted.
     * Frames with data are numbered from 0 in output order; indexes must be non-empty and
     * ascending, since only intArray[j] is compared and j only moves forward. For [0, 3]: frame 0
     * is converted, frames 1 and 2 are released, frame 3 is converted, j reaches 2 and the loop
     * stops without draining the rest.
     */
    private static List<Bitmap> decodeFramesToImage(MediaCodec decoder, MediaExtractor extractor,
            MediaFormat mediaFormat, List<Integer> indexes, Context context) {
        boolean inputIsEnd = false;
        boolean outputIsEnd = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = -1;
        decoder.configure(mediaFormat, null, null, 0);
        decoder.start();
        Thread thread = Thread.currentThread();

        List<Bitmap> selectedPicList = new ArrayList<>(indexes.size());
        Integer[] intArray = indexes.toArray(new Integer[] {});
        int j = 0;
        while (!outputIsEnd) {
            // Returns the frames converted so far; isInterrupted leaves the thread's interrupt
            // flag set.
            if (thread.isInterrupted()) {
                return selectedPicList;
            }

            if (!inputIsEnd) {
                int inputBufferIndex = decoder.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufferIndex);
                    if (inputBuffer == null) {
                        extractor.advance();
                        continue;
                    }

                    int chunkSize = extractor.readSampleData(inputBuffer, 0);
                    // A negative size means no samples are left; an empty buffer flagged
                    // END_OF_STREAM tells the codec to flush its remaining frames, and no input is
                    // queued after it.
                    if (chunkSize < 0) {
                        inputIsEnd = true;
                        decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        decoder.queueInputBuffer(inputBufferIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            int outPutIdx = decoder.dequeueOutputBuffer(info, DEFAULT_TIMEOUT_US);
            if (outPutIdx >= 0) {
                // The end-of-stream buffer ends the loop after this pass, and counts as a frame
                // only if it carries data.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputIsEnd = true;
                }
                if (info.size != 0) {
                    index++;
                    // Unwanted frames go straight back to the codec so it keeps free output
                    // buffers.
                    if (index != intArray[j]) {
                        decoder.releaseOutputBuffer(outPutIdx, true);
                    } else {
                        getResultFromBuffer(decoder, mediaFormat, selectedPicList, outPutIdx, context);
                        j++;
                        if (j >= intArray.length) {
                            break;
                        }
                    }
                }
            }
        }

        return selectedPicList;
    }

    /**
     * Width and height come from the track format, not the Image's crop, and the JPEG path decodes
     * at half size, so a 1920x1080 track gives a 960x540 bitmap before getEditorBitmap; when
     * getEditorBitmap returns empty, that bitmap is kept as is.
     */
    private static void getResultFromBuffer(MediaCodec decoder, MediaFormat mediaFormat, List<Bitmap> resultList,
            int outPutIdx, Context context) {
        Image image = decoder.getOutputImage(outPutIdx);
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] ba = new byte[byteBuffer.remaining()];
        byteBuffer.get(ba);

        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        byte[] data = getDataFromImage(image, COLOR_NV21);
        Bitmap bitmap = yuvToBitmap(data, width, height);
        Bitmap pic = ImageLoader.getEditorBitmap(bitmap, context).orElse(bitmap);

        resultList.add(pic);
        // The Image is closed before its buffer returns to the codec, because releasing the buffer
        // invalidates the Image.
        image.close();
        decoder.releaseOutputBuffer(outPutIdx, true);
    }

    /**
     * Repacks a YUV 420 Image into one NV21 array: every luma byte first, then V and U
     * interleaved. Its size is crop width times crop height times bits per pixel over 8; a 4x2
     * crop at 12 bits per pixel gives 12 bytes, 8 luma and 4 chroma.
     */
    private static byte[] getDataFromImage(Image image, int colorFormat) {
        if (colorFormat != COLOR_NV21) {
            throw new IllegalArgumentException("only support COLOR_FormatNV21");
        }
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format "
                    + image.getFormat());
        }
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / EIGHT];
        byte[] rowData = new byte[planes[0].getRowStride()];

        for (int i = 0; i < planes.length; i++) {
            int[] offsetStride = getOffsetAndStride(i, width, height);
            int outputOffset = offsetStride[0];
            int outputStride = offsetStride[1];
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            // Chroma planes are subsampled by two in both directions, so for planes 1 and 2 the
            // width, height and crop origin are halved.
            int shift = (i == 0) ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            // Moves to the crop's first sample, skipping crop.top rows and crop.left pixels in the
            // plane's own strides.
            buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                int length;
                if (pixelStride == 1 && outputStride == 1) {
                    length = w;
                    buffer.get(data, outputOffset, length);
                    outputOffset += length;
                } else {
                    // Reads only up to the row's last sample, (w - 1) * pixelStride + 1 bytes: 2
                    // samples at pixel stride 2 read 3 bytes, never past a buffer that ends at the
                    // last sample.
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        data[outputOffset] = rowData[col * pixelStride];
                        outputOffset += outputStride;
                    }
                }
                // Skip the row padding, except after the last row where the buffer may already end.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }
        return data;
    }

    /**
     * Y starts at 0 with step 1; plane 2 (V) starts at width*height and plane 1 (U) one byte
     * later, both with step 2. For 4x2, V lands at bytes 8 and 10 and U at 9 and 11.
     */
    private static int[] getOffsetAndStride(int colorPlane, int width, int height) {
        int offset;
        int stride;
        switch (colorPlane) {
            case 0:
                offset = 0;
                stride = 1;
                break;
            case 1:
                offset = width * height + 1;
                stride = TWO;
                break;
            case TWO:
                offset = width * height;
                stride = TWO;
                break;
            default:
                offset = 0;
                stride = 1;
                break;
        }

        return new int[] {offset, stride};
    }

    private static boolean isImageFormatSupported(Image image) {
        int format = image.getFormat();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
            default:
                return false;
        }
    }

    /**
     * Picks the first track whose MIME type starts with video/, skipping other tracks; with none
     * it returns INVALID.
     */
    private static int selectTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        String mime;
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                GalleryLog.d(TAG, "selectTrack: Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return INVALID;
    }

    private static boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {
        for (int c : caps.colorFormats) {
            if (c == colorFormat) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap yuvToBitmap(byte[] data, int width, int height, Context context) {
        long startTime = System.currentTimeMillis();
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(data.length);
        Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
        Allocation out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        in.copyFrom(data);
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        GalleryLog.d(TAG, "yuvToBitmap: used time = " + (System.currentTimeMillis() - startTime));
        return bmpout;
    }

    /**
     * The retriever reads the same offset and length range and returns the frame at the given
     * zero-based index. A read failure or a null frame gives an empty Optional, and the retriever
     * is released in every case.
     */
    static Optional<Bitmap> decodeSelectedFrames(FileInputStream inputStream, long offset, long videoLength, int index) {
        Bitmap bitmap;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        long startTime = System.currentTimeMillis();
        try {
            mediaMetadataRetriever.setDataSource(inputStream.getFD(), offset, videoLength);
            bitmap = mediaMetadataRetriever.getFrameAtIndex(index);
        } catch (IOException e) {
            GalleryLog.e(TAG, "get video failed, IOException");
            return Optional.empty();
        } finally {
            releaseRetriever(mediaMetadataRetriever);
        }
        GalleryLog.d(TAG, "decodeSelectedFrames: used time = " + (System.currentTimeMillis() - startTime));
        return Optional.ofNullable(bitmap);
    }

    /**
     * Errors from release are logged and swallowed so they cannot replace the caller's result or
     * exception.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            GalleryLog.e(TAG, "release retriever failed");
        }
    }

    /**
     * Compresses the NV21 array to an in-memory JPEG and decodes it with inSampleSize 2, halving
     * each side, so 1280x720 becomes 640x360. Returns null if the stream throws or decoding fails.
     */
    private static Bitmap yuvToBitmap(byte[] data, int width, int height) {
        long startTime = System.currentTimeMillis();
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        Bitmap bitmap = null;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, outputStream);
            byte[] imageBytes = outputStream.toByteArray();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = TWO;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);

            GalleryLog.d(TAG, "yuvToBitmap: used time = " + (System.currentTimeMillis() - startTime));
        } catch (IOException e) {
            GalleryLog.e(TAG, "IOException");
        }

        return bitmap;
    }
}
