// Stand-in for rxlife's ObservableLife (not served here): runs the request off the main thread and
// delivers its result on the main thread, and nothing once the owner is destroyed.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Callable;

import g.a.a.g.a;

public final class ObservableLife<T> {
    private final Callable<T> call;
    private final LifecycleOwner owner;

    ObservableLife(Callable<T> call, LifecycleOwner owner) {
        this.call = call;
        this.owner = owner;
    }

    public void subscribe(a<T> observer) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T value = call.call();
                main.post(() -> {
                    if (alive()) {
                        observer.e(value);
                        observer.a();
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (alive()) {
                        observer.onError(e);
                    }
                });
            }
        }).start();
    }

    private boolean alive() {
        return owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
