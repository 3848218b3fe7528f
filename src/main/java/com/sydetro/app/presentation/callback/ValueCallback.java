/*
 * Callback that receives one value of type T.
 */
package com.sydetro.app.presentation.callback;

public interface ValueCallback<T> {
    public void accept(T value);
}
