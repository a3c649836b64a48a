/*
 * Renders a text string as a square QR code bitmap with ZXing. makeBarCode takes its side length
 * from getQrCodeSize, has QRCodeWriter encode the content with error correction level H, UTF-8 and
 * a one-module margin, then copies the bit matrix into an ARGB pixel array for
 * Bitmap.createBitmap.
 */
package com.huawei.gallery.barcode;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class BarcodeDecoder {
    private static final int BASE_CODE_SIZE = 21;
    private static final int BASE_CODE_VERSION = 1;
    private static final String CHARSET = "utf-8";
    private static final int CODE_MARGIN = 1;
    private static final int CODE_SIZE_STEP = 4;
    private static final int S_QR_CODE_VERSION = 40;
    private static final String TAG = LogTags.getAppTag(BarcodeDecoder.class.getSimpleName());

    private BarcodeDecoder() {
    }

    /**
     * Null content, or any exception during encoding or bitmap creation, gives an empty Optional;
     * exceptions are only logged.
     */
    public static Optional<Bitmap> makeBarCode(String content) {
        if (content == null) {
            return Optional.empty();
        }
        try {
            // Version 40 gives (40 - 1) * 4 + 21 = 177, so the writer is asked for a 177 by 177
            // matrix and the pixel array holds 31329 entries.
            int qrCodeSize = getQrCodeSize(40);
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, CHARSET);
            hints.put(EncodeHintType.MARGIN, CODE_MARGIN);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrCodeSize,
                    qrCodeSize, hints);
            int[] pixels = new int[(qrCodeSize * qrCodeSize)];
            int row = 0;
            // Set modules become opaque black pixels, the rest opaque white.
            for (row = 0; row < qrCodeSize; row += CODE_MARGIN) {
                // Pixels are laid out row by row, so row 2, column 5 lands at index 2 * 177 + 5 =
                // 359, the order createBitmap expects with a stride equal to the width.
                int offset = row * qrCodeSize;
                int col = 0;
                while (col < qrCodeSize) {
                    pixels[offset + col] = bitMatrix.get(col, row) ? -16777216 : -1;
                    col += CODE_MARGIN;
                }
            }
            if (bitMatrix == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(Bitmap.createBitmap(pixels, qrCodeSize, qrCodeSize, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            GalleryLog.warning(TAG, "create qbarcode WriterException.");
        } catch (Exception e2) {
            GalleryLog.warning(TAG, "create qbarcode Exception.");
        }
        return Optional.empty();
    }

    private static int getQrCodeSize(int version) {
        return ((version - 1) * 4) + BASE_CODE_SIZE;
    }
}
