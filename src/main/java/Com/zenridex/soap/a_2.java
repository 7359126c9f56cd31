package com.zenridex.soap;

class a_2 {
    /** One-time setup before the first SOAP call: a fresh connection per call. */
    static void a() {
        System.setProperty("http.keepAlive", "false");
    }
}
