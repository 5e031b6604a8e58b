/*
 * Callback handed the URL and bytes of a finished download, or null data when there are none.
 */
package com.ixsanor.gw;

interface ByteArrayCallback {
    public void onDownloaded(String url, byte[] data);
}
