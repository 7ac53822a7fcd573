/*
 * Carries either a success string or an error message back from an asynchronous request.
 */
package com.syderex.animal.plant.baidu;

public interface ClassifyCallback {
    void onSuccess(String json);

    void onError(String error);
}
