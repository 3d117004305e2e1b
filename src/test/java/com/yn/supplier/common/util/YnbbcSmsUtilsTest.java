/*
 * Tests the SMS helper against a MockWebServer that stands in for the SMS service at sms_http. It
 * checks the request paths, methods and JSON bodies the helper sends, the answers it turns into
 * return values, and the error it raises when a call fails. Each test gets a fresh server and
 * context, started before the test and closed after it.
 */
package com.yn.supplier.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.io.IOException;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class YnbbcSmsUtilsTest {

    private final MockWebServer server = new MockWebServer();
    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void start() throws IOException {
        server.start();
        // The trailing slash is stripped so that the util's paths, such as /sms/send_vc, join with
        // a single slash; the proxy port is unused here.
        context = UtilContext.start(server.url("/").toString().replaceAll("/$", ""), 1);
    }

    @AfterEach
    void stop() throws IOException {
        context.close();
        server.shutdown();
    }

    @Test
    void verificationCodes() throws InterruptedException {
        // Responses are served in order, one per request: the code, a passing check, a failing
        // check and then an empty reply for the removal.
        server.enqueue(new MockResponse().setBody("123456"));
        server.enqueue(new MockResponse().setBody("true"));
        server.enqueue(new MockResponse().setBody("false"));
        server.enqueue(new MockResponse());

        assertEquals("123456", YnbbcSmsUtils.sendSmsVcode("13800000000"));
        assertTrue(YnbbcSmsUtils.checkSmsVCode("13800000000", "123456"));
        assertFalse(YnbbcSmsUtils.checkSmsVCode("13800000000", "000000"));
        YnbbcSmsUtils.removeSmsVcode("13800000000");

        var sent = server.takeRequest();
        // The util adds system=goodnight to each query, besides the mobile.
        assertEquals("/sms/send_vc?mobile=13800000000&system=goodnight", sent.getPath());
        assertEquals("/sms/check?mobile=13800000000&verificationCode=123456&system=goodnight",
                server.takeRequest().getPath());
        // The failing check's request is taken only to reach the removal request after it.
        server.takeRequest();
        var removed = server.takeRequest();
        // The removal is a POST whose JSON body names the mobile and the system.
        assertEquals("POST /sms/remove HTTP/1.1", removed.getRequestLine());
        assertEquals(Map.of("mobile", "13800000000", "system", "goodnight"), json(removed));
    }

    @Test
    void sendSmsPostsTheMessage() throws InterruptedException {
        server.enqueue(new MockResponse());

        YnbbcSmsUtils.sendSms("13800000000", "您的订单已发货");

        var request = server.takeRequest();
        assertEquals("POST /sms/send HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(Map.of("mobile", "13800000000", "content", "您的订单已发货", "system", "goodnight"), json(request));
    }

    @Test
    void failedServiceGivesYnac207001() {
        // A 500 from the service must surface as a YNAC_207001 exception, not as a return value.
        server.enqueue(new MockResponse().setResponseCode(500));

        var e = assertThrows(YnacErrorException.class, () -> YnbbcSmsUtils.sendSmsVcode("13800000000"));
        assertTrue(e.getMessage().contains("YNAC_207001"), e.getMessage());
    }

    private static Map<String, Object> json(RecordedRequest request) {
        return JSON.parseObject(request.getBody().readUtf8());
    }
}
