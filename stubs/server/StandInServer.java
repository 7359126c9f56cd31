// Stand-in for the attendance server: start-up, HTTP routing and the /manage, /cloud, /webservice and /voip endpoints.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class StandInServer {
    static final Properties conf = new Properties(), users = new Properties();
    static final Map<String, String> tokens = new ConcurrentHashMap<>(), cookies = new ConcurrentHashMap<>();
    static Path state;
    static int httpPort, recordPort, voipPort;
    static final String[] FIELDS = {"id:i", "userName:s", "employId:s", "name:s", "judgeId:i", "leader:b", "approver:b",
        "cameraFeatureCount:i", "littleFaceCount:i", "workFactor:i", "hasLevelAuthority:b", "branchId:i", "branchName:s",
        "postName:s", "willSync:b", "mobiAttPerm:i", "mobiState:i", "token:s", "type:i", "recordTcpPort:i",
        "zenridexNumber:s", "cloudTalkServer:s", "cloudTalkPort:i", "cloudTalkPassword:s", "htCallAddress:s",
        "moduleType:i", "appBackground:s", "appBackgroundWord:s", "meetingCheckRole:i"};
    static final String BAD_TOKEN = "{\"success\":false,\"code\":-6,\"message\":\"token无效，请重新登录\"}";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        load(conf, data.resolve("server.properties"));
        load(users, data.resolve("users.properties"));
        state = Paths.get(System.getProperty("state.dir", conf.getProperty("state.dir", "target/server-state")));
        Files.createDirectories(state.resolve("photos"));
        Properties pw = new Properties();
        load(pw, state.resolve("passwords.properties"));
        pw.forEach((u, md5) -> users.setProperty(u + ".pwd", (String) md5));
        httpPort = port("http.port");
        recordPort = port("record.port");
        voipPort = port("voip.port");
        Lines.listen(recordPort, Lines::record);
        Lines.listen(voipPort, Lines::voip);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        s.createContext("/", StandInServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        System.out.println("stand-in server ready on " + httpPort);
        System.out.println("record port " + recordPort + ", voip port " + voipPort + ", state " + state.toAbsolutePath());
    }

    static int port(String key) { return Integer.parseInt(System.getProperty(key, conf.getProperty(key))); }

    static void load(Properties p, Path f) throws IOException {
        if (Files.exists(f)) try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) { p.load(r); }
    }

    static synchronized void save(String file, String key, String value) throws IOException {
        Properties p = new Properties();
        load(p, state.resolve(file));
        p.setProperty(key, value);
        try (Writer w = Files.newBufferedWriter(state.resolve(file), StandardCharsets.UTF_8)) { p.store(w, null); }
    }

    static synchronized void append(String file, String line) throws IOException {
        Files.writeString(state.resolve(file), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** A reply: status, content type, body, optional cookie. */
    record R(int status, String type, byte[] body, String cookie) {
        static R json(int status, String s) { return new R(status, "application/json;charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null); }
        static R json(String s) { return json(200, s); }
        static R text(int status, String type, String s) { return new R(status, type + ";charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null); }
    }

    static void handle(HttpExchange x) throws IOException {
        URI u = x.getRequestURI();
        String host = u.getHost(), hh = x.getRequestHeaders().getFirst("Host");
        if (host == null && hh != null) host = hh.replaceFirst(":\\d+$", "");
        R r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> p = form(u.getRawQuery());
            String bs = new String(body, StandardCharsets.UTF_8).trim();
            if (!bs.startsWith("{") && !bs.startsWith("<")) p.putAll(form(bs));
            r = Outside.serves(host) ? Outside.handle(host, u.getPath(), p) : local(x, u.getPath(), p, body);
        } catch (Exception e) {
            e.printStackTrace();
            r = R.json(500, "{\"code\":-1,\"success\":false,\"message\":" + Json.q(String.valueOf(e)) + "}");
        }
        if (r.cookie() != null) x.getResponseHeaders().add("Set-Cookie", r.cookie());
        x.getResponseHeaders().set("Content-Type", r.type());
        x.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream o = x.getResponseBody()) { o.write(r.body()); }
        System.out.println(now() + " " + x.getRequestMethod() + " " + (u.getHost() == null && hh != null ? "http://" + hh : "") + u
            + " -> " + r.status() + " " + r.body().length + "B");
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static R local(HttpExchange x, String path, Map<String, String> p, byte[] body) throws Exception {
        String user = tokens.get(p.getOrDefault("token", ""));
        switch (path) {
            case "/manage/m/login.do": return login(p.getOrDefault("userName", ""), p.getOrDefault("pwd", ""));
            case "/manage/mobiSetting/getAppVersion.do":
                return R.json("{\"code\":0,\"result\":{\"AndroidVersion\":" + Json.q(conf.getProperty("app.version")) + "}}");
            case "/webservice/iosserver.php": case "/webservice/server.php": return Soap.handle(body);
            case "/voip/ring":
                String from = p.getOrDefault("from", "1000");
                return Lines.ring(p.get("number"), from, p.getOrDefault("name", from));
            case "/voip/hangup": return Lines.hangup(p.get("number"));
            case "/cloud/login": return cloudLogin(new String(body, StandardCharsets.UTF_8));
            case "/cloud/uploadPhoto": return cloudUpload(x.getRequestHeaders().getFirst("Cookie"), new String(body, StandardCharsets.UTF_8));
        }
        if (path.matches("/manage/.+\\.(jpg|jpeg|png)")) return Outside.image(path.endsWith(".png") ? "png" : "jpg", 720, 400, false);
        if (path.endsWith(".do") && user == null) return R.json(BAD_TOKEN);
        switch (path) {
            case "/manage/m/checkLocation.do": return checkLocation(user, p);
            case "/manage/m/registerJiguang.do":
                save("jpush.properties", user, p.getOrDefault("registrationId", "") + " " + p.getOrDefault("deviceType", ""));
                return R.json("{\"success\":true,\"code\":0}");
            case "/manage/m/changePassword.do": return changePassword(user, p.getOrDefault("oldpwd", ""), p.getOrDefault("newpwd", ""));
            case "/manage/mobiSetting/getEmployeeFeaturePicToMobi.do":
                return R.json("{\"code\":0,\"result\":{\"picStr\":" + Json.q(photo(user, "std")) + ("2".equals(p.get("picType")) ? ""
                    : ",\"picMaskStr\":" + Json.q(photo(user, "mask"))) + "}}");
            case "/manage/m/uploadPic.do": case "/manage/m/uploadMaskPic.do":
                String pic = p.getOrDefault("pic", "");
                if (pic.isEmpty()) return R.json("{\"code\":-1,\"message\":\"照片为空\"}");
                Files.writeString(photoFile(user, path.contains("Mask") ? "mask" : "std"), pic, StandardCharsets.UTF_8);
                return R.json("{\"code\":0,\"message\":\"上传成功\"}");
            case "/manage/m/setFeature.do":
                String f = p.getOrDefault("feature", "").replace(' ', '+');
                if (f.isEmpty()) return R.json("{\"code\":-2,\"message\":\"模板为空\"}");
                Files.writeString(photoFile(user, "feature"), f, StandardCharsets.UTF_8);
                Files.writeString(photoFile(user, "featurePhoto"), p.getOrDefault("photo", "").replace(' ', '+'), StandardCharsets.UTF_8);
                return R.json("{\"code\":0,\"message\":\"模板上传成功\"}");
            case "/manage/m/addCardNew.do":
                return R.json(record(user, "http", p.get("time"), p.get("gps"), p.get("lat"), p.get("lng"), p.getOrDefault("photo", "")));
        }
        if (path.startsWith("/manage/") && !path.endsWith(".do") && x.getRequestMethod().equals("GET")) {
            String route = Json.html(path.substring(8)), who = user == null ? "未登录" : Json.html(users.getProperty(user + ".name") + " (" + user + ")");
            return R.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + route + "</title></head><body><h1>"
                + route + "</h1><p>用户: " + who + "</p></body></html>");
        }
        return R.json(404, "{\"code\":-1,\"success\":false,\"message\":\"not found\"}");
    }

    static R login(String name, String pwd) {
        if (!users.containsKey(name + ".pwd") || !users.getProperty(name + ".pwd").equalsIgnoreCase(md5(pwd)))
            return R.json("{\"success\":false,\"message\":\"用户名或密码错误\"}");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        StringBuilder b = new StringBuilder("{\"success\":true,\"message\":\"登录成功\",\"result\":{");
        for (String f : FIELDS) {
            String k = f.substring(0, f.length() - 2), t = f.substring(f.length() - 1);
            String v = k.equals("token") ? token : k.equals("userName") ? name : users.getProperty(name + "." + k, t.equals("i") ? "0" : t.equals("b") ? "false" : "");
            if ((k.equals("recordTcpPort") || k.equals("cloudTalkPort")) && !v.equals("0")) v = "" + (k.startsWith("r") ? recordPort : voipPort);
            b.append(b.charAt(b.length() - 1) == '{' ? "" : ",").append(Json.q(k)).append(':').append(t.equals("s") ? Json.q(v) : v);
        }
        return R.json(b.append("}}").toString());
    }

    static R checkLocation(String user, Map<String, String> p) {
        int code;
        if ("0".equals(users.getProperty(user + ".mobiAttPerm", "0"))) code = 2;
        else try {
            code = atPlace(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))) ? 0 : 1;
        } catch (RuntimeException e) { code = -1; }
        return R.json("{\"success\":" + (code == 0) + ",\"code\":" + code + "}");
    }

    /** Whether lat/lng lies within place.radius metres (haversine) of place.lat/place.lng. */
    static boolean atPlace(double lat, double lng) {
        double la1 = Math.toRadians(lat), lo1 = Math.toRadians(lng);
        double la2 = Math.toRadians(Double.parseDouble(conf.getProperty("place.lat"))), lo2 = Math.toRadians(Double.parseDouble(conf.getProperty("place.lng")));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= Double.parseDouble(conf.getProperty("place.radius"));
    }

    static R changePassword(String user, String oldPwd, String newPwd) throws IOException {
        if (!users.getProperty(user + ".pwd").equalsIgnoreCase(oldPwd)) return R.json("{\"success\":false,\"message\":\"原密码错误\"}");
        if (newPwd.isEmpty()) return R.json("{\"success\":false,\"message\":\"新密码不能为空\"}");
        users.setProperty(user + ".pwd", newPwd.toLowerCase());
        save("passwords.properties", user, newPwd.toLowerCase());
        return R.json("{\"success\":true,\"message\":\"密码修改成功\"}");
    }

    static R cloudLogin(String body) {
        String id = Json.get(body, "loginId"), pwd = Json.get(body, "password");
        String user = userBy("employId", id);
        if (user == null || pwd == null || !users.getProperty(user + ".pwd").equalsIgnoreCase(md5(pwd)))
            return R.json("{\"code\":-1,\"message\":\"登录失败\"}");
        String sid = UUID.randomUUID().toString().replace("-", "");
        cookies.put(sid, user);
        return new R(200, "application/json;charset=utf-8", "{\"code\":0,\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8), "CLOUDSESSION=" + sid + "; Path=/");
    }

    static R cloudUpload(String cookie, String body) throws IOException {
        String sid = cookie == null ? "" : cookie.replaceAll(".*CLOUDSESSION=([^;\\s]*).*", "$1"), user = cookies.get(sid), img = Json.get(body, "img");
        if (user == null) return R.json("{\"code\":-6,\"message\":\"未登录云识别服务器\"}");
        if (img == null || img.isEmpty()) return R.json("{\"code\":-1,\"message\":\"照片为空\"}");
        Files.writeString(photoFile(user, "cloud"), img, StandardCharsets.UTF_8);
        return R.json("{\"code\":0,\"message\":\"ok\"}");
    }

    /** Stores one attendance record and answers the JSON the app reads ({"code":0,"result":time}). */
    static String record(String user, String source, String time, String gps, String lat, String lng, String photo) throws IOException {
        if (user == null) return "{\"code\":-1,\"message\":\"无此员工\"}";
        if (time == null || time.isEmpty()) time = now();
        append("records.log", String.join("\t", time, user, source, String.valueOf(gps), String.valueOf(lat), String.valueOf(lng), photo.replaceAll("\\s", "")));
        return "{\"code\":0,\"result\":" + Json.q(time) + "}";
    }

    static String userBy(String key, String value) {
        for (String k : users.stringPropertyNames())
            if (k.endsWith(".pwd") && value != null && value.equals(users.getProperty(k.substring(0, k.length() - 4) + "." + key)))
                return k.substring(0, k.length() - 4);
        return null;
    }

    static Path photoFile(String user, String kind) { return state.resolve("photos").resolve(user + "_" + kind + ".txt"); }

    static String photo(String user, String kind) throws IOException {
        Path f = photoFile(user, kind);
        return Files.exists(f) ? Files.readString(f, StandardCharsets.UTF_8) : null;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte c : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", c));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
