/*
 * Turns an HTTP reply into a string. The connection constructor records the status code, prefers
 * the error stream, falls back to the input stream, unwraps gzip, then reads everything as UTF-8
 * and closes the stream. The string constructor stores text already in hand. getDataString returns
 * the stored text.
 */
package com.tortemex.weather.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * 服务器返回数据的解析
 *
 *
 */
public class Response {

    private InputStream connIs;

    /**
     * Set by asString after a full read; asStream then throws IllegalStateException.
     */
    private boolean streamConsumed = false;

    private int responseCode;

    private static final String ENCODING = "UTF-8";

    private String responseString;

    public Response(HttpURLConnection httpConn) throws IOException {
        responseCode = httpConn.getResponseCode();
        // getErrorStream gives null when there is no error body, so the normal input stream is
        // tried next.
        connIs = httpConn.getErrorStream();
        if (connIs == null) {
            connIs = httpConn.getInputStream();
        }
        if (connIs != null) {
            // Only an exact "gzip" Content-Encoding triggers decompression; other encodings are
            // read unchanged.
            if ("gzip".equals(httpConn.getContentEncoding())) {
                try {
                    connIs = new GZIPInputStream(connIs);
                } catch (IOException e) {
                    // GZIPInputStream reads the gzip header in its constructor; if that fails, the
                    // raw stream is closed before rethrowing.
                    connIs.close();
                    throw e;
                }
            }
        }
        responseString = asString(connIs, httpConn);
    }

    public Response(String responseString) {
        this.responseString = responseString;
    }

    public InputStream asStream() {
        if (streamConsumed) {
            throw new IllegalStateException("stream is close");
        }
        return connIs;
    }

    private String asString(InputStream is, HttpURLConnection httpConnection)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is,
                ENCODING));
        StringBuffer content = new StringBuffer();
        String line = "";
        try {
            while (true) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips line terminators, so each line gets "\n" appended; for example,
                // "a\r\nb" becomes "a\nb\n".
                content.append(line).append("\n");
            }
        } finally {
            // Closes the stream even when readLine throws.
            is.close();
        }
        streamConsumed = true;
        return content.toString();
    }

    public String getDataString() {

        return responseString;
    }

}
