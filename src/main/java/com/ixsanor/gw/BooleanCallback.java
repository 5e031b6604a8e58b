/*
 * Callback reporting whether a downloaded file was saved under a given path.
 */
package com.ixsanor.gw;

interface BooleanCallback {
    public void onResult(String path, Boolean saved);
}
