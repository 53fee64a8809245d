/*
 * Tracks whether a pooled object has been released. Only the nested ActiveGuard can extend it, and
 * create returns one. setReleased is package-private for ObjectPools, and checkNotReleased throws
 * once the flag is set.
 */
package com.library.core.util.pool;

public abstract class ReleaseGuard {
    private static class ActiveGuard extends ReleaseGuard {
        /**
         * volatile makes a release done on one thread visible to checks on other threads.
         */
        private volatile boolean released;

        ActiveGuard() {
        }

        public void checkNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }

        public void setReleased(boolean released) {
            this.released = released;
        }
    }

    public abstract void checkNotReleased();

    abstract void setReleased(boolean released);

    public static ReleaseGuard create() {
        return new ActiveGuard();
    }

    private ReleaseGuard() {
    }
}
