/*
 * Glide memory cache whose put catches an IllegalStateException from the base LruResourceCache,
 * logs it together with the key and item, and returns null instead of letting the exception
 * propagate.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

public class SafeLruResourceCache extends LruResourceCache {
    public SafeLruResourceCache(long size) {
        super(size);
    }

    @Override
    public synchronized Resource<?> put(Key key, Resource<?> item) {
        Resource<?> cacheResource = null;
        // When put fails, the item is not cached, and null is returned, which callers see the same
        // way as having no previous entry.
        try {
            cacheResource = (Resource<?>) super.put(key, item);
        } catch (IllegalStateException e) {
            LoggerEx.e("VSLruResourceCache", "put error, cacheKey: " + key + " ,item: " + item, e);
        }
        return cacheResource;
    }
}
