// Stands in for xUtils3's x entry point (org.xutils, not on Maven Central): holds the app and the HTTP manager.
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;
    private static HttpManager http;

    public static Application app() {
        return app;
    }

    public static synchronized HttpManager http() {
        if (http == null) {
            http = new HttpManager();
        }
        return http;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
