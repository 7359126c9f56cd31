// Stands in for liblinphone's Call (new Java API): a call on the stand-in server's line. Accepting sends
// ACCEPT; its state changes reach the Core's listeners. No media: params and the camera flag are only kept.
package org.linphone.core;

public class Call {
    public enum State { Idle, IncomingReceived, Connected, StreamsRunning, End, Released, Error }

    private final Core core;
    private final Address remote;
    private final CallParams remoteParams = new CallParams(null);
    private CallParams params = new CallParams(null);
    private State state = State.Idle;
    private boolean camera;

    Call(Core core, Address remote) {
        this.core = core;
        this.remote = remote;
    }

    void setState(State state, String message) {
        this.state = state;
        core.fire(this, state, message);
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public void acceptWithParams(CallParams params) {
        if (state != State.IncomingReceived) return;
        if (params != null) this.params = params;
        core.send("ACCEPT");
    }

    public void acceptUpdate(CallParams params) {
        update(params);
    }

    public void update(CallParams params) {
        if (params != null) this.params = params;
    }

    public void enableCamera(boolean enable) {
        camera = enable;
    }
}
