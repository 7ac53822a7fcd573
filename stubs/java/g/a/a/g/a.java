// Stand-in for the observer the app's requests report to (its library is not served here):
// e gets the value, onError the failure, a the completion.
package g.a.a.g;

public abstract class a<T> {
    public abstract void e(T value);

    public abstract void onError(Throwable t);

    public abstract void a();
}
