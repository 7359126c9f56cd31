/*
 * A single-method contract for stopping an operation; SoapTask implements it.
 */
package com.zenridex.ucsdk;

public interface Cancelable {
    void cancel();
}
