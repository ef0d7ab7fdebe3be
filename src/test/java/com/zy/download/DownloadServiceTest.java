/*
 * Starts a local HTTP server on a free loopback port that answers /f.bin by echoing the Range
 * header it received. It then calls DownloadService's Retrofit API twice, once with a relative
 * path and no range and once with a range and a full URL, and reads each body stream as text.
 */
package com.zy.download;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /** The local server echoes the RANGE header it received as the body. */
    @Test(timeout = 20000)
    public void downloadsAUrlAsAStreamWithAnOptionalRange() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", exchange -> {
            // getFirst gives null when no Range header was sent, so the body reads "range=null".
            byte[] body = ("range=" + exchange.getRequestHeaders().getFirst("Range")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String hostAndPath = "127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
            // No scheme: the base URL becomes http://127.0.0.1:<port>/, which a relative URL resolves against.
            DownloadApi api = DownloadService.getDownloadRetrofit(hostAndPath, 5).create(DownloadApi.class);
            // The one-argument call sends no Range header, and the relative path resolves against
            // the base URL.
            assertEquals("range=null", read(api.download("f.bin").execute().body().byteStream()));
            // The two-argument call sends its first argument as the Range header and fetches the
            // full URL.
            assertEquals("range=bytes=4-", read(api.download("bytes=4-", "http://" + hostAndPath).execute().body().byteStream()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
