/*
 * Identifies an image through two chained HTTP calls: recognizeImage first asks for an OAuth
 * access token, and only from that token's success path sends the classification request, so the
 * second call never runs without a token. Both requests are bound to the given lifecycle owner.
 * Every outcome reaches the caller's ClassifyCallback as either the raw response string or an
 * error message. Each forwarding step checks the callback for null, so passing null simply
 * discards the result.
 */
package com.syderex.animal.plant.baidu;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import k.f.i.r;
import k.f.i.t;

import org.json.JSONObject;

public class BaiduImageClassifier {

    /**
     * The image string goes unchanged into the "image" value of the classification request. The
     * caller's callback gets either the classification response body or an error text from
     * whichever step failed.
     */
    public static void recognizeImage(LifecycleOwner owner,final String image,final ClassifyCallback callback) {
        // This inner ClassifyCallback carries the access token, not a JSON result, in its
        // onSuccess argument.
        requestAccessToken(owner,"", "", new ClassifyCallback() {
            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(String accessToken) {
                // Nesting the classify call inside the token success path is what enforces the
                // token-then-classify order.
                sendClassifyRequest(owner,new ClassifyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }, accessToken, image);
            }
        });
    }

    /**
     * Uses the client_credentials grant with the given key pair. Only the access_token field of
     * the JSON reply is handed on.
     */
    private static void requestAccessToken(LifecycleOwner owner,String apiKey, String secretKey, final ClassifyCallback callback) {
        r.n(
                        "https://aip.baidubce.com/oauth/2.0/token")
                .v("grant_type", "client_credentials")
                .v("client_id", apiKey)
                .v("client_secret", secretKey)
                .g().g(RxLife.c(owner)).subscribe(new g.a.a.g.a<String>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void e(String value) {
                        // If the reply is not JSON or has no access_token field, getString throws.
                        // That case becomes the "accessToken is null" error rather than a success
                        // with no token.
                        try {
                            String accessToken = new JSONObject(value).getString("access_token");
                            if (callback != null) {
                                callback.onSuccess(accessToken);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError("accessToken is null");
                            }
                        }
                    }

                    // Request failures are reported with a fixed message; the Throwable itself is
                    // only printed.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("accessToken request error");
                        }
                    }
                }
        );
    }

    /**
     * The request carries the token, the image and a baike_num of 10. The response body is passed
     * through without parsing.
     */
    private static void sendClassifyRequest(LifecycleOwner owner,final ClassifyCallback callback, String accessToken,String image) {
        try {
            t param = r.s("https://aip.baidubce.com/rest/2.0/image-classify/v2/advanced_general");

            param.v("access_token", accessToken);
            param.v("image", image);
            param.v("baike_num", 10);
            ObservableLife<String> observable = param.g().g(RxLife.c(owner));
            observable.subscribe(new g.a.a.g.a<String>() {
                        @Override
                        public void a() {

                        }

                        // The response string is forwarded unparsed, so callers must parse the
                        // JSON themselves.
                        @Override
                        public void e(String value) {
                            if (callback != null) {
                                callback.onSuccess(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or subscribing the request land here. They reach
            // the callback as onError instead of propagating out to recognizeImage.
            e.printStackTrace();
            if (callback != null) {
                callback.onError("");
            }
        }
    }

}
