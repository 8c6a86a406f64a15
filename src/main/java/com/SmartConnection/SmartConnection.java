/*
 * Runs one HTTP GET per call pair: getInputStream opens the connection, applies the timeouts,
 * checks the status and returns the body, and close disconnects. The connection is kept in a field
 * between the two calls, so an instance serves one request at a time. close must follow each
 * getInputStream, as ImageCache does in a finally block.
 */
package com.SmartConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET. getInputStream gives the body and throws on failure or a status outside 2xx;
 * close releases the connection and may be called in every case.
 */
public class SmartConnection {

    /**
     * 30000 milliseconds, used for both connecting and reading, so a stalled server fails with an
     * exception after 30 seconds at either stage.
     */
    private static final int TIMEOUT = 30000;
    private HttpURLConnection mConnection;

    public InputStream getInputStream(String url) throws IOException {
        mConnection = (HttpURLConnection) new URL(url).openConnection();
        mConnection.setRequestMethod("GET");
        mConnection.setConnectTimeout(TIMEOUT);
        mConnection.setReadTimeout(TIMEOUT);
        // Reading the response code sends the request and waits for the status line; a 404, for
        // example, throws here before any body is read.
        int responseCode = mConnection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            throw new IOException("HTTP " + responseCode + " for " + url);
        }
        return mConnection.getInputStream();
    }

    public void close() {
        if (mConnection != null) {
            mConnection.disconnect();
            // Clearing the field makes a second close do nothing.
            mConnection = null;
        }
    }
}
