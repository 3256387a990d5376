/*
 * One instance carries one POST. post stores the URL, body and content type and starts a thread
 * running run. run writes the body as UTF-8, reads the whole reply and reports the outcome as
 * Messages to the handler, so the results arrive on the handler's looper thread, not the caller's.
 */
package com.dranonix.ilit.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import android.os.Handler;
import android.os.Message;

/**
 * Posts a body to a URL on a background thread and reports to the handler: DID_START (obj the
 * URL), then DID_SUCCEED with the response text, or DID_ERROR, SOCKET_TIME_OUT or
 * HTTP_HOST_CONNECTION_EXCEPTION with the exception text. obj is never null for 1 to 4.
 */
public class ILITHttpConnection implements Runnable {
    public static final int DID_START = 0, DID_ERROR = 1, DID_SUCCEED = 2, SOCKET_TIME_OUT = 3, HTTP_HOST_CONNECTION_EXCEPTION = 4;
    /**
     * Connect and read both wait at most 30 seconds, and either time-out ends in SOCKET_TIME_OUT.
     */
    private static final int TIMEOUT = 30000;

    private final Handler handler;
    private String url, body;
    private ContentTypeHTTP type;

    public ILITHttpConnection(Handler handler) {
        this.handler = handler;
    }

    public void post(String url, String body, ContentTypeHTTP type) {
        this.url = url;
        this.body = body;
        this.type = type;
        // run reads the fields on the new thread, so they are set before it starts.
        new Thread(this, "ILITHttpConnection").start();
    }

    @Override
    public void run() {
        handler.sendMessage(Message.obtain(handler, DID_START, url));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type.getType());
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // The app reads Status inside the body, so any answer with a body counts as one.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                handler.sendMessage(Message.obtain(handler, DID_ERROR, "HTTP " + code));
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bytes.toString("UTF-8")));
        } catch (SocketTimeoutException e) {
            handler.sendMessage(Message.obtain(handler, SOCKET_TIME_OUT, e.toString()));
        } catch (UnknownHostException | ConnectException e) {
            handler.sendMessage(Message.obtain(handler, HTTP_HOST_CONNECTION_EXCEPTION, e.toString()));
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, DID_ERROR, e.toString()));
        } finally {
            // disconnect runs on every path, including the early return when there is no stream.
            if (connection != null)
                connection.disconnect();
        }
    }
}
