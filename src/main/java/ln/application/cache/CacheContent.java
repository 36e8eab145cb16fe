/*
 * Smallest cache contract: how many entries are held, and emptying them.
 */
package ln.application.cache;

public interface CacheContent {

    int size();

    void clear();

}
