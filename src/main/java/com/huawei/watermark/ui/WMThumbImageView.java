/*
 * Shows a watermark thumbnail that is decoded off the UI thread. Setting a path and name starts a
 * background task, and that task posts the decoded bitmap to the view. While a load is pending,
 * isRecycled reports false. Afterwards it reports whether the shown bitmap is missing or recycled.
 */
package com.huawei.watermark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.huawei.watermark.wmutil.WMFileUtil;
import com.huawei.watermark.wmutil.WMStringUtil;

public class WMThumbImageView extends ImageView {
    private String wmImagePath;
    private String wmImageName;
    private LoadThumbnailTask loadThumbnailTask;

    public WMThumbImageView(Context context) {
        super(context);
    }

    public void setWMImagePath(String wmImagePath,String wmImageName){
        this.wmImagePath = wmImagePath;
        this.wmImageName = wmImageName;
        // Every call starts a new task. An earlier task still applies its bitmap when it finishes,
        // but only the latest task clears the field.
        loadThumbnailTask = new LoadThumbnailTask();
        loadThumbnailTask.execute(new Void[0]);
    }

    public boolean isRecycled(){
        // A pending load counts as not recycled.
        if(loadThumbnailTask != null){
            return false;
        }

        Drawable drawable = getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if(bitmap == null){
                return true;
            }
            else{
                return bitmap.isRecycled();
            }
        }

        // No drawable, or a drawable that is not a bitmap, counts as recycled.
        return true;
    }

    private class LoadThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            // An empty path or name gives a null bitmap, which clears the image.
            if(WMStringUtil.isEmptyString(wmImagePath) || WMStringUtil.isEmptyString(wmImageName)){
                return null;
            }

            Bitmap bitmap = WMFileUtil.decodeWMThumbBitmap(getContext(),wmImagePath,wmImageName);
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(bitmap);
                    // The field is cleared only when this task is still the latest, so a newer
                    // pending load keeps isRecycled false.
                    if(loadThumbnailTask == LoadThumbnailTask.this){
                        loadThumbnailTask = null;
                    }
                }
            });

        }
    }

}
