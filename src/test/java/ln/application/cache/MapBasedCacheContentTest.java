/*
 * Checks MapBasedCacheContent for every Type: storing, reading, counting and removing one entry.
 * It also checks that toPersistent() gives a snapshot that later puts and clear() leave alone.
 * Finally, CONCURRENT alone rejects a null key, while DEFAULT and WEAK store it and return its
 * value.
 */
package ln.application.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MapBasedCacheContentTest {

    @Test
    void eachTypeStoresReturnsAndRemoves() {
        for (MapBasedCacheContent.Type type : MapBasedCacheContent.Type.values()) {
            MapBasedCacheContent<String, String> cache = new MapBasedCacheContent<>(type);
            cache.put("key", "value");
            // type.name() as the message names the Type whose assertion failed inside the loop.
            assertEquals("value", cache.get("key"), type.name());
            assertEquals(1, cache.size(), type.name());
            assertEquals("value", cache.remove("key"), type.name());
            // After remove, get gives null rather than the old value.
            assertNull(cache.get("key"), type.name());
        }
    }

    @Test
    void toPersistentIsASnapshot() {
        MapBasedCacheContent<String, String> cache = new MapBasedCacheContent<>(MapBasedCacheContent.Type.WEAK);
        cache.put("key", "value");
        Map<String, String> snapshot = cache.toPersistent();
        // Neither this put nor the clear below reaches the snapshot taken before them.
        cache.put("other", "value");
        cache.clear();
        assertEquals(Map.of("key", "value"), snapshot);
    }

    @Test
    void onlyConcurrentRefusesANullKey() {
        assertThrows(NullPointerException.class, () -> new MapBasedCacheContent<String, String>(MapBasedCacheContent.Type.CONCURRENT).put(null, "value"));
        for (MapBasedCacheContent.Type type : new MapBasedCacheContent.Type[]{MapBasedCacheContent.Type.DEFAULT, MapBasedCacheContent.Type.WEAK}) {
            MapBasedCacheContent<String, String> cache = new MapBasedCacheContent<>(type);
            cache.put(null, "value");
            assertEquals("value", cache.get(null), type.name());
        }
    }

}
