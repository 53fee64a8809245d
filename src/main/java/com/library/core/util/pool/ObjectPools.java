/*
 * Builds Pools.Pool objects wrapped in PoolWrapper, so acquire falls back to a factory when the
 * inner pool is empty and release runs a resetter before handing the object back. Objects that
 * implement Poolable have their ReleaseGuard cleared on acquire and set on release, so code
 * holding one can call checkNotReleased to catch use after release. List pools clear each list on
 * release; the other pools use a shared resetter that does nothing.
 */
package com.library.core.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPools {

    public static <T extends Poolable> Pools.Pool<T> createPool(
            int size, final Factory<T> factory) {
        // SimplePool does no locking, so this pool fits single-threaded use;
        // createSynchronizedPool wraps a SynchronizedPool instead.
        return wrapPool(new Pools.SimplePool<T>(size), factory);
    }

    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
            int size, Factory<T> factory) {
        return wrapPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> createListPool() {
        // A capacity of 20 bounds how many idle lists are kept; acquiring more still works,
        // because the factory makes new lists.
        return createListPool(20);
    }

    public static <T> Pools.Pool<List<T>> createListPool(
            int size) {
        return wrapPool(
                new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return newList();
                    }

                    public List<T> newList() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> list) {
                        // Cleared on release, so an acquired list always starts empty.
                        list.clear();
                    }
                }
        );
    }

    private static <T extends Poolable> Pools.Pool<T> wrapPool(
            Pools.Pool<T> pool, Factory<T> factory) {
        return wrapPool(pool, factory, ObjectPools.<T>defaultResetter());
    }

    private static <T> Pools.Pool<T> wrapPool(
            Pools.Pool<T> pool,
            Factory<T> factory,
            Resetter<T> resetter) {
        return new PoolWrapper<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> defaultResetter() {
        // The unchecked cast is harmless because the no-op resetter never looks at its argument.
        return (Resetter<T>) NOOP_RESETTER;
    }

    private static final Resetter<Object> NOOP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Poolable {
        ReleaseGuard getGuard();
    }

    private static final class PoolWrapper<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        PoolWrapper(
                Pools.Pool<T> pool,
                Factory<T> factory,
                Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The inner pool returns null when empty, and the factory then makes a new object, so
            // the wrapper only returns null if the factory does.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Clearing the released flag marks a reused object as live again after its last
            // release.
            if (result instanceof Poolable) {
                ((Poolable) result).getGuard().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getGuard().setReleased(true);
            }
            // The guard is set and the object reset before the inner pool decides to keep it. When
            // the pool is full, release returns false and the reset object is simply not kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * Log tag used for the verbose message when the factory creates a new object.
     */
    private static final String TAG = "FactoryPools";
}
