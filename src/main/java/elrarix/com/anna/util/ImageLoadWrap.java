/*
 * Lazily builds and returns the Universal Image Loader singleton. The first call configures it
 * with five threads, an unlimited disk cache in the app cache directory and a weak-reference
 * memory cache. Later calls ignore the context and return the same instance.
 */
package elrarix.com.anna.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoadWrap {
	private static ImageLoader imageLoader;
    
	private ImageLoadWrap() {
	}
	
	public static ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			File cacheDir = context.getCacheDir();
	        // Sizes are in bytes: 50 MB for the disk cache and 10 MB for the memory cache.
	        ImageLoaderConfiguration config =
	                new ImageLoaderConfiguration.Builder(context).threadPoolSize(5)
	                        .diskCacheSize(50 * 1024 * 1024)
	                        .diskCache(new UnlimitedDiscCache(cacheDir))
	                        .memoryCacheSize(10 * 1024 * 1024)
	                        .memoryCache(new WeakMemoryCache())
	                        .build();
	        imageLoader = ImageLoader.getInstance();
	        // init runs only on the call that first sets the field.
	        imageLoader.init(config);
		}
        return imageLoader;
	}
}
