/*
 * Sends one record per call over a fresh MINA connector and reports back through an Android
 * Handler. handleButtonExecuteCommand connects, waits for the result and writes the JSON line. The
 * server's reply, an error or the session closing then reach finish. finish passes exactly one
 * result to the handler, then drops the connector, so any later callbacks change nothing.
 */
package com.jalmetor.facekey.main.minaSocketTcp;

import android.os.Handler;

import com.google.gson.Gson;
import com.jalmetor.facekey.main.utils.LogUtil;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * MINA client of the server's record port: sends one record as a JSON line and answers the
 * handler with 7 when the server's line holds code 0, otherwise (or on any failure) with 101.
 */
public class TCPClientHandler extends IoHandlerAdapter {

    private static final int SUCCESS = 7;
    private static final int FAILED = 101;
    private Handler handler;
    private NioSocketConnector connector;

    public TCPClientHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Blocks the calling thread until the connection attempt ends, for at most the 10-second
     * timeout, so it must not run on the UI thread.
     */
    public void handleButtonExecuteCommand(boolean execute, String host, String port, PostMobileRecordBean record, Handler handler) {
        // The handler given here replaces the one passed to the constructor and receives this
        // call's result.
        this.handler = handler;
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(10000);
        // The text-line codec adds a line ending to each written string and delivers each received
        // line as one String message.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(StandardCharsets.UTF_8)));
        connector.setHandler(this);
        // A port that isn't numeric throws here, before a connector result is sent, so the handler
        // gets no message.
        ConnectFuture future = connector.connect(new InetSocketAddress(host, Integer.parseInt(port)));
        future.awaitUninterruptibly();
        if (!future.isConnected()) {
            finish(FAILED);
            return;
        }
        future.getSession().write(new Gson().toJson(record));
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        LogUtil.e("TCPClientHandler", "answer " + message);
        // A missing code reads as -1. So {"code":0} sends 7, while {"code":2} or {} sends 101; a
        // line that isn't JSON throws, which MINA passes on to exceptionCaught.
        finish(new JSONObject(message.toString()).optInt("code", -1) == 0 ? SUCCESS : FAILED);
        session.closeNow();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        LogUtil.e("TCPClientHandler", "error " + cause);
        session.closeNow();
        finish(FAILED);
    }

    @Override
    public void sessionClosed(IoSession session) {
        // After a normal reply the connector is already null, so this close adds no second
        // message.
        finish(FAILED);
    }

    /** Answers the handler once and lets the connector go. */
    private synchronized void finish(int what) {
        if (connector == null) {
            return;
        }
        connector.dispose(false);
        connector = null;
        handler.sendEmptyMessage(what);
    }
}
