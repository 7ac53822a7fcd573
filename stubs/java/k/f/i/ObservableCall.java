// Stand-in for the observable RxHttp hands back (not served here): a request not yet run.
package k.f.i;

import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import java.util.concurrent.Callable;

public final class ObservableCall<T> {
    private final Callable<T> call;

    ObservableCall(Callable<T> call) {
        this.call = call;
    }

    /** Binds the request to the owner's lifecycle. */
    public ObservableLife<T> g(RxLife life) {
        return life.bind(call);
    }
}
