package com.jalmetor.facekey.main.thread;

import android.os.Handler;
import android.os.Message;

/**
 * Counts down: sends what=4 with the seconds left as text once a second, then what=5.
 */
public class TimeThread extends Thread {
    private final Handler handler;
    private final int seconds;

    public TimeThread(Handler handler, int seconds) {
        this.handler = handler;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        try {
            for (int i = seconds; i > 0; i--) {
                Message.obtain(handler, 4, String.valueOf(i)).sendToTarget();
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            return;
        }
        handler.sendEmptyMessage(5);
    }
}
