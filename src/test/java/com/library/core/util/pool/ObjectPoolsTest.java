/*
 * Tests two pools from ObjectPools. One is a list pool that hands released lists back empty; the
 * other is a synchronized pool built from a factory whose items carry a ReleaseGuard. The guard
 * must throw "Already released" once an item has been released, even if the pool dropped it, and
 * accept it again when the pool hands it out.
 */
package com.library.core.util.pool;

import android.support.v4.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ObjectPoolsTest {

    /**
     * Smallest Poolable: its only state is its guard, so the test observes exactly what the pool
     * does to that guard.
     */
    static class Item implements ObjectPools.Poolable {
        final ReleaseGuard guard = ReleaseGuard.create();

        @Override
        public ReleaseGuard getGuard() {
            return guard;
        }
    }

    @Test
    public void listPoolHandsBackReleasedListsEmpty() {
        Pools.Pool<List<String>> pool = ObjectPools.createListPool(1);
        List<String> list = pool.acquire();
        list.add("a");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        // With capacity 1 and the one stored list taken, acquire has to make a new list.
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void guardRejectsUseAfterReleaseUntilAcquiredAgain() {
        Pools.Pool<Item> pool = ObjectPools.createSynchronizedPool(1, new ObjectPools.Factory<Item>() {
            @Override
            public Item create() {
                return new Item();
            }
        });
        Item item = pool.acquire();
        item.getGuard().checkNotReleased();
        // The pool is empty after the first acquire, so the factory creates a second item.
        Item extra = pool.acquire();
        assertTrue(pool.release(item));
        // Capacity 1 is already used by item, so release returns false. The next check shows
        // extra's guard is still marked released.
        assertFalse(pool.release(extra));
        try {
            extra.getGuard().checkNotReleased();
            fail("a dropped item stays released");
        } catch (IllegalStateException expected) {
            assertEquals("Already released", expected.getMessage());
        }
        Item reused = pool.acquire();
        assertSame(item, reused);
        reused.getGuard().checkNotReleased();
    }
}
