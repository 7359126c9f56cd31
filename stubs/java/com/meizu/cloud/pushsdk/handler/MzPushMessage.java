// Stands in for Meizu's MzPushMessage: the text of a pushed notification.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private final String content;

    public MzPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
