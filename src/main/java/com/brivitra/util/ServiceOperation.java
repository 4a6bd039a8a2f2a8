/*
 * One request to a web service: the address it posts to, its headers, body and timeout. send()
 * posts it and keeps the reply's status and text (the error text for a failed status).
 */
package com.brivitra.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one POST request to the URL a subclass supplies and keeps what comes back. Callers set
 * headers, body and timeout first, then call send, which applies them to a new HttpURLConnection,
 * writes the body as UTF-8 and stores the status code and reply text. getStatus and getReply only
 * read those stored results, so they hold nothing before the first send and change with each later
 * one.
 */
public abstract class ServiceOperation {
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Used as both the connect and the read timeout; 60000 is one minute.
     */
    private int timeoutMillis = 60000;
    /**
     * Starts empty, so a send with no body set posts a zero-length body.
     */
    private String body = "";
    private int status;
    private String reply;

    /** Where the request goes. */
    protected abstract URL getUrl() throws IOException;

    /**
     * The LinkedHashMap keeps the order headers were set in; setting a name again replaces its
     * value.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getReply() {
        return reply;
    }

    public void send() throws IOException {
        HttpURLConnection http = (HttpURLConnection) getUrl().openConnection();
        http.setConnectTimeout(timeoutMillis);
        http.setReadTimeout(timeoutMillis);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            http.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = http.getResponseCode();
            // Statuses of 400 and above carry their text on the error stream, which can be null,
            // hence the empty-string fallback below.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? http.getInputStream() : http.getErrorStream();
            reply = in == null ? "" : readAll(in);
        } finally {
            // Runs whether writing or reading succeeds or throws, so the connection is always
            // released.
            http.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
