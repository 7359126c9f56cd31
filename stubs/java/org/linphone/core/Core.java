// Stands in for liblinphone's Core (new Java API, not on Maven Central): no SIP and no media. It keeps the
// registration on one TCP line to the stand-in server (text lines: REGISTER/AUTH/INVITE/ACCEPT/BYE...), runs
// the current call and tells its listeners on the main thread. Video settings are only kept.
package org.linphone.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.linphone.core.tools.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lines are handled on the main looper as they arrive, so no iterate() call is needed; liblinphone
 * delivers these callbacks from iterate() on the thread that runs it.
 */
public class Core {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Set<CoreListener> listeners = new CopyOnWriteArraySet<>();
    private volatile ProxyConfig proxy;
    private volatile Socket socket;
    private volatile boolean registered;
    private Thread reader;
    private String sent;
    private Call current;
    private String device = "StaticImage: Static picture";
    private boolean preview, capture, display;

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    /** Keeps the account and registers it, opening the line first if there is none. */
    public synchronized void register(String number, String password, String host, int port) {
        proxy = new ProxyConfig(new Address(null, number, host), new AuthInfo(number, password));
        if (reader == null) {
            reader = new Thread(() -> read(host, port), "linphone-line");
            reader.start();
        } else {
            sendRegister();
        }
    }

    /** Drops the account: UNREGISTER, then the line is closed. */
    public synchronized void unregister() {
        proxy = null;
        registered = false;
        send("UNREGISTER");
        writer.execute(() -> close(socket));
    }

    public boolean isRegistered() {
        return registered;
    }

    private void read(String host, int port) {
        Socket s = null;
        try {
            s = new Socket(host, port);
            socket = s;
            sendRegister();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String l = line;
                main.post(() -> onLine(l));
            }
        } catch (Exception e) {
            Log.e("[Core] line to " + host + ":" + port + " failed: " + e);
        }
        close(s);
        synchronized (this) {
            socket = null;
            reader = null;
            registered = false;
        }
        main.post(() -> {
            if (current != null) current.setState(Call.State.Error, "Connection lost");
            end("Connection lost");
        });
    }

    void onLine(String line) {
        String[] p = line.split(" ", 3);
        switch (p[0]) {
            case "REGISTERED":
                // Only this flag changes; listeners get no onRegistrationStateChanged here, unlike
                // liblinphone, which calls it on every registration state change.
                registered = true;
                break;
            case "AUTH":
                ProxyConfig pc = proxy;
                if (pc != null) for (CoreListener l : listeners) l.onAuthenticationRequested(this, pc.findAuthInfo(), AuthMethod.HttpDigest);
                break;
            case "FAILED":
                registered = false;
                Log.e("[Core] registration failed: " + line);
                break;
            case "INVITE":
                current = new Call(this, new Address(p.length > 2 ? p[2] : "", p[1], proxy == null ? null : proxy.getDomain()));
                send("RINGING");
                current.setState(Call.State.IncomingReceived, "Incoming call");
                break;
            case "CONNECTED":
                if (current == null) break;
                current.setState(Call.State.Connected, "Connected");
                current.setState(Call.State.StreamsRunning, "Streams running");
                break;
            case "BYE":
                end("Call terminated");
                break;
        }
    }

    void fire(Call call, Call.State state, String message) {
        for (CoreListener l : listeners) l.onCallStateChanged(this, call, state, message);
    }

    private void end(String message) {
        Call call = current;
        if (call == null) return;
        current = null;
        call.setState(Call.State.End, message);
        call.setState(Call.State.Released, "Call released");
    }

    private synchronized void sendRegister() {
        ProxyConfig pc = proxy;
        if (pc == null) return;
        sent = pc.findAuthInfo().getPassword();
        send("REGISTER " + pc.findAuthInfo().getUsername() + " " + (sent == null ? "" : sent));
    }

    void send(String line) {
        writer.execute(() -> {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                Log.e("[Core] cannot send " + line.split(" ")[0] + ": " + e);
            }
        });
    }

    private static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
    }

    /** Answers an AUTH: registers again if the password differs from the one refused. */
    public synchronized void addAuthInfo(AuthInfo info) {
        ProxyConfig pc = proxy;
        if (pc == null || info.getPassword() == null || info.getPassword().equals(sent)) return;
        // Only the password is copied into the account's AuthInfo; liblinphone keeps the given
        // AuthInfo in the core's auth list.
        pc.findAuthInfo().setPassword(info.getPassword());
        sendRegister();
    }

    public ProxyConfig getDefaultProxyConfig() {
        return proxy;
    }

    public boolean isNetworkReachable() {
        // True while this stub's TCP line is open; in liblinphone it reports the network state set
        // on or detected by the core.
        return socket != null;
    }

    public Call getCurrentCall() {
        return current;
    }

    public void terminateAllCalls() {
        if (current == null) return;
        send(current.getState() == Call.State.IncomingReceived ? "DECLINE" : "BYE");
        end("Call terminated");
    }

    public CallParams createCallParams(Call call) {
        return new CallParams(call == null ? null : call.getCurrentParams());
    }

    /** The line carries no outgoing calls, so no call is placed. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        // liblinphone places the call and returns it; this stub always returns null.
        Log.e("[Core] outgoing calls are not carried by this line");
        return null;
    }

    public Address interpretUrl(String url) {
        String s = url.startsWith("sip:") ? url.substring(4) : url;
        int at = s.indexOf('@');
        String user = at < 0 ? s : s.substring(0, at);
        if (user.isEmpty()) return null;
        return new Address(null, user, at < 0 ? (proxy == null ? null : proxy.getDomain()) : s.substring(at + 1));
    }

    public String getVideoDevice() {
        return device;
    }

    public void setVideoDevice(String device) {
        this.device = device;
    }

    public String[] getVideoDevicesList() {
        int n = Camera.getNumberOfCameras();
        String[] list = new String[n + 1];
        for (int i = 0; i < n; i++) list[i] = "Android" + i;
        list[n] = "StaticImage: Static picture";
        return list;
    }

    public void enableVideoPreview(boolean enable) {
        preview = enable;
    }

    public void enableVideoCapture(boolean enable) {
        capture = enable;
    }

    public void enableVideoDisplay(boolean enable) {
        display = enable;
    }
}
