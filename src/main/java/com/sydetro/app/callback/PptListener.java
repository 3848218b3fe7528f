/*
 * Receives the PPT record returned by a lookup by id.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResPPT;

public interface PptListener {
    void onPpt(ResPPT ppt);
}
