/*
 * Gathers content URIs for up to MAX_PRINT_NUM media items and submits them to the system
 * PrintManager as a single job. The inner adapter then serves that job. onLayout reports one page
 * per URI and stores the print attributes. onWrite builds a PDF from those stored attributes,
 * draws each image centred on its own page, and writes the result to the destination descriptor.
 * onLayout must therefore run before onWrite. Cancellation is checked before layout and before
 * each page.
 */
package com.huawei.gallery.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the selected images through the system print service: each image becomes one page of a
 * PDF document, scaled to fit the page. At most {@link PrintHelperFactory#MAX_PRINT_NUM} images
 * are printed.
 */
public class DocumentPrintHelper implements PrintInterface {
    private static final String TAG = "DocumentPrintHelper";
    private static final String JOB_NAME = "gallery_print";
    private final Context mContext;

    public DocumentPrintHelper(Context context) {
        mContext = context;
    }

    @Override
    public void printSelectedImage(List<MediaItem> list) {
        // With no context or no items, nothing reaches the print service.
        if (mContext == null || list == null || list.isEmpty()) {
            GalleryLog.debug(TAG, "printSelectedImage: nothing to print");
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaItem item : list) {
            // The cap is checked against collected URIs, not visited items. An item whose
            // getContentUri is empty is skipped without using up a slot.
            if (uris.size() >= PrintHelperFactory.MAX_PRINT_NUM) {
                break;
            }
            item.getContentUri().ifPresent(uris::add);
        }
        Object service = mContext.getSystemService(Context.PRINT_SERVICE);
        // The instanceof test also rejects a null service, so the cast below cannot fail.
        if (!(service instanceof PrintManager) || uris.isEmpty()) {
            GalleryLog.debug(TAG, "printSelectedImage: no print service or no image uri");
            return;
        }
        ((PrintManager) service).print(JOB_NAME, new ImagesAdapter(uris), null);
    }

    /**
     * Lays out one page per image and writes the pages as a PDF.
     */
    private class ImagesAdapter extends PrintDocumentAdapter {
        private final List<Uri> mUris;
        /**
         * Set by onLayout and read by onWrite to size the PDF pages; onWrite depends on a layout
         * having happened first.
         */
        private PrintAttributes mAttributes;

        ImagesAdapter(List<Uri> uris) {
            mUris = uris;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            mAttributes = newAttributes;
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(JOB_NAME + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                    .setPageCount(mUris.size())
                    .build();
            // The second argument tells the framework whether the layout changed. On the first
            // layout, oldAttributes is null and equals(null) is false, so it reports a change.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            PrintedPdfDocument document = new PrintedPdfDocument(mContext, mAttributes);
            try {
                // Every URI gets a page whatever range was requested, which is why completion
                // below reports ALL_PAGES.
                for (int i = 0; i < mUris.size(); i++) {
                    // Returning here still runs the finally block, so the document is closed on
                    // cancel too.
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    PrintedPdfDocument.Page page = document.startPage(i);
                    // An image that cannot be decoded leaves its page blank, so the page count
                    // still matches the layout.
                    drawImage(page.getCanvas(), mUris.get(i));
                    document.finishPage(page);
                }
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    document.writeTo(out);
                }
                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
            } catch (IOException e) {
                GalleryLog.error(TAG, "onWrite failed: " + e.getMessage());
                callback.onWriteFailed(e.getMessage());
            } finally {
                document.close();
            }
        }

        private void drawImage(Canvas canvas, Uri uri) throws IOException {
            Bitmap bitmap;
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                // A null stream from the resolver is treated like an undecodable image.
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                GalleryLog.warning(TAG, "can not decode image for print");
                return;
            }
            // The smaller ratio keeps the whole image on the page. For a 600x800 canvas and a
            // 1200x900 bitmap, the ratios are 0.5 and 0.889, so scale is 0.5 and the image is
            // drawn 600x450 at left 0, top 175.
            float scale = Math.min((float) canvas.getWidth() / bitmap.getWidth(),
                    (float) canvas.getHeight() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            float left = (canvas.getWidth() - width) / 2.0f;
            float top = (canvas.getHeight() - height) / 2.0f;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), null);
            // The bitmap is freed right after drawing, since each page decodes a fresh one.
            bitmap.recycle();
        }
    }
}
