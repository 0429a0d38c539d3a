/*
 * Callback with a single method that receives one int event.
 */
package com.dalteza.fusionapplication.common;

public interface IntEventListener {
    void onEvent(int intEvent);
}
