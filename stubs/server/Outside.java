// Stand-in for the attendance server: the outside hosts the app names, answered as an HTTP proxy
// (Tianditu geocoder and static map, APK download, privacy policy page, face-licence server that always refuses).
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class Outside {
    static final String LICENCE = "203.0.113.10";

    static boolean serves(String host) {
        return host != null && (host.equals(LICENCE) || host.equals("api.tianditu.gov.cn") || host.equals("download.example") || host.equals("policy.example"));
    }

    static StandInServer.R handle(String host, String path, Map<String, String> p) throws Exception {
        if (host.equals(LICENCE)) return StandInServer.R.json(403, "{\"code\":-1,\"message\":\"licence refused\"}");
        switch (host + path) {
            case "api.tianditu.gov.cn/geocoder":
                String ps = p.get("postStr");
                if (ps == null || Json.get(ps, "lat") == null || Json.get(ps, "lon") == null)
                    return StandInServer.R.json("{\"status\":\"1\",\"msg\":\"postStr missing lat/lon\"}");
                double lat = Double.parseDouble(Json.get(ps, "lat")), lon = Double.parseDouble(Json.get(ps, "lon"));
                String address = StandInServer.atPlace(lat, lon) ? StandInServer.conf.getProperty("place.name") : String.format("北纬%.4f 东经%.4f", lat, lon);
                return StandInServer.R.json("{\"result\":{\"formatted_address\":" + Json.q(address)
                    + ",\"location\":{\"lat\":" + lat + ",\"lon\":" + lon + "}},\"status\":\"0\",\"msg\":\"ok\"}");
            case "api.tianditu.gov.cn/staticimage":
                return image("png", size(p.get("width"), 360), size(p.get("height"), 640), true);
            case "download.example/files/app.apk":
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(b)) {
                    z.putNextEntry(new ZipEntry("version.txt"));
                    z.write(("stand-in apk " + StandInServer.conf.getProperty("app.version") + "\n").getBytes(StandardCharsets.UTF_8));
                }
                return new StandInServer.R(200, "application/vnd.android.package-archive", b.toByteArray(), null);
            case "policy.example/PrivacyPolicy.html":
                return StandInServer.R.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title></head>"
                    + "<body><h1>隐私政策</h1><p>本应用收集位置信息和人脸照片，仅用于考勤打卡。</p></body></html>");
        }
        return StandInServer.R.json(404, "{\"status\":\"404\",\"msg\":\"not found\"}");
    }

    static int size(String s, int def) {
        try { return Math.max(1, Math.min(2000, Integer.parseInt(s))); } catch (RuntimeException e) { return def; }
    }

    /** A generated picture: a plain street map with a red marker in the middle, or a gradient background. */
    static StandInServer.R image(String fmt, int w, int h, boolean map) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (map) {
            g.setColor(new Color(0xF2EFE9));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(Math.max(4, w / 30f)));
            for (int i = 1; i < 4; i++) { g.drawLine(0, h * i / 4, w, h * i / 4); g.drawLine(w * i / 4, 0, w * i / 4, h); }
            int r = Math.max(4, Math.min(w, h) / 16);
            g.setColor(new Color(0xE53935));
            g.fillOval(w / 2 - r, h / 2 - 2 * r, 2 * r, 2 * r);
            g.fillPolygon(new int[]{w / 2 - r * 3 / 4, w / 2 + r * 3 / 4, w / 2}, new int[]{h / 2 - r / 2, h / 2 - r / 2, h / 2}, 3);
            g.setColor(Color.WHITE);
            g.fillOval(w / 2 - r / 3, h / 2 - r - r / 3, r * 2 / 3, r * 2 / 3);
        } else {
            g.setPaint(new GradientPaint(0, 0, new Color(0x1E88E5), w, h, new Color(0x26C6DA)));
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, fmt, b);
        return new StandInServer.R(200, fmt.equals("png") ? "image/png" : "image/jpeg", b.toByteArray(), null);
    }
}
