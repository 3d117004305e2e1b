/*
 * Stand-in for the SMS service that YnbbcSmsUtils calls at sms_http (the real one can't be had here).
 * Run: java stubs/SmsServer.java PORT   (JDK only, listens on 127.0.0.1:PORT)
 * GET /sms/send_vc?mobile&system: makes a 6-digit code for (system, mobile), prints the text it would send, answers the code.
 * GET /sms/check?mobile&verificationCode&system: "true" for the kept code of (system, mobile), else "false".
 * POST /sms/send {mobile, content, system}: prints the message. POST /sms/remove {mobile, system}: forgets the code.
 * A call without a mobile is answered 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsServer {
    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/sms/", SmsServer::handle);
        server.start();
        System.out.println("SMS stand-in listening on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        var path = exchange.getRequestURI().getPath();
        var get = "GET".equals(exchange.getRequestMethod());
        var params = get ? query(exchange.getRequestURI().getRawQuery())
                : json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        var mobile = params.get("mobile");
        var key = params.get("system") + "/" + mobile;
        if (!(get ? path.equals("/sms/send_vc") || path.equals("/sms/check")
                : path.equals("/sms/send") || path.equals("/sms/remove"))) {
            reply(exchange, 404, "no such endpoint");
        } else if (mobile == null || mobile.isEmpty()) {
            reply(exchange, 400, "mobile is required");
        } else if (path.equals("/sms/send_vc")) {
            var code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(key, code);
            System.out.println("SMS to " + mobile + ": your verification code is " + code);
            reply(exchange, 200, code);
        } else if (path.equals("/sms/check")) {
            var code = codes.get(key);
            reply(exchange, 200, String.valueOf(code != null && code.equals(params.get("verificationCode"))));
        } else if (path.equals("/sms/send")) {
            System.out.println("SMS to " + mobile + ": " + params.get("content"));
            reply(exchange, 200, "");
        } else {
            codes.remove(key);
            reply(exchange, 200, "");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        var params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (var pair : rawQuery.split("&")) {
                var i = pair.indexOf('=');
                params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // the flat JSON object of strings that the client posts
    private static Map<String, String> json(String body) {
        var params = new HashMap<String, String>();
        Matcher m = JSON_FIELD.matcher(body);
        while (m.find()) {
            params.put(m.group(1), unescape(m.group(2)));
        }
        return params;
    }

    private static String unescape(String s) {
        var out = new StringBuilder();
        for (var i = 0; i < s.length(); i++) {
            var c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        var bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
