/*
 * Signals that a call whose reply carries no needed data has succeeded.
 */
package com.sydetro.app.callback;

public interface CompletionListener {
    void onComplete();
}
