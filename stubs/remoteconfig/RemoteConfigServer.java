// Stand-in for the vendor's remote-config server and its OSS file host: two HTTPS servers on 127.0.0.1
// (config.remote.example:8608 and oss.remote.example:443) that answer from a parameters file.
package remoteconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RemoteConfigServer {

    private static final String CONFIG_KEY = "YOUR_16_BYTE_KEY";
    private static final String IV = "0000000000000000";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final JsonObject params;
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    private HttpsServer configServer;
    private HttpsServer ossServer;

    private RemoteConfigServer(JsonObject params) {
        this.params = params;
    }

    /** Starts both servers with the keystore named by the system property stub.keystore. */
    public static RemoteConfigServer start(JsonObject params) throws IOException {
        RemoteConfigServer server = new RemoteConfigServer(params);
        SSLContext ssl;
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS", e);
        }
        server.configServer = serve(ssl, 8608, server::handleConfig);
        try {
            server.ossServer = serve(ssl, 443, server::handleOss);
        } catch (IOException e) {
            server.configServer.stop(0);
            throw e;
        }
        return server;
    }

    public static JsonObject loadParams(String path) throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get(path))).getAsJsonObject();
    }

    public void stop() {
        configServer.stop(0);
        ossServer.stop(0);
    }

    public List<JsonObject> requests() {
        return Collections.unmodifiableList(requests);
    }

    public List<String> callbacks() {
        return Collections.unmodifiableList(callbacks);
    }

    private static HttpsServer serve(SSLContext ssl, int port, HttpHandler handler) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String data = decode(query.get("ENCODE_DATA"), query.get("sign"));
        JsonObject answer = new JsonObject();
        if (path.equals("/DbtRemoteConfig/getParameter/obtain")) {
            answer = obtain(data, query);
        } else if (path.equals("/DbtRemoteConfig/getParameter/callback")) {
            if (data != null) {
                callbacks.add(data);
            }
            answer.addProperty("code", data != null ? "0000" : "1001");
        } else {
            send(exchange, 404, "not found: " + path);
            return;
        }
        send(exchange, 200, encrypt(answer.toString(), CONFIG_KEY));
    }

    private JsonObject obtain(String data, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        JsonObject request;
        try {
            request = data == null ? null : JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null) {
            answer.addProperty("code", "1001");
            answer.addProperty("message", "bad sign");
            return answer;
        }
        JsonObject recorded = request.deepCopy();
        recorded.addProperty("sign", query.get("sign"));
        recorded.addProperty("scVer", query.get("scVer"));
        requests.add(recorded);
        JsonObject values = params.getAsJsonObject("paramValueMap");
        String hash = md5(values.toString());
        JsonElement cacheCode = request.get("cache_code");
        answer.addProperty("code", "0000");
        if (cacheCode != null && cacheCode.isJsonPrimitive() && hash.equals(cacheCode.getAsString())) {
            JsonObject same = new JsonObject();
            same.addProperty("resultCache", "same");
            answer.add("paramValueMap", same);
        } else {
            answer.add("paramValueMap", values.deepCopy());
        }
        answer.addProperty("resultHashCode", hash);
        answer.addProperty("unixTimeStamp", System.currentTimeMillis());
        String[] copied = {"zoneTime", "abValueMap", "ossUrlParam", "ossUrlEncryption", "remoteOssSecretKey"};
        for (String name : copied) {
            if (params.has(name)) {
                answer.add(name, params.get(name).deepCopy());
            }
        }
        return answer;
    }

    private void handleOss(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject files = params.getAsJsonObject("ossFiles");
        if (files == null || !files.has(path)) {
            send(exchange, 404, "not found: " + path);
            return;
        }
        String content = files.get(path).getAsString();
        JsonObject encryption = params.has("ossUrlEncryption")
                ? params.getAsJsonObject("ossUrlEncryption") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : encryption.entrySet()) {
            JsonElement value = params.getAsJsonObject("paramValueMap").get(entry.getKey());
            if (entry.getValue().getAsBoolean() && value != null && path.equals(value.getAsString())) {
                content = encrypt(content, params.get("remoteOssSecretKey").getAsString());
                break;
            }
        }
        send(exchange, 200, content);
    }

    /** The UTF-8 text of the URL-safe Base64 data, or null when it cannot be decoded or the sign differs. */
    private static String decode(String encoded, String sign) {
        if (encoded == null || sign == null) {
            return null;
        }
        try {
            String data = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            return md5(data).equals(sign) ? data : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), value);
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
