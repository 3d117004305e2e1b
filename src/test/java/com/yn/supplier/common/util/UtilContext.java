/*
 * Starts a Spring context over the util package, with test settings for the SMS address and for
 * the Qiniu keys, bucket, domain and proxy; callers close it after their test.
 */
package com.yn.supplier.common.util;

import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The util package joined as a service joins it: component-scanned, with its settings in the environment.
 */
class UtilContext {

    static AnnotationConfigApplicationContext start(String smsHttp, int proxyPort) {
        var context = new AnnotationConfigApplicationContext();
        // Added first, these settings take precedence over any other property source that holds
        // the same names.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", Map.of(
                "sms_http", smsHttp,
                "file.qiniu.accessKey", "test-ak",
                "file.qiniu.secretKey", "test-sk",
                "file.qiniu.bucketName", "test-bucket",
                "file.qiniu.domain", "http://cdn.test/",
                "file.qiniu.proxy.hostAddress", "127.0.0.1",
                "file.qiniu.proxy.port", String.valueOf(proxyPort))));
        context.scan("com.yn.supplier.common.util");
        // Refresh comes after the settings and the scan, so the scanned components are created
        // with these values.
        context.refresh();
        return context;
    }
}
