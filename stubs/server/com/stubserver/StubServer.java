/*
 * Stand-in for the app's backend (the member, money-transfer and form-post services), which cannot
 * be reached from here. A small HTTPS server on 127.0.0.1 that keeps its state in memory, seeded
 * from seed.properties, and answers every request from that state (see StubBackend).
 *
 * System properties: stub.host (default 127.0.0.1), stub.port (default 443), stub.keystore / stub.keystore.password (TLS key,
 * PKCS12 or JKS), stub.seed (seed file path; else stubs/server/seed.properties or /seed.properties
 * on the class path). OTPs the real service would send by SMS are printed to System.out.
 */
package com.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String[] PATHS = {"/mrechargewsa/service.asmx", "/mrechargewsa/otherservice.asmx",
            "/mrechargewsa/dmrservice.asmx", "/mrechargewsa/service.asmx/membershipenquiry",
            "/mrechargewsa/service.asmx/forgotpassword", "/mrechargewsa/service.asmx/membersignup"};

    private static StubServer instance;
    private static StubBackend backend;

    private final HttpsServer server;
    private final ExecutorService executor;

    private StubServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            int port = Integer.parseInt(System.getProperty("stub.port", "443"));
            HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", StubServer::handle);
            backend();
            server.start();
            log("listening on https://" + System.getProperty("stub.host", "127.0.0.1") + ":" + port);
            instance = new StubServer(server, executor);
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.executor.shutdownNow();
            instance = null;
            log("stopped");
        }
    }

    /** Puts all state back to the seed. */
    public static synchronized void reset() {
        backend().reset();
    }

    /** The OTP last issued for a sender mobile, or null. */
    public static String lastOtp(String mobile) {
        return backend().lastOtp(mobile);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    static void log(String message) {
        System.out.println("[stub-server] " + message);
        System.out.flush();
    }

    private static synchronized StubBackend backend() {
        if (backend == null) {
            backend = new StubBackend();
        }
        return backend;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("system property stub.keystore is not set");
        }
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = null;
        Exception failure = null;
        for (String type : path.toLowerCase(Locale.ROOT).endsWith(".jks")
                ? new String[]{"JKS", "PKCS12"} : new String[]{"PKCS12", "JKS"}) {
            try (InputStream in = new FileInputStream(path)) {
                keyStore = KeyStore.getInstance(type);
                keyStore.load(in, password);
                break;
            } catch (Exception e) {
                keyStore = null;
                failure = e;
            }
        }
        if (keyStore == null) {
            throw failure;
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            while (path.endsWith("/") && path.length() > 1) {
                path = path.substring(0, path.length() - 1);
            }
            boolean known = false;
            for (String p : PATHS) {
                known |= p.equals(path);
            }
            if (!known) {
                send(exchange, 404, "text/plain", "Not Found");
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Method Not Allowed");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            boolean form = contentType.contains("x-www-form-urlencoded") || body.startsWith("sRequest=");
            String request = form ? formField(body, "sRequest") : body;
            Map<String, Object> reply = backend().handle(request);
            String json = toJson(Collections.singletonMap("MRRESP", reply));
            String text = form
                    ? "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\"><![CDATA["
                    + json + "]]></string>"
                    : "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap:Body><MRResponse xmlns=\"http://tempuri.org/\"><MRResult><![CDATA[" + json
                    + "]]></MRResult></MRResponse></soap:Body></soap:Envelope>";
            send(exchange, 200, "text/xml; charset=utf-8", text);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Server Error");
        } finally {
            exchange.close();
        }
    }

    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** JSON text of maps, lists, strings and numbers. */
    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                writeJson(out, String.valueOf(e.getKey()));
                out.append(':');
                writeJson(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                writeJson(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof Number) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}
