/*
 * Sends one SOAP method call, with name/value pairs as properties, to the WSDL that SoapUtils
 * builds for a server and page. cancel only flips a flag that each later call checks first.
 */
package com.zenridex.soap;

import android.util.Pair;

import com.zenridex.ucsdk.Cancelable;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.concurrent.CancellationException;

/**
 * A cancellable SOAP call to one page of a server; once cancelled it sends nothing more.
 */
class SoapTask implements Cancelable {
    private final String server, page;
    /**
     * volatile so that a cancel from another thread is seen by the next call. A request already
     * past the check still runs to the end.
     */
    private volatile boolean done;

    SoapTask(String server, String page) {
        this.server = server;
        this.page = page;
    }

    SoapSerializationEnvelope call(String method, Pair<String, Object>... params) {
        if (done) {
            throw new CancellationException(method);
        }
        String ns = SoapUtils.getNameSpace(server);
        SoapObject o = new SoapObject(ns, method);
        for (Pair<String, Object> p : params) {
            o.addProperty(p.first, p.second);
        }
        return SoapUtils.request(ns, SoapUtils.getWSDL(server, page), method, o);
    }

    @Override
    public void cancel() {
        done = true;
    }
}
