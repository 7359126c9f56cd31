// Stand-in for the attendance server: the TCP line protocols (attendance record port, VoIP signalling)
// and the HTTP ring/hangup that starts and ends a call from the server side.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Lines {
    interface Session { void run(BufferedReader in, PrintWriter out) throws IOException; }

    static final Map<String, PrintWriter> registered = new ConcurrentHashMap<>();

    static void listen(int port, Session s) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) try {
                Socket c = ss.accept();
                new Thread(() -> {
                    try (c; BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                         PrintWriter out = new PrintWriter(new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8), true)) {
                        s.run(in, out);
                    } catch (IOException e) { log(port + " " + e); }
                }).start();
            } catch (IOException e) { log(port + " " + e); }
        });
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) { System.out.println(StandInServer.now() + " " + s); }

    /** One line of PostMobileRecordBean JSON in, one line {"code":0,"result":time} out. */
    static void record(BufferedReader in, PrintWriter out) throws IOException {
        String l = in.readLine();
        if (l == null) return;
        String id = Json.get(l, "id"), ans = StandInServer.record(StandInServer.userBy("employId", id), "tcp", Json.get(l, "time"),
            Json.get(l, "gps"), Json.get(l, "lat"), Json.get(l, "lng"), String.valueOf(Json.get(l, "capturejpg")));
        log("record " + id + " -> " + ans);
        out.print(ans + "\n");
        out.flush();
    }

    static void send(PrintWriter out, String l) {
        synchronized (out) { out.print(l + "\n"); out.flush(); }
        log("voip -> " + l);
    }

    static void voip(BufferedReader in, PrintWriter out) throws IOException {
        String number = null;
        boolean asked = false;
        try {
            for (String l; (l = in.readLine()) != null; ) {
                log("voip <- " + l);
                String[] w = l.trim().split(" ", 3);
                switch (w[0]) {
                    case "REGISTER":
                        String u = w.length > 1 ? StandInServer.userBy("zenridexNumber", w[1]) : null;
                        if (u == null) send(out, "FAILED unknown number");
                        else if (w.length > 2 && w[2].equals(StandInServer.users.getProperty(u + ".cloudTalkPassword"))) {
                            number = w[1];
                            registered.put(number, out);
                            send(out, "REGISTERED");
                        } else if (!asked) { asked = true; send(out, "AUTH"); }
                        else send(out, "FAILED wrong password");
                        break;
                    case "ACCEPT": send(out, "CONNECTED"); break;
                    case "RINGING": case "DECLINE": case "BYE": case "DTMF": break;
                    case "UNREGISTER": return;
                    default: send(out, "FAILED unknown command");
                }
            }
        } finally {
            if (number != null) registered.remove(number, out);
        }
    }

    static StandInServer.R ring(String number, String from, String name) {
        PrintWriter out = number == null ? null : registered.get(number);
        if (out == null) return StandInServer.R.text(404, "text/plain", "not registered\n");
        send(out, ("INVITE " + from + " " + name).replaceAll("[\r\n]", " ").trim());
        return StandInServer.R.text(200, "text/plain", "ringing\n");
    }

    static StandInServer.R hangup(String number) {
        PrintWriter out = number == null ? null : registered.get(number);
        if (out == null) return StandInServer.R.text(404, "text/plain", "not registered\n");
        send(out, "BYE");
        return StandInServer.R.text(200, "text/plain", "bye\n");
    }
}
