/*
 * Uploads a file to a Qiniu storage bucket and returns its public URL, or null on failure; the
 * file can be a local path, a File or a Spring MultipartFile. Settings come from Spring properties
 * through instance setters that write static fields, so the static upload methods work only after
 * Spring has created this component. Each upload gets a token from a lazily built Auth and names
 * the object with a random UUID plus the tail of the original name. It sends the file through a
 * shared UploadManager that may set JVM-wide proxy properties, then clears those properties again.
 */
package com.yn.supplier.common.util;

import com.qiniu.common.QiniuException;
import com.qiniu.common.Zone;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class QiNiuFileUtils {
    //设置好账号的ACCESS_KEY和SECRET_KEY
    private static String accessKey;
    public static String secretKey;
    //要上传的空间
    private static String bucketName;
    //七牛的外链默认域名
    private static String domain;
    /**
     * Both are optional; the proxy is applied only when the host is non-blank and the port is set.
     */
    private static String proxyHostAddress;
    private static Integer proxyPort;

    @Value("${file.qiniu.accessKey}")
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    @Value("${file.qiniu.secretKey}")
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Value("${file.qiniu.bucketName}")
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    @Value("${file.qiniu.domain}")
    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Value("${file.qiniu.proxy.hostAddress}")
    public void setProxyHostAddress(String proxyHostAddress) {
        this.proxyHostAddress = proxyHostAddress;
    }

    @Value("${file.qiniu.proxy.port}")
    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }


    //密钥配置
    private static Auth auth = null;
    //创建上传对象
    private static UploadManager uploadManager = null;

    public static void main(String args[]) {
        String path = "/Users/demo-user/Downloads/logo1.png";
        upload(path);

    }

    /**
     * Uploads from a local path and catches only QiniuException. A failure without a response
     * prints the stack trace; one with a response prints its details. Both return null.
     */
    public static String upload(String serverFilePath) {
        // 简单上传， 使用默认策略, 只需要设置上传的空间
        String upToken = getUpToken();
        String fileName = UUID.randomUUID().toString() + serverFilePath.substring(Math.max(serverFilePath.lastIndexOf(".") - 1, 0), serverFilePath.length());
        try {
            //调用put方法上传
            Response res = getUploadManager().put(serverFilePath, fileName, upToken);
            //打印返回的信息
            System.out.println(res.bodyString());
            System.out.println(res.getInfo());
        } catch (QiniuException e) {
            // The proxy is cleared on the failure path too, since getUploadManager may have set it
            // before put ran.
            removeProxy();
            Response r = e.response;
            if (r == null) {
                e.printStackTrace();
                return null;
            }
            System.out.println(r.toString());
            try {
                //打印响应的文本信息
                System.out.println(r.bodyString());
            } catch (QiniuException e1) {
            }
            //上传失败，没有图片的url
            return null;
        }

        // The configured domain is prepended as-is, so it must already end with whatever separator
        // the URL needs.
        String fileUrl = domain + fileName;
        removeProxy();
        //返回图片的url
        return fileUrl;
    }

    /**
     * Same flow as the path version but reads the File's name. An IOException is also caught,
     * printed and turned into null after the proxy is cleared.
     */
    public static String upload(File file) {
        // 简单上传， 使用默认策略, 只需要设置上传的空间
        String upToken = getUpToken();
        String fileName = file.getName();
        // The UUID keeps names unique. With no dot, lastIndexOf gives -1, max(-2, 0) is 0 and the
        // whole name is kept, so "report" becomes the UUID followed by "report".
        fileName = UUID.randomUUID().toString() + fileName.substring(Math.max(fileName.lastIndexOf(".") - 1, 0), fileName.length());
        try {
            //调用put方法上传
            Response res = getUploadManager().put(file, fileName, upToken);
            //打印返回的信息
            System.out.println(res.bodyString());
            System.out.println(res.getInfo());
        } catch (QiniuException e) {
            removeProxy();
            Response r = e.response;
            if (r == null) {
                e.printStackTrace();
                return null;
            }
            System.out.println(r.toString());
            try {
                //打印响应的文本信息
                System.out.println(r.bodyString());
            } catch (QiniuException e1) {
            }
            //上传失败，没有图片的url
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            removeProxy();
            return null;
        }

        String fileUrl = domain + fileName;
        removeProxy();
        //返回图片的url
        return fileUrl;
    }

    /**
     * Sends the uploaded content as a byte array from getBytes, and builds the object name from
     * the client-supplied original file name.
     */
    public static String upload(MultipartFile file) {

        // 简单上传， 使用默认策略, 只需要设置上传的空间
        String upToken = getUpToken();
        String fileName = file.getOriginalFilename();
        fileName = UUID.randomUUID().toString() + fileName.substring(Math.max(fileName.lastIndexOf(".") - 1, 0), fileName.length());
        try {
            //调用put方法上传
            Response res = getUploadManager().put(file.getBytes(), fileName, upToken);
            //打印返回的信息
            System.out.println(res.bodyString());
            System.out.println(res.getInfo());
        } catch (QiniuException e) {
            removeProxy();
            Response r = e.response;
            if (r == null) {
                e.printStackTrace();
                return null;
            }
            System.out.println(r.toString());
            try {
                //打印响应的文本信息
                System.out.println(r.bodyString());
            } catch (QiniuException e1) {
            }
            //上传失败，没有图片的url
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            removeProxy();
            return null;
        }

        String fileUrl = domain + fileName;
        removeProxy();
        //返回图片的url
        return fileUrl;
    }

    /**
     * Removes both the HTTP and HTTPS proxy properties. They are JVM-wide, so leaving them set
     * would route unrelated connections through the proxy.
     */
    private static void removeProxy() {
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
        System.getProperties().remove("https.proxyHost");
        System.getProperties().remove("https.proxyPort");
    }

    /**
     * Builds an upload token for the configured bucket with the SDK's default policy.
     */
    private static String getUpToken() {
        return getAuth().uploadToken(bucketName);
    }

    /**
     * Creates the Auth once from the injected keys on first use and reuses it afterwards.
     */
    private static Auth getAuth() {
        if (auth == null) {
            auth = Auth.create(accessKey, secretKey);
        }
        return auth;
    }

    /**
     * The manager is built once with an automatically selected zone. The proxy properties,
     * however, are set again on every call, which is why each upload clears them.
     */
    private static UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(new Configuration(Zone.autoZone()));
        }
        if (!StringUtils.isBlank(proxyHostAddress) && proxyPort != null) {
            System.setProperty("http.proxyHost", proxyHostAddress);
            System.setProperty("http.proxyPort", proxyPort.toString());
            System.setProperty("https.proxyHost", proxyHostAddress);
            System.setProperty("https.proxyPort", proxyPort.toString());
        }
        return uploadManager;
    }
}
