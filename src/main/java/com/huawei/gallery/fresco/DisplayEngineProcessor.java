/*
 * A Fresco postprocessor that hands each target and source bitmap pair to the display engine's
 * micro-thumbnail processing for the media item given at construction.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class DisplayEngineProcessor extends BasePostprocessor {
	private static final String TAG = "DisplayEngineProcessor";
	private MediaItem mMediaItem;

	public DisplayEngineProcessor(MediaItem mediaItem) {
		mMediaItem = mediaItem;
	}

	@Override
	public void process(Bitmap tarBitmap, Bitmap srcBitmap) {
		DisplayEngineProcessorUtils.processMicro(tarBitmap, srcBitmap,
				mMediaItem);
	}
}
