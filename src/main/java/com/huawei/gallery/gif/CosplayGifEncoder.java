/*
 * Turns Android bitmaps into an animated GIF stream. start writes the header. Each addFrame
 * quantizes one bitmap to a palette, then writes that frame's control block, descriptor, palette
 * and indexed pixels. finishEncoder writes the trailer and clears per-run state. Calls go start,
 * then addFrame any number of times, then finishEncoder, and addFrame returns false before start.
 * The first frame also emits the logical screen descriptor, the global palette and the optional
 * loop extension, so setRepeat, setDelay and setDispose must be called before the frames they
 * should affect. Frame buffers, palette and transparency results are fields shared between the
 * pixel, analysis and writer steps.
 */
package com.huawei.gallery.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.android.gallery3d.util.GalleryLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CosplayGifEncoder {

    private Bitmap bitmap;

    private byte[] pixelsDatas;

    private byte[] indexedPixels;

    private int colorDepth;

    private byte[] colorTables;

    private int width;

    private int height;

    private Integer transparentColor = null;

    private boolean isTransparentPixel;

    private int transparentIndex;

    private int repeat = -1;

    private int delay = 0;

    private OutputStream outputStream;

    private boolean isStarted = false;

    /**
     * Marks which palette entries some pixel of the current frame maps to; findClosest picks only
     * marked entries, so a transparent index names a colour that occurs in the frame.
     */
    private boolean[] usedEntrys = new boolean[MAX_COLOR_NUM];

    /**
     * Size code for colour tables: 7 means 2^(7+1) = 256 entries, matching the 768 bytes
     * writePalette emits.
     */
    private int palSize = GRAPHIC_CTRL_DATA;

    /**
     * -1 means no override, so writeGraphicCtrlExt chooses the disposal itself from the
     * transparency state.
     */
    private int dispose = -1;

    private boolean isCloseStream = false;

    private boolean isFirstFrame = true;

    private static final int COLOR_TABLE_OFFSET = 2;

    private static final int GRAPHIC_CTRL_DATA = 7;

    private static final double MIN_TRANSPARENTS_PERCENTAGE = 4.0;

    private static final double MULTIPLE_100 = 100.0;

    private static final int SHIFT_NUM_4 = 4;

    private static final int SHIFT_NUM_8 = 8;

    private static final int SHIFT_NUM_16 = 16;

    private static final int PIXEL_OF_TABLE = 3;

    private static final int SAMPLE = 10;

    private static final int MAX_COLOR_DEPTH = 8;

    private static final int MAX_COLOR_NUM = 256;

    private static final int MAX_COLOR_NUM_FF = 0xFF;


    private static final int ILLEGAL_VALUE = -1;

    private static final int OUTPUT_STREAM_0X21 = 0X21;

    private static final int OUTPUT_STREAM_0X2C = 0X2C;

    private static final int OUTPUT_STREAM_0X3B = 0X3B;

    private static final int OUTPUT_STREAM_0X70 = 0X70;

    private static final int OUTPUT_STREAM_0X80 = 0x80;

    private static final int OUTPUT_STREAM_0XF9 = 0XF9;

    private static final int OUTPUT_STREAM_11 = 11;

    private static final String TAG = CosplayGifEncoder.class.getSimpleName();


    public void setDelay(int millSeconds) {
        GalleryLog.info(TAG, "setDelay");
        // GIF delays are in hundredths of a second, so 200 ms becomes 20; anything under 10 ms
        // truncates to 0.
        delay = millSeconds / SAMPLE;
    }

    /**
     * Negative codes are ignored and keep the automatic choice; only the low three bits are used
     * when written.
     */
    public void setDispose(int code) {
        if (code >= 0) {
            dispose = code;
        }
    }

    /**
     * Takes effect only if set before the first frame, because the loop extension is written once
     * with the header; 0 is the GIF convention for looping forever.
     */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    public boolean addFrame(Bitmap bitmap) {
        return addFrame(bitmap, 0, 0);
    }

    private boolean addFrame(Bitmap bitmap, int offsetX, int offsetY) {
        if ((bitmap == null) || !isStarted) {
            return false;
        }
        boolean isSuccess = true;
        try {
            setFrameSize(bitmap.getWidth(), bitmap.getHeight());
            this.bitmap = bitmap;
            getBitmapPixels();
            analyzePixelsData();
            // The first frame carries the logical screen descriptor with the global palette right
            // after it, and the loop extension must follow those and precede any graphic control
            // block.
            if (isFirstFrame) {
                writeLsd();
                writePalette();
                if (repeat >= 0) {
                    writeNetScapeExt();
                }
            }
            writeGraphicCtrlExt();
            writeImageDesc(offsetX, offsetY);
            // Later frames carry their own local palette, which must come directly after the image
            // descriptor whose flag byte announces it.
            if (!isFirstFrame) {
                writePalette();
            }
            writePixels();
            // Cleared only after a whole frame is written, so if an IOException interrupts the
            // first frame the next call writes the header blocks again.
            isFirstFrame = false;
        } catch (IOException e) {
            isSuccess = false;
            GalleryLog.error(TAG, e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Writes the 0x3B trailer byte that ends the GIF. The stream is closed only when start(String)
     * opened it; a caller's stream is flushed but left open. Delay, repeat, dispose and
     * transparentColor keep their values into the next run.
     */
    public boolean finishEncoder() {
        GalleryLog.info(TAG, "finishEncoder");
        if (!isStarted) {
            return false;
        }
        isStarted = false;
        boolean isSuccess = false;
        try {
            outputStream.write(OUTPUT_STREAM_0X3B);
            outputStream.flush();
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        } finally {
            if (isCloseStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    isSuccess = false;
                }
            }
        }
        // Reset so a later start begins cleanly; restoring isFirstFrame is what makes the next run
        // write the screen descriptor again.
        transparentIndex = 0;
        outputStream = null;
        bitmap = null;
        pixelsDatas = null;
        indexedPixels = null;
        colorTables = null;
        isCloseStream = false;
        isFirstFrame = true;
        GalleryLog.info(TAG, "finishEncoder");
        return isSuccess;
    }

    private void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean start(OutputStream outputStream) {
        GalleryLog.info(TAG, "start OutputStream");
        boolean isSuccess = false;
        if (outputStream == null) {
            return false;
        }
        // Cleared because the caller owns this stream; start(String) sets it back to true only
        // after this call returns.
        isCloseStream = false;
        this.outputStream = outputStream;
        try {
            writeString("GIF89a");
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        }
        isStarted = isSuccess;
        return isStarted;
    }

    /**
     * FileOutputStream throws FileNotFoundException, an IOException, when the file cannot be
     * opened, and that case returns false without starting.
     */
    public boolean start(String file) {
        GalleryLog.info(TAG, "start String");
        boolean isSuccess = false;
        try {
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            isSuccess = start(outputStream);
            // Must follow start(OutputStream), which clears the flag.
            isCloseStream = true;
        } catch (IOException e) {
            isSuccess = false;
        }
        isStarted = isSuccess;
        return isStarted;
    }

    private void analyzePixelsData() {
        GalleryLog.info(TAG, "analyzePixelsData");
        // pixelsDatas holds three bytes per pixel, so a 10x10 frame gives 300 bytes and 100
        // indexes.
        int nPix = pixelsDatas.length / PIXEL_OF_TABLE;
        indexedPixels = new byte[nPix];
        NeuQuant neuQuant = new NeuQuant(pixelsDatas, pixelsDatas.length, SAMPLE);
        colorTables = neuQuant.process();
        int len = colorTables.length;
        // swap the first and third component of each palette entry
        for (int i = 0; i < len; i += PIXEL_OF_TABLE) {
            byte tmp = colorTables[i];
            colorTables[i] = colorTables[i + COLOR_TABLE_OFFSET];
            colorTables[i + COLOR_TABLE_OFFSET] = tmp;
            // Resets the used marks for this frame, one per entry of the new table.
            usedEntrys[i / PIXEL_OF_TABLE] = false;
        }
        int index = 0;
        len = pixelsDatas.length;
        // Triples are read in the blue, green, red order getBitmapPixels stored them; the mapped
        // index is both marked used and kept as the pixel's palette byte.
        for (int i = 0; i < len; ++index) {
            int b = (pixelsDatas[i++]) & MAX_COLOR_NUM_FF;
            int g = (pixelsDatas[i++]) & MAX_COLOR_NUM_FF;
            int r = (pixelsDatas[i++]) & MAX_COLOR_NUM_FF;
            int j = neuQuant.map(b, g, r);
            usedEntrys[j] = true;
            indexedPixels[index] = (byte) j;
        }
        // Dropped once indexed, because the writers need only indexedPixels and colorTables.
        pixelsDatas = null;
        colorDepth = MAX_COLOR_DEPTH;
        palSize = GRAPHIC_CTRL_DATA;

        // An explicit transparent colour wins; otherwise a frame judged to have many zero pixels
        // uses the used entry closest to black, since Color value 0 has red, green and blue 0.
        if (transparentColor != null) {
            transparentIndex = findClosest(transparentColor);
        } else if (isTransparentPixel) {
            transparentIndex = findClosest(0);
        }
        GalleryLog.info(TAG, "analyzePixelsData");
    }

    /**
     * Linear scan by squared RGB distance. The start value 256^3 exceeds the largest possible
     * distance 3*255^2 = 195075, so the first used entry always replaces it, and the strict
     * comparison keeps the lowest index on ties. -1 comes back only when there is no table.
     */
    private int findClosest(int c) {
        GalleryLog.info(TAG, "findClosest");
        if (colorTables == null) {
            return ILLEGAL_VALUE;
        }
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        int minpos = 0;
        int dmin = 256 * 256 * 256;
        int index = 0;
        int len = colorTables.length;
        for (int i = 0; i < len; ) {
            int dr = r - ((colorTables[i++]) & MAX_COLOR_NUM_FF);
            int dg = g - ((colorTables[i++]) & MAX_COLOR_NUM_FF);
            int db = b - ((colorTables[i]) & MAX_COLOR_NUM_FF);
            int d = dr * dr + dg * dg + db * db;
            // Here i points at the entry's third byte, so i / 3 is the entry number: i = 5 gives
            // entry 1.
            index = i / PIXEL_OF_TABLE;
            i++;
            if (usedEntrys[index] && (d < dmin)) {
                dmin = d;
                minpos = index;
            }
        }
        GalleryLog.info(TAG, "findClosest: " + minpos);
        return minpos;
    }

    private void getBitmapPixels() {
        GalleryLog.info(TAG, "getBitmapPixels");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((width != this.width) || (height != this.height)) {
            Bitmap tmpBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmpBitmap);
            canvas.drawBitmap(tmpBitmap, 0, 0, null);
            bitmap = tmpBitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int count = 0;
        pixelsDatas = new byte[pixels.length * PIXEL_OF_TABLE];
        isTransparentPixel = false;
        int index = 0;
        // Only pixels whose whole ARGB value is 0 count as transparent; each pixel is stored low
        // byte first, giving blue, green, red and dropping alpha.
        for (int pix : pixels) {
            if (0 == pix) {
                count++;
            }
            pixelsDatas[index++] = (byte) (pix & MAX_COLOR_NUM_FF);
            pixelsDatas[index++] = (byte) ((pix >> SHIFT_NUM_8) & MAX_COLOR_NUM_FF);
            pixelsDatas[index++] = (byte) ((pix >> SHIFT_NUM_16) & MAX_COLOR_NUM_FF);

        }

        double nPix = width * height;
        // Requires more than 4 percent such pixels: in a 100x100 frame, 401 zeros give 4.01 and
        // turn transparency on, while 400 give exactly 4.0 and do not.
        isTransparentPixel = (count * MULTIPLE_100 / nPix) > MIN_TRANSPARENTS_PERCENTAGE;
        GalleryLog.info(TAG, "getBitmapPixels");
    }

    /**
     * Emits introducer 0x21, label 0xF9 and block size 4, then the packed flags, delay,
     * transparent index and a zero terminator.
     */
    private void writeGraphicCtrlExt() throws IOException {
        GalleryLog.info(TAG, "writeGraphicCtrlExt");
        outputStream.write(OUTPUT_STREAM_0X21);
        outputStream.write(OUTPUT_STREAM_0XF9);
        outputStream.write(SHIFT_NUM_4);
        int transp;
        int disp;
        // Without transparency the disposal field is 0; with it the default is 2, restore to
        // background.
        if ((transparentColor == null) && !isTransparentPixel) {
            transp = 0;
            disp = 0;
        } else {
            transp = 1;
            disp = 2;
        }
        if (dispose >= 0) {
            disp = dispose & GRAPHIC_CTRL_DATA;
        }
        // Disposal occupies bits 2 to 4 and the transparency flag bit 0: disposal 2 with
        // transparency gives (2 << 2) | 1 = 9.
        disp <<= 2;
        outputStream.write(disp | transp);
        writeShort(delay);
        // Written for every frame, but readers use it only when the transparency flag is set.
        outputStream.write(transparentIndex);

        outputStream.write(0);
        GalleryLog.info(TAG, "writeGraphicCtrlExt");
    }

    private void writeImageDesc(int offsetX, int offsetY) throws IOException {
        GalleryLog.info(TAG, "writeImageDesc");
        outputStream.write(OUTPUT_STREAM_0X2C);
        writeShort(offsetX);
        writeShort(offsetY);

        writeShort(width);
        writeShort(height);

        // 0 makes the first frame use the global palette; 0x80 | 7 = 0x87 announces a 256-entry
        // local palette for later frames.
        if (isFirstFrame) {
            outputStream.write(0);
        } else {
            outputStream.write(OUTPUT_STREAM_0X80 | palSize);
        }
        GalleryLog.info(TAG, "writeImageDesc");
    }

    /**
     * 0xF0 | 7 = 0xF7 sets the global table flag, colour resolution 7 and a 256-entry table; the
     * two zero bytes are the background index and the pixel aspect ratio.
     */
    private void writeLsd() throws IOException {
        writeShort(width);

        writeShort(height);

        outputStream.write(0xF0 | palSize);
        outputStream.write(0);

        outputStream.write(0);
    }

    private void writeNetScapeExt() throws IOException {
        outputStream.write(OUTPUT_STREAM_0X21);
        // write keeps only the low 8 bits, so -1 goes out as 0xFF, the application extension
        // label.
        outputStream.write(ILLEGAL_VALUE);
        outputStream.write(OUTPUT_STREAM_11);
        writeString("NETSCAPE2.0");
        // A 3-byte sub-block holding id 1 and the little-endian repeat count, then a 0 terminator.
        outputStream.write(3);
        outputStream.write(1);
        writeShort(repeat);
        outputStream.write(0);
    }

    private void writePalette() throws IOException {
        outputStream.write(colorTables, 0, colorTables.length);
        // Pads the table to 256 entries of 3 bytes: a 192-byte table gets 576 zero bytes, matching
        // the size code in palSize.
        int n = (PIXEL_OF_TABLE * MAX_COLOR_NUM) - colorTables.length;
        for (int i = 0; i < n; i++) {
            outputStream.write(0);
        }
    }

    private void writePixels() throws IOException {
        GifEncoder e = new GifEncoder(width, height, indexedPixels,
                colorDepth);
        e.encode(outputStream);
    }

    /**
     * Little-endian 16-bit value: 300 is written as 0x2C then 0x01, and bits above 16 are dropped.
     */
    private void writeShort(int value) throws IOException {
        outputStream.write(value & MAX_COLOR_NUM_FF);
        outputStream.write((value >> SHIFT_NUM_8) & MAX_COLOR_NUM_FF);
    }

    /**
     * Each char is narrowed to its low byte, which is exact for the ASCII strings passed here.
     */
    private void writeString(String s) throws IOException {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            outputStream.write((byte) s.charAt(i));
        }
    }

}
