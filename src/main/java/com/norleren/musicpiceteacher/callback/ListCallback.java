/*
 * Delivers a list of items or an error code with a message, with no finish hook.
 */
package com.norleren.musicpiceteacher.callback;

import java.util.List;

public interface ListCallback<T> {
    public void onSuccess(List<T> items);

    public void onError(int errorCode, String errorMessage);
}
