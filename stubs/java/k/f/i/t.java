// Stand-in for RxHttp's request builder (not served here). Relative paths resolve against
// ApiConfig.baseUrl. The system property api.host (e.g. http://127.0.0.1:8765), when set, takes the
// place of every request's scheme, host and port, so requests reach a server on this machine.
package k.f.i;

import com.google.gson.Gson;
import com.syderex.animal.plant.entity.ApiConfig;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public final class t {
    private final boolean post;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    t(boolean post, String url) {
        this.post = post;
        this.url = url;
    }

    public t v(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    /** The response body as a String. */
    public ObservableCall<String> g() {
        return new ObservableCall<>(this::execute);
    }

    /** The response body parsed with Gson. */
    public <T> ObservableCall<T> b(Class<T> type) {
        return new ObservableCall<>(() -> new Gson().fromJson(execute(), type));
    }

    private String execute() throws IOException {
        HttpUrl.Builder target = resolve().newBuilder();
        Request.Builder request = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            params.forEach(form::add);
            request.post(form.build());
        } else {
            params.forEach(target::addQueryParameter);
        }
        try (Response response = r.client.newCall(request.url(target.build()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.request().url());
            }
            return response.body().string();
        }
    }

    private HttpUrl resolve() {
        HttpUrl full = HttpUrl.get(ApiConfig.baseUrl).resolve(url);
        String host = System.getProperty("api.host");
        if (host == null || host.isEmpty()) {
            return full;
        }
        HttpUrl local = HttpUrl.get(host);
        return full.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
    }
}
