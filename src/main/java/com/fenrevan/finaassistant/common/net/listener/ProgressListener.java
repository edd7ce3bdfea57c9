/*
 * Callback reporting transfer progress as an amount out of total.
 */
package com.fenrevan.finaassistant.common.net.listener;

public interface ProgressListener {
    void onProgress(long progress, long total);
}
