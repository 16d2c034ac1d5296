/*
 * Image loading backed by Universal Image Loader. The constructor sets up the process-wide
 * ImageLoader singleton once with fixed cache and threading settings. load then builds display
 * options from a BmRequest and hands the URL and target ImageView to that singleton. cleanCache
 * empties both of the singleton's caches, so it affects every user of ImageLoader, not just this
 * object.
 */
package com.obtalio.lib.birdman.bird;

import android.content.Context;

import com.obtalio.lib.birdman.BmCallback;
import com.obtalio.lib.birdman.BmRequest;
import com.obtalio.lib.birdman.IBird;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class UILBird implements IBird {

    /**
     * Used only to build the loader configuration during construction.
     */
    private Context mContext;

    public UILBird(Context context){
        mContext = context;
        init();
    }

    private void init() {

        // Settings: thread priority NORM_PRIORITY - 2 = 3; one cached size per image in memory; a
        // 2 MiB LRU memory cache (2 * 1024 * 1024 = 2,097,152 bytes); a 128 MiB disk cache with
        // MD5-hashed file names; and LIFO order, so the most recently queued image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(128 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    @Override
    public void load(BmRequest bmRequest, BmCallback bmCallback) {
        // Shows placeholderRes while loading and errorRes when the URL is empty. Results are
        // cached in memory and on disk and fade in over 128 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(bmRequest.placeholderRes)
                .showImageForEmptyUri(bmRequest.errorRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(128))
                .build();
        // Loading is asynchronous; displayImage returns at once and the image is set on the
        // ImageView later.
        ImageLoader.getInstance().displayImage(bmRequest.url, bmRequest.imageView, options);
    }

    @Override
    public void cancel(BmRequest request) {
    }

    @Override
    public void cancelAll(Object tag) {
    }

    @Override
    public void cleanCache() {
        // Disk is cleared before memory; both act on the shared singleton.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }
}
