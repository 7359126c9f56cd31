/*
 * String helpers for server URLs, query strings, MD5 hex digests and file reading. getUrl(path)
 * reads the saved IP and port, then delegates to the three-argument form.
 */
package com.jalmetor.facekey.main.utils;

import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

public class TextUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getUrl(String ip, String port, String path) {
        return "http://" + ip + ":" + port + path;
    }

    /**
     * Builds on the saved server address; "" when it has not been set.
     */
    public static String getUrl(String path) {
        String ip = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP");
        String port = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT");
        if (isEmpty(ip) || isEmpty(port)) {
            return "";
        }
        return getUrl(ip, port, path);
    }

    public static String getUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // The first pair gets '?' and later pairs '&', so url must not already hold a query. Keys
        // go in unencoded, values are URL-encoded, and a null value becomes empty: {a=1, b="x y"}
        // on /p gives /p?a=1&b=x+y.
        char sep = '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static boolean isInteger(String s) {
        try {
            // Accepts an optional sign and digits within int range. Null, blank, decimal text and
            // 2147483648 all give false.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // Two lowercase hex digits per byte, so the 16-byte digest always becomes 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file's text, or null when it is missing or unreadable.
     */
    public static String readStringFromFilePath(String path) {
        File file = new File(path);
        // isFile is false both for a directory and for a missing path.
        if (!file.isFile()) {
            return null;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }
}
