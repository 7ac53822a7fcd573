// Stand-in for the RxHttp library, which is not served here: the app's requests go through it.
// n builds a GET request, s a POST form; both run over the OkHttp client given to init (see t).
package k.f.i;

import okhttp3.OkHttpClient;

public class r {
    static OkHttpClient client;

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static t n(String url) {
        return new t(false, url);
    }

    public static t s(String url) {
        return new t(true, url);
    }
}
