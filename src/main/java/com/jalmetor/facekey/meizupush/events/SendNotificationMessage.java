/*
 * Holds one notification message string in a public, mutable field.
 */
package com.jalmetor.facekey.meizupush.events;

public class SendNotificationMessage {

    public String message;

    public SendNotificationMessage(String message){
        this.message = message;
    }

}
