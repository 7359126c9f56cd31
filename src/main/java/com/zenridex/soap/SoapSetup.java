package com.zenridex.soap;

class SoapSetup {
    /** One-time setup before the first SOAP call: a fresh connection per call. */
    static void init() {
        System.setProperty("http.keepAlive", "false");
    }
}
