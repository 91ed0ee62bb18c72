package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    /**
     * Wraps another Pool so every object leaving it is marked as out of the pool and every object
     * entering it is marked and reset first.
     */
    private static final class ManagedPool<T> implements Pool<T> {

        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ManagedPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {

            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Marks the object as pooled, resets it and hands it back to the wrapped pool.
        @Override
        public boolean release(T t) {

            // The mark and the reset happen before the wrapped release runs, so they stay applied even
            // when that call returns false.
            if (t instanceof Poolable) {
                ((Poolable) t).poolState().setInPool(true);
            }

            resetter.reset(t);
            return pool.release(t);
        }

        // Takes an object from the wrapped pool, creating a new one when the pool is empty.
        @Override
        public T acquire() {

            T result = pool.acquire();
            // A null from the wrapped pool counts as empty, and the factory supplies a fresh
            // object.
            if (result == null) {

                result = factory.create();
                // Level 2 is Log.VERBOSE; the check skips building the message when verbose
                // logging is off.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            // This applies to reused and newly created objects alike.
            if (result instanceof Poolable) {
                ((Poolable) result).poolState().setInPool(false);
            }

            return result;
        }
    }

    private static <T> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {

        return new ManagedPool<>(pool, factory, resetter);
    }

    /**
     * Poolable types get the no-op resetter, so on release only their in-pool mark changes.
     */
    private static <T extends Poolable> Pool<T> createPool(Pool<T> pool, Factory<T> factory) {

        return wrapPool(pool, factory, FactoryPools.<T>noOpResetter());
    }

    /**
     * The cast holds for any T because the shared resetter never reads its argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {

        return (Resetter<T>) NO_OP_RESETTER;
    }

    public static <T extends Poolable> Pool<T> createFixedPool(int maxPoolSize, Factory<T> factory) {

        Pool<T> pool = new SynchronizedPool<>(maxPoolSize);
        return createPool(pool, factory);
    }

    public static <T> Pool<List<T>> createDefaultListPool() {

        final int DEFAULT_POOL_SIZE = 20;
        return createListPool(DEFAULT_POOL_SIZE);
    }

    public static <T> Pool<List<T>> createListPool(int maxPoolSize) {

        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };

        // Released lists are cleared and new ones start empty, so acquire hands out empty lists.
        // ArrayList is not Poolable, so no mark is set.
        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> list) {
                list.clear();
            }
        };

        Pool<List<T>> pool = new SynchronizedPool<>(maxPoolSize);
        return wrapPool(pool, factory, resetter);
    }

    public interface Poolable {

        PoolState poolState();
    }

    public interface Factory<T> {

        T create();
    }

    public interface Resetter<T> {

        void reset(T t);
    }

    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object o) {

            // no-op
        }
    };
}
