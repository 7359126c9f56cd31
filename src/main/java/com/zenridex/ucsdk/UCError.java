package com.zenridex.ucsdk;

/**
 * An SDK call refused its arguments.
 */
public class UCError extends Exception {
    public UCError(String message) {
        super(message);
    }
}
