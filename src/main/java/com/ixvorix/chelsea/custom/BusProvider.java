/*
 * Provides a single shared Otto bus for the whole process through getInstance.
 */
package com.ixvorix.chelsea.custom;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    // Delivers every event on the main thread, whatever thread posts it
    private static class MainThreadBus extends Bus {

        MainThreadBus() {
            // ThreadEnforcer.ANY turns off Otto's own thread check, so posts from background
            // threads reach the override below instead of throwing.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // From another thread, post returns at once and subscribers run later on the main
                // thread; on the main thread they run before post returns.
                new Handler(Looper.getMainLooper()).post(() -> MainThreadBus.super.post(event));
            }
        }
    }
}
