/*
 * A bounded cache of resources that sizes entries by their own size, shrinks in response to trim
 * levels and reports each removed value to an optional listener.
 */
package unnamed;

public class TrimmingCache extends BoundedCache implements ResourceCache {
    public ResourceCache.RemovalListener listener;

    public TrimmingCache(long size) {
        super(size);
    }

    @Override
    public void trimMemory(int level) {
        // A level of 40 or more empties the cache. Levels 20 to 39, or exactly 15, trim to half
        // the maximum; with a maximum of 100 that means 50. Any other level, such as 10, changes
        // nothing.
        if (level >= 40) {
            clearAll();
        } else if (level >= 20 || level == 15) {
            trimToSize(getMaxSize() / 2);
        }
    }

    @Override
    public Resource put(CacheKey key, Resource value) {
        return (Resource) super.putEntry(key, value);
    }

    @Override
    public Resource remove(CacheKey key) {
        return (Resource) super.removeEntry(key);
    }

    @Override
    public void setListener(ResourceCache.RemovalListener listener) {
        this.listener = listener;
    }

    @Override
    public int sizeOf(Object value) {
        return sizeOfValue((Resource) value);
    }

    @Override
    public void entryRemoved(Object key, Object value) {
        notifyListener((CacheKey) key, (Resource) value);
    }

    public int sizeOfValue(Resource value) {
        // A null value falls back to the base class's size rule.
        if (value == null) {
            return super.sizeOf(null);
        }
        return value.getSize();
    }

    public void notifyListener(CacheKey key, Resource value) {
        ResourceCache.RemovalListener listener = this.listener;
        // Nothing is reported when no listener is set or the removed value is null.
        if (listener != null && value != null) {
            listener.onRemoved(value);
        }
    }
}
