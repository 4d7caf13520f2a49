package com.quariren.cszs.control;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.quariren.cszs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared image loader settings for the controls: the default display options and a listener that
 * fades an image in the first time its URL is shown.
 */
public class ImageLoaderFuns {

	/**
	 * Cached in memory and on disk; a failed or empty URL shows lit_img.
	 */
	public static DisplayImageOptions DefaultOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.lit_img)
			.showImageOnFail(R.drawable.lit_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public static ImageLoadingListener AnimateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		// URLs already shown once; later displays of the same URL appear without the fade.
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
