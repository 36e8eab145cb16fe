/*
 * Cache content backed by one map whose kind is picked at construction; every operation forwards
 * directly to that map.
 */
package ln.application.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MapBasedCacheContent<K, V> implements CacheContent {

    public static enum Type {
        DEFAULT,
        WEAK,
        CONCURRENT
    }

    private final Map<K, V> content;


    /**
     * WEAK drops an entry once its key is no longer strongly reachable; CONCURRENT rejects null
     * keys and values; DEFAULT is unsynchronized.
     */
    public MapBasedCacheContent(Type type) {
        switch(type) {
            case DEFAULT:
                content = new HashMap<>();
                break;
            case WEAK:
                content = new WeakHashMap<>();
                break;
            case CONCURRENT:
                content = new ConcurrentHashMap<>();
                break;
            default:
                throw new IllegalArgumentException("Not a valid map type!");
        }
    }


    @Override
    public int size() {
        return content.size();
    }

    @Override
    public void clear() {
        content.clear();
    }



    public V get(K key) {
        return content.get(key);
    }

    public void put(K key, V value) {
        content.put(key, value);
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        content.putAll(map);
    }

    public V remove(K key) {
        return content.remove(key);
    }

    /**
     * Live view: later changes to the cache show through it.
     */
    public Set<K> keySet() {
        return content.keySet();
    }


    /**
     * Copies into a plain HashMap, so the result holds strong references and no longer follows the
     * cache.
     */
    public Map<K, V> toPersistent() {
        return new HashMap<>(content);
    }

}
