/*
 * Async result callback: a success value, or an error code with a message, then finish.
 */
package com.norleren.musicpiceteacher.api;

public interface ResponseCallback<T> {
    public void onSuccess(T results);

    public void onError(int errorCode, String errorMessage);

    public void onFinish();
}
