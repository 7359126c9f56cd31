/*
 * Runs Runnables one at a time, in order, on a shared background HandlerThread. The thread starts
 * on demand and stops after it has been idle for ten seconds. Each startTask() returns an id that
 * removeTask() can use to drop that task while it is still queued. The manager's lock guards the
 * handler field against the quit path, which nulls it so that the next startTask() starts a fresh
 * thread.
 */
package com.zenridex.ucsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class UCTaskManager {
    private HandlerThread mThread;
    private TaskHandler mTaskHandler;
    private static final int MSG_QUIT = 1;

    public UCTaskManager() {
        beginThread();
    }

    private void beginThread() {
        mThread = new HandlerThread(getClass().getSimpleName());
        mThread.start();
        mTaskHandler = new TaskHandler(mThread.getLooper());
    }

    /**
     * Holder class, so the shared instance and its thread are created on the first getInstance()
     * call.
     */
    private static class SharedUCTaskManager {
        static UCTaskManager instance = new UCTaskManager();
    }

    public static UCTaskManager getInstance() {
        return SharedUCTaskManager.instance;
    }

    public synchronized void removeTask(int taskId) {
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(taskId);
        }
    }

    public synchronized int startTask(Runnable r) {

        // A null handler means the idle thread has quit. Otherwise any pending quit is withdrawn
        // so it cannot stop the thread while this task is queued.
        if (mTaskHandler == null) {
            beginThread();
        } else {
            mTaskHandler.removeMessages(MSG_QUIT);
        }
        Message m = mTaskHandler.obtainMessage();
        // Ids start at 2 and increase, so they never equal MSG_QUIT (1). The first task gets 2 and
        // the next gets 3. After a quit, the new handler begins again at 2.
        m.what = ++mTaskHandler.mTaskId;
        m.obj = r;
        mTaskHandler.sendMessage(m);
        return m.what;
    }

    private class TaskHandler extends Handler {
        int mTaskId = 1;
        TaskHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_QUIT) {
                synchronized (UCTaskManager.this) {
                    // Quits only if the most recently queued task is no longer pending, then
                    // resets the id counter and drops the handler, so the next task starts a new
                    // thread.
                    if (!hasMessages(mTaskId)) {
                        getLooper().quit();
                        mTaskId = 1;
                        mTaskHandler = null;
                    }
                }
            } else if (msg.obj instanceof Runnable) {
                ((Runnable) (msg.obj)).run();
                // Arms the idle quit 10 s after this task ends, unless one is already pending.
                // startTask() withdraws it, so the thread stops only after 10 s with no new task.
                if (!hasMessages(MSG_QUIT)) {
                    sendMessageDelayed(obtainMessage(MSG_QUIT), 10000);
                }
            }
        }
    }

}
