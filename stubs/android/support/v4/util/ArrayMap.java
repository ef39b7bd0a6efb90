// Stand-in for android.support.v4.util.ArrayMap (support-v4): a java.util.Map kept in the framework's
// android.util.ArrayMap (final, so held rather than extended), which does the work.
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.Set;

public class ArrayMap<K, V> extends AbstractMap<K, V> {

    private final android.util.ArrayMap<K, V> mMap;

    public ArrayMap() {
        mMap = new android.util.ArrayMap<>();
    }

    public ArrayMap(int capacity) {
        mMap = new android.util.ArrayMap<>(capacity);
    }

    @Override
    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    @Override
    public V get(Object key) {
        return mMap.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        return mMap.remove(key);
    }

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }
}
