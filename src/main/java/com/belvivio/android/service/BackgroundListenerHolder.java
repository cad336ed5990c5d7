/*
 * Pairs a PMBackgroundListener with its own ReentrantLock so callers can read or swap the listener
 * while holding that lock; the holder itself never acquires the lock.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMBackgroundListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds a PMBackgroundListener and a ReentrantLock.
 */
final class BackgroundListenerHolder
{

    private PMBackgroundListener backgroundListener;

    private ReentrantLock lock;

    public BackgroundListenerHolder(PMBackgroundListener backgroundListener)
    {
        super();
        // The lock is created once per holder and has no setter, so it is never null, while the
        // listener may be.
        this.lock = new ReentrantLock();
        this.backgroundListener = backgroundListener;
    }

    public final PMBackgroundListener getBackgroundListener()
    {
        return backgroundListener;
    }

    public final void setBackgroundListener(PMBackgroundListener backgroundListener)
    {
        this.backgroundListener = backgroundListener;
    }

    public final ReentrantLock getLock()
    {
        return lock;
    }
}
