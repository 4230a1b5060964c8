/*
 * Cache of values created on demand and passed to the disposer when dropped. It keeps them in an
 * access-ordered LinkedHashMap and evicts the least recently fetched entry once size exceeds
 * capacity. Whenever getOrCreate or switchScope is given a scope object that is not the same
 * instance as the last one, every entry is disposed, so the contents belong to one scope at a
 * time. All public operations are synchronized on the cache.
 */
package fun.quasaza.ui.clickgui.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class ScopedLruCache<K, V> {
    private final int capacity;
    private final Consumer<V> disposer;
    /**
     * Access order (third argument true) makes get move an entry to the end, so iteration starts
     * at the least recently used entry.
     */
    private final LinkedHashMap<K, V> values = new LinkedHashMap<>(16, 0.75f, true);
    private Object scope;
    /**
     * Separates "no scope yet" from a null scope, so the first call always adopts its scope.
     */
    private boolean scopeSet;

    ScopedLruCache(int capacity, Consumer<V> disposer) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.capacity = capacity;
        this.disposer = disposer;
    }

    /**
     * A hit refreshes the entry's recency. A null from creator is returned without being stored,
     * so the next call tries again. Example with capacity 2: create A and B, fetch A, create C,
     * and B is disposed.
     */
    synchronized V getOrCreate(Object currentScope, K key, Supplier<V> creator) {
        switchScope(currentScope);
        V cached = values.get(key);
        if (cached != null) {
            return cached;
        }
        V created = creator.get();
        if (created == null) {
            return null;
        }
        values.put(key, created);
        trimToCapacity();
        return created;
    }

    synchronized void switchScope(Object currentScope) {
        // Identity comparison: an equal but different scope object still empties the cache.
        if (scopeSet && scope == currentScope) {
            return;
        }
        disposeAll();
        scope = currentScope;
        scopeSet = true;
    }

    /**
     * Disposes everything and forgets the scope, so the next call adopts whatever scope it is
     * given.
     */
    synchronized void clear() {
        disposeAll();
        scope = null;
        scopeSet = false;
    }

    synchronized int size() {
        return values.size();
    }

    private void trimToCapacity() {
        while (values.size() > capacity) {
            // The entry is removed before disposal, so a disposer that throws leaves it already
            // out of the map.
            Map.Entry<K, V> eldest = values.entrySet().iterator().next();
            V value = eldest.getValue();
            values.remove(eldest.getKey());
            disposer.accept(value);
        }
    }

    private void disposeAll() {
        // The map is emptied before any disposer runs, so the cache holds no stale values even if
        // disposal throws. Every value is still disposed; the first failure is rethrown with later
        // ones attached as suppressed.
        ArrayList<V> stale = new ArrayList<>(values.values());
        values.clear();
        RuntimeException failure = null;
        for (V value : stale) {
            try {
                disposer.accept(value);
            } catch (RuntimeException exception) {
                if (failure == null) {
                    failure = exception;
                } else {
                    failure.addSuppressed(exception);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
