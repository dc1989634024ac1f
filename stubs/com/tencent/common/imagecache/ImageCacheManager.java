// Stand-in for the browser's image cache: this stand-in caches no images, so clearing or removing has nothing to drop.
package com.tencent.common.imagecache;

import java.util.ArrayList;

public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public void clearMemoryCache() {
    }

    public void remove(ArrayList<String> urls, boolean fromDisk) {
    }
}
