/*
 * Serializable event carrying one pass-through message string in a public mutable field.
 */
package com.jalmetor.facekey.meizupush.events;

import java.io.Serializable;

//透传消息

public class ThroughMessageEvent implements Serializable {

    public String message;

    public ThroughMessageEvent(String message) {
        this.message = message;
    }
}
