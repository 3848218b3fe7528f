/*
 * Callback run with no arguments and no result.
 */
package com.sydetro.app.presentation.callback;

public interface VoidCallback {
    public void execute();
}
