// Stand-in for the rxlife library (not served here): ties a request to a LifecycleOwner.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Callable;

public final class RxLife {
    private final LifecycleOwner owner;

    private RxLife(LifecycleOwner owner) {
        this.owner = owner;
    }

    public static RxLife c(LifecycleOwner owner) {
        return new RxLife(owner);
    }

    public <T> ObservableLife<T> bind(Callable<T> call) {
        return new ObservableLife<>(call, owner);
    }
}
