// Stands in for liblinphone's LinphoneCall (old 3.x Java API): the new-API stand-in Call in the old types.
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
    public enum State { Idle, IncomingReceived, Connected, StreamsRunning, Paused, PausedByRemote, CallEnd, CallReleased, Error }

    final Call call;
    long start;

    LinphoneCall(Call call) {
        this.call = call;
    }

    static State state(Call.State s) {
        return s == Call.State.End ? State.CallEnd : s == Call.State.Released ? State.CallReleased : State.valueOf(s.name());
    }

    public State getState() {
        return state(call.getState());
    }

    public LinphoneAddress getRemoteAddress() {
        return new LinphoneAddress(call.getRemoteAddress());
    }

    /** The line carries no media offer: the far end is taken to run what the call was answered with. */
    public LinphoneCallParams getRemoteParams() {
        return new LinphoneCallParams(call.getCurrentParams());
    }

    public int getDuration() {
        return start == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - start) / 1000);
    }

    public void enableCamera(boolean enable) {
        call.enableCamera(enable);
    }
}
