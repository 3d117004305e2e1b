/*
 * Runs QiNiuFileUtils uploads end to end against a MockWebServer that acts as an HTTPS tunnelling
 * proxy in front of both the zone lookup and the upload host. The test trusts a throwaway
 * certificate for those hosts, starts the proxy and then starts the util context with the proxy's
 * port. It uploads a file, two multipart files and one upload that the server refuses. Each
 * accepted form body is recorded and parsed afterwards, so the returned URL is checked against the
 * key actually sent, and the file bytes and the token's access key are checked too.
 */
package com.yn.supplier.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class QiNiuFileUtilsTest {

    private static final String UPLOAD_HOST = "up.qiniu.test";
    /**
     * Captures each multipart part's field name and its value, up to the CRLF before the next
     * boundary; DOTALL lets a value span lines.
     */
    private static final Pattern PART = Pattern.compile("name=\"(\\w+)\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

    @TempDir
    Path dir;

    @Test
    void uploadsThroughTheProxy() throws Exception {
        // One certificate names both hosts the client reaches through the tunnel: the zone-query
        // host and the upload host that the query answers with.
        var certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("uc.qbox.me")
                .addSubjectAlternativeName(UPLOAD_HOST)
                .build();
        trust(certificate);
        var uploads = new CopyOnWriteArrayList<String>();
        var proxy = new MockWebServer();
        // The true argument makes the server a tunnelling proxy: it reads the CONNECT in plain
        // text and then switches to TLS with this certificate.
        proxy.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        proxy.setDispatcher(new Dispatcher() {
            // every connection is a tunnel: its CONNECT is answered, then TLS starts
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                // The zone lookup carries the configured access key and bucket. Every zone answers
                // UPLOAD_HOST, so uploads come back through this same proxy.
                if (request.getPath().startsWith("/v2/query?ak=test-ak&bucket=test-bucket")) {
                    var hosts = "{\"main\":[\"" + UPLOAD_HOST + "\"]}";
                    return json("{\"up\":{\"acc\":" + hosts + ",\"src\":" + hosts + "},\"io\":{\"src\":" + hosts + "}}");
                }
                var body = request.getBody().readString(StandardCharsets.ISO_8859_1);
                // A 401 for this body shows what the util returns when the service refuses an
                // upload.
                if (body.contains("rejected bytes")) {
                    return json("{\"error\":\"bad token\"}").setResponseCode(401);
                }
                uploads.add(body);
                return json("{\"hash\":\"h\",\"key\":\"k\"}");
            }
        });
        // Port 0 takes a free port, which is then passed to the util settings.
        proxy.start(InetAddress.getByName("127.0.0.1"), 0);
        // The SMS address is unused in this test; only the proxy port matters.
        var context = UtilContext.start("http://127.0.0.1:1", proxy.getPort());
        try {
            var file = Files.writeString(dir.resolve("logo.png"), "file bytes");
            var fileUrl = QiNiuFileUtils.upload(file.toFile());
            var multipartUrl = QiNiuFileUtils.upload(
                    new MockMultipartFile("file", "photo.jpg", "image/jpeg", "multipart bytes".getBytes()));

            // The name has no dot, so the key is expected to end with the whole name, photo.
            var noDotUrl = QiNiuFileUtils.upload(
                    new MockMultipartFile("file", "photo", "image/jpeg", "no dot bytes".getBytes()));
            // a rejected upload gives no URL
            assertNull(QiNiuFileUtils.upload(
                    new MockMultipartFile("file", "a.txt", "text/plain", "rejected bytes".getBytes())));

            // The refused upload is not recorded, so three bodies remain, in upload order.
            assertEquals(3, uploads.size());
            assertUploaded(uploads.get(0), fileUrl, ".png", "file bytes");
            assertUploaded(uploads.get(1), multipartUrl, ".jpg", "multipart bytes");
            assertUploaded(uploads.get(2), noDotUrl, "photo", "no dot bytes");
            // The util reaches the proxy without setting JVM-wide proxy properties.
            assertNull(System.getProperty("https.proxyHost"));
            assertNull(System.getProperty("http.proxyPort"));
        } finally {
            context.close();
            proxy.shutdown();
        }
    }

    private static void assertUploaded(String body, String url, String extension, String bytes) {
        var parts = PART.matcher(body).results()
                .collect(Collectors.toMap(m -> m.group(1), m -> m.group(2)));
        // The returned URL is the configured domain followed by the key sent in the form.
        assertEquals("http://cdn.test/" + parts.get("key"), url);
        assertTrue(parts.get("key").endsWith(extension), parts.get("key"));
        assertEquals(bytes, parts.get("file"));
        assertTrue(parts.get("token").startsWith("test-ak:"), parts.get("token"));
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    // the uploading JVM trusts the proxy's certificate: set before its first upload
    private void trust(HeldCertificate certificate) throws Exception {
        var trustStore = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty keystore to hold the certificate.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("proxy", certificate.certificate());
        var file = dir.resolve("truststore.p12");
        try (var out = Files.newOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        // These properties make the JVM's default TLS trust use this store instead of the JDK's
        // default cacerts.
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }
}
