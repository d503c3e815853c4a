/*
 * Serves HTTPS requests through one static HttpsServer whose single handler routes by path.
 * index.php calls go to Api.call with the query merged with any url-encoded form body, where form
 * fields win on duplicate keys. Uploads have their upfile part cut from the multipart body and
 * passed to Api.upload. send_request.php answers with an HTML page that redirects to an app URL
 * carrying the exchange result. Other paths are looked up as stored files; a missing seed .png
 * becomes a 48x48 one-colour PNG whose palette colour is picked by path hash, a missing seed .mp4
 * becomes a short text body, and anything else missing gives 404. start sets the static api that
 * handle and reset use, but when the port is already bound, api stays null and reset instead calls
 * /backend/reset on the instance that holds the port.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend (every `*.example` host the app names): the PHP API
 * `/api/v3.8.0/index.php?c=…&a=…`, the uploads `upload_images.php` / `upload_videos.php`, the files they
 * stored, the seed images and videos, and the point-exchange web page `api/{tp,dp,pp}/send_request.php`.
 * HTTPS on 127.0.0.1:443 (system properties `backend.ip`, `backend.port`), with the build's keystore
 * `${test.tls.dir}/server.p12` (password `changeit`). State is in memory ({@link Api}), seeded from
 * `/backend/seed.json`; its `_comment` lists the seed accounts (all passwords `pass1234`) and shop codes.
 */
public final class BackendServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};
    private static HttpsServer server;
    private static Api api;

    private BackendServer() {
    }

    /** Binds ip:port once. If the port is taken (another class loader's instance), returns quietly. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("backend.port", 443);
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("test.tls.dir", "target/test-tls"), "server.p12"))) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", BackendServer::handle);
            api = new Api();
            s.start();
            server = s;
        } catch (BindException e) {
            // another instance already serves this port
        } catch (Exception e) {
            throw new IllegalStateException("backend server failed to start", e);
        }
    }

    /** State back to the seed: here, or in the instance that holds the port (through its /backend/reset). */
    public static synchronized void reset() {
        start();
        if (api != null) {
            api.reset();
            return;
        }
        try {
            URLConnection c = new URL("https://app.example:" + Integer.getInteger("backend.port", 443) + "/backend/reset").openConnection();
            c.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("backend reset failed", e);
        }
    }

    public static void main(String[] args) {
        start();
        if (api == null) {
            System.err.println("Backend server: port " + Integer.getInteger("backend.port", 443) + " is already in use");
            System.exit(1);
        }
        System.out.println("Backend server listening on https://" + System.getProperty("backend.ip", "127.0.0.1") + ":" + Integer.getInteger("backend.port", 443));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.endsWith("/index.php")) {
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                send(ex, 200, "application/json; charset=UTF-8", api.call(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/upload_images.php") || path.endsWith("/upload_videos.php")) {
                send(ex, 200, "application/json; charset=UTF-8", upload(path.endsWith("videos.php"), type, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/send_request.php")) {
                // the exchange web page of type 2/5/7 items: exchanges, then hands the result back to the app
                String[] r = api.exchangePage(q);
                String back = "m://app.example?ret_code=" + r[0] + "&msg=" + URLEncoder.encode(r[1], StandardCharsets.UTF_8).replace("+", "%20");
                send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"0;url="
                        + back + "\"></head><body><a href=\"" + back + "\">" + r[1] + "</a></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/backend/maintenance")) {
                // the operator's switch: maintenance_type "1" (with title and message) or "0"
                api.maintenance(q);
                send(ex, 200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/backend/reset")) {
                api.reset();
                send(ex, 200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                String rel = path.replaceFirst("^/(api/)?v3\\.8\\.0/", "/").substring(1);
                byte[] data = api.file(rel);
                if (data == null && rel.startsWith("seed/") && rel.endsWith(".png")) {
                    data = png(PALETTE[Math.floorMod(rel.hashCode(), PALETTE.length)]);
                } else if (data == null && rel.startsWith("seed/") && rel.endsWith(".mp4")) {
                    data = ("fake video " + rel).getBytes(StandardCharsets.UTF_8);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    String ct = URLConnection.guessContentTypeFromName(rel);
                    send(ex, 200, ct != null ? ct : "application/octet-stream", data);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            ex.getResponseBody().write(data);
        }
    }

    /** Query or form text to a map, UTF-8 decoded. */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** The multipart part `upfile` of an upload, stored by {@link Api#upload}. */
    private static String upload(boolean video, String type, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = b.find() ? text.indexOf("name=\"upfile\"") : -1;
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + b.group(1), start + 4);
        if (end < 0) {
            return api.upload(video, null, null);
        }
        Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(part, start));
        return api.upload(video, f.find() ? f.group(1) : "", Arrays.copyOfRange(body, start + 4, end));
    }

    /** A 48x48 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
