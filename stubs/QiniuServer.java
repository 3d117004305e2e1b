/*
 * Stand-in for Qiniu's cloud storage as QiNiuFileUtils reaches it through its proxy settings (the real one
 * can't be had here). Run: java stubs/QiniuServer.java PORT ACCESS_KEY SECRET_KEY DIR   (JDK only)
 * It listens on 127.0.0.1:PORT as the proxy: it answers CONNECT and speaks TLS inside the tunnel, with a
 * self-signed certificate for uc.qbox.me and UPLOAD_HOST made by keytool into DIR/qiniu-stand-in.p12 (password
 * changeit; the uploading JVM's truststore). GET /v2/query answers the zone with UPLOAD_HOST; POST / takes the
 * form upload (token, key, file), checks the token's access key and signature (401 when they don't match) and
 * stores the file as DIR/BUCKET/KEY, BUCKET being the put policy's scope.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QiniuServer {
    static final String UPLOAD_HOST = "up.qiniup.com";
    static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Only the bucket before any colon is read from the put policy, and its deadline is never
     * checked, so an expired token still uploads here; Qiniu refuses expired tokens.
     */
    static final Pattern SCOPE = Pattern.compile("\"scope\"\\s*:\\s*\"([^\":]*)");
    static String accessKey;
    static String secretKey;
    static Path dir;

    public static void main(String[] args) throws Exception {
        accessKey = args[1];
        secretKey = args[2];
        dir = Path.of(args[3]);
        var keystore = dir.resolve("qiniu-stand-in.p12");
        if (!Files.exists(keystore)) {
            Files.createDirectories(dir);
            var keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "qiniu", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=uc.qbox.me", "-ext", "SAN=dns:uc.qbox.me,dns:" + UPLOAD_HOST, "-storetype", "PKCS12",
                    "-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        var keys = KeyStore.getInstance("PKCS12");
        try (var in = new FileInputStream(keystore.toFile())) {
            keys.load(in, PASSWORD);
        }
        var keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        var ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // the tunnels' far end: an HTTPS server on a free loopback port
        var https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/v2/query", QiniuServer::query);
        https.createContext("/", QiniuServer::upload);
        https.start();

        var proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Qiniu stand-in listening on 127.0.0.1:" + args[0] + ", truststore " + keystore);
        while (true) {
            var client = proxy.accept();
            new Thread(() -> tunnel(client, https.getAddress().getPort())).start();
        }
    }

    static void tunnel(Socket client, int httpsPort) {
        try (client; var server = new Socket("127.0.0.1", httpsPort)) {
            var head = readHead(client.getInputStream());
            if (!head.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            var upstream = new Thread(() -> {
                try {
                    client.getInputStream().transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            upstream.start();
            server.getInputStream().transferTo(client.getOutputStream());
            upstream.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    static String readHead(InputStream in) throws IOException {
        var head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
            head.append((char) b);
        }
        return head.toString();
    }

    static void query(HttpExchange exchange) throws IOException {
        var hosts = "{\"main\":[\"" + UPLOAD_HOST + "\"]}";
        // The same host is answered whatever access key and bucket are asked for, whereas Qiniu
        // answers the hosts of the bucket's region.
        reply(exchange, 200, "{\"up\":{\"acc\":" + hosts + ",\"src\":" + hosts + "},\"io\":{\"src\":" + hosts + "}}");
    }

    static void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "{\"error\":\"no such endpoint\"}");
            return;
        }
        var parts = multipart(exchange);
        var token = new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8).split(":");
        var key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        var file = parts.get("file");
        if (token.length != 3 || !token[0].equals(accessKey) || !token[1].equals(sign(token[2]))) {
            reply(exchange, 401, "{\"error\":\"bad token\"}");
            return;
        }
        var scope = SCOPE.matcher(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8));
        // An upload without a key is answered 400 here, whereas Qiniu uses the file's hash as its
        // key.
        if (key == null || file == null || !scope.find()) {
            reply(exchange, 400, "{\"error\":\"token, key and file are required\"}");
            return;
        }
        var target = dir.resolve(scope.group(1)).resolve(key);
        Files.createDirectories(target.getParent());
        Files.write(target, file);
        System.out.println("stored " + file.length + " bytes as " + target);
        reply(exchange, 200, "{\"hash\":\"" + hash(file) + "\",\"key\":\"" + key + "\"}");
    }

    // the parts of a multipart/form-data body by name
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        var contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        var boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        var body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        var parts = new HashMap<String, byte[]>();
        for (var part : body.split(Pattern.quote(boundary))) {
            var headEnd = part.indexOf("\r\n\r\n");
            var name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd || !part.endsWith("\r\n")) {
                continue;
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static String sign(String policy) {
        try {
            var mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(byte[] file) {
        try {
            // This is a plain URL-safe Base64 SHA-1 of the whole file, not Qiniu's etag, which
            // adds a leading marker byte and hashes large files in 4 MB blocks.
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        var bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
