/*
 * Stand-in for two servers that can't be had here, both on 127.0.0.1:443 with the build's test
 * certificate, told apart by the Host header:
 * - the token server (u.token-server.example/appTokenServer): issues fresh STS credentials as JSON,
 *   AES-encrypted with the app's key, Base64-encoded and gzipped; while the system property
 *   standin.token.down is true it answers 503, as a token server that is down;
 * - OSS, bucket dnwx-res (dnwx-res.oss-cn-shenzhen.aliyuncs.com): PUT stores the body under its key
 *   for credentials the token server issued, GET gives it back; errors are OSS's XML.
 */
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class OssServers extends Dispatcher {
    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String BUCKET_HOST = "dnwx-res.oss-cn-shenzhen.aliyuncs.com";

    /** Security token of each AccessKeyId issued. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /**
     * Starts both servers once per process; each Robolectric sandbox loads this class anew, so the
     * running server is kept in the system properties.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().containsKey("standin.oss")) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new OssServers());
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        System.getProperties().put("standin.oss", server);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = request.getHeader("Host");
        if ("u.token-server.example".equals(host) && "/appTokenServer".equals(request.getPath())) {
            return Boolean.getBoolean("standin.token.down") ? new MockResponse().setResponseCode(503) : token();
        }
        if (BUCKET_HOST.equals(host)) {
            return object(request);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse token() {
        try {
            String id = "STS." + UUID.randomUUID();
            String token = UUID.randomUUID().toString();
            issued.put(id, token);
            String json = "{\"StatusCode\":\"200\",\"AccessKeyId\":\"" + id + "\",\"AccessKeySecret\":\""
                    + UUID.randomUUID() + "\",\"SecurityToken\":\"" + token + "\"}";
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = Base64.getEncoder().encode(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
            Buffer body = new Buffer();
            try (GZIPOutputStream gzip = new GZIPOutputStream(body.outputStream())) {
                gzip.write(encrypted);
            }
            return new MockResponse().setBody(body);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private MockResponse object(RecordedRequest request) {
        String key = request.getPath().substring(1);
        String requestId = UUID.randomUUID().toString();
        if ("PUT".equals(request.getMethod())) {
            String authorization = String.valueOf(request.getHeader("Authorization"));
            // Only the AccessKeyId and the security token are checked. The signature after the
            // colon is never verified, whereas OSS rejects a wrong one with SignatureDoesNotMatch.
            String id = authorization.startsWith("OSS ") && authorization.contains(":")
                    ? authorization.substring(4, authorization.lastIndexOf(':')) : "";
            String token = issued.get(id);
            if (token == null || !token.equals(request.getHeader("x-oss-security-token"))) {
                return error(403, "InvalidAccessKeyId", requestId);
            }
            byte[] data = request.getBody().readByteArray();
            objects.put(key, data);
            try {
                String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
                return new MockResponse().addHeader("ETag", "\"" + md5 + "\"").addHeader("x-oss-request-id", requestId);
            } catch (Exception e) {
                return error(500, "InternalError", requestId);
            }
        }
        byte[] data = objects.get(key);
        // Every method other than PUT and GET gets NoSuchKey here, so a DELETE or HEAD that OSS
        // would serve fails.
        if (!"GET".equals(request.getMethod()) || data == null) {
            return error(404, "NoSuchKey", requestId);
        }
        // A GET is served without looking at its credentials, unlike OSS on a bucket that is not
        // public-read.
        return new MockResponse().setBody(new Buffer().write(data)).addHeader("x-oss-request-id", requestId);
    }

    private static MockResponse error(int status, String code, String requestId) {
        return new MockResponse().setResponseCode(status).addHeader("x-oss-request-id", requestId)
                .addHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                        + "</Message><RequestId>" + requestId + "</RequestId><HostId>" + BUCKET_HOST + "</HostId></Error>");
    }
}
