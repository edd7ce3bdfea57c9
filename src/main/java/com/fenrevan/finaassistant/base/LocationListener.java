/*
 * Callback pair reporting whether a location lookup succeeded or failed.
 */
package com.fenrevan.finaassistant.base;

public interface LocationListener {
    void LocationFinish();

    void LocationFail();
}
