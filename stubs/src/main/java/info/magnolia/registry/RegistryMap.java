/* Stand-in for the host CMS API (not the real host): a thread-safe map of registered values keyed by a key taken from the value. */
package info.magnolia.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class RegistryMap<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();

    protected abstract K keyFromValue(V value);

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V getRequired(K key) throws RegistrationException {
        V value = map.get(key);
        if (value == null) {
            throw new RegistrationException("Entry for [" + key + "] not found in registry");
        }
        return value;
    }

    /** Removes the keys, then puts the values, in one step; returns the keys of the values put. */
    public synchronized Set<K> removeAndPutAll(Collection<K> toRemove, Collection<V> toPut) {
        map.keySet().removeAll(toRemove);
        Set<K> keys = new LinkedHashSet<>();
        for (V value : toPut) {
            keys.add(keyFromValue(value));
            map.put(keyFromValue(value), value);
        }
        return keys;
    }

    public synchronized Collection<V> values() {
        return new ArrayList<>(map.values());
    }
}
