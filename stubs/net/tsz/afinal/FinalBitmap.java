// Stand-in for afinal's FinalBitmap (no registry serves afinal): only what this app calls.
package net.tsz.afinal;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images into views through universal-image-loader, initialising it with its default
 * configuration if nobody has yet. A memory cache size above 0 and a disk cache path turn on
 * memory and disk caching for this loader's images; the thread count, cache size and cache
 * directory themselves stay those of the shared ImageLoader. A configured Displayer takes over
 * showing the image and the failure.
 */
public class FinalBitmap {

	private final Context context;
	private int loadingImage;
	private boolean memoryCache;
	private boolean diskCache;
	private Displayer displayer;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configBitmapLoadThreadSize(int size) {
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configMemoryCacheSize(int size) {
		memoryCache = size > 0;
	}

	public void configDiskCachePath(String path) {
		diskCache = path != null;
	}

	public void configDisplayer(Displayer displayer) {
		this.displayer = displayer;
	}

	public void display(ImageView imageView, String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.cacheInMemory(memoryCache)
				.cacheOnDisk(diskCache);
		SimpleImageLoadingListener listener = null;
		if (displayer != null) {
			final Displayer d = displayer;
			final BitmapDisplayConfig config = new BitmapDisplayConfig();
			options.displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					d.loadCompletedisplay(imageAware.getWrappedView(), bitmap, config);
				}
			});
			listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					d.loadFailDisplay(view, null);
				}
			};
		}
		loader.displayImage(uri, imageView, options.build(), listener);
	}
}
