// Stand-in for ksoap2's HttpTransportSE: small working replacement written from the app's callers.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.ksoap2.SoapEnvelope;

/**
 * Posts the envelope over HttpURLConnection and parses the reply into it.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeoutMillis) {
        this.url = url;
        this.timeout = timeoutMillis;
    }

    /** POSTs the envelope's request and parses the reply into it. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream out = c.getOutputStream()) {
                envelope.write(out);
            }
            int code = c.getResponseCode();
            // Unlike ksoap2, a 500 reply also throws, so faults go unparsed.
            if (code != 200) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + code, code);
            }
            try (InputStream in = c.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            c.disconnect();
        }
    }
}
