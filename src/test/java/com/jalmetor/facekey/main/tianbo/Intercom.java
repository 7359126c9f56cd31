/*
 * Plays the signalling server on a loopback socket. The constructor opens the socket, clears four
 * static fields and stores number, password, host and port where registration reads them, so build
 * it before anything registers. read accepts the one client on its first call. send needs read to
 * have run first, as out is set only there.
 */
package com.jalmetor.facekey.main.tianbo;

import com.dalromex.pushkit.PushKit;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.zenridex.ucsdk.DeviceEnvironment;
import com.zenridex.ucsdk.VoipEnvironment;

import org.linphone.LinphoneManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Test helper: the signalling line of the stand-in server, played by the test, and the SDK's statics reset. */
class Intercom {
    final ServerSocket server;
    private BufferedReader in;
    private PrintWriter out;

    Intercom() throws Exception {
        // Port 0 takes a free port, which is then published as the settings port below.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept then throws after ten seconds instead of hanging the test.
        server.setSoTimeout(10000);
        for (Object[] f : new Object[][]{{LinphoneManager.class, "lc"}, {DeviceEnvironment.class, "context"},
                {VoipEnvironment.class, "manager"}, {PushKit.class, "registry"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // A null target works only because these fields are static.
            field.set(null, null);
        }
        HWFaceCommonUtil.sharePut("HWFACE_ZENRIDEX_NUMBER", "8001");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PASSWORD", "sip8001");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_SERVER", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PORT", "" + server.getLocalPort());
    }

    String read() throws Exception {
        if (in == null) {
            Socket s = server.accept();
            s.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(s.getOutputStream(), true);
        }
        return in.readLine();
    }

    void send(String line) {
        // An explicit newline rather than println, so the line ending never depends on
        // line.separator.
        out.print(line + "\n");
        out.flush();
    }
}
