// Stands in for the app's backend: the HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server that routes every endpoint to Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static Store store;
    private static final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    /** Starts http on 127.0.0.1:80 and https on 127.0.0.1:443 once (ports: backend.http.port / backend.https.port). */
    public static synchronized void start() {
        if (store != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            SSLContext ssl = ssl(System.getProperty("backend.keystore", "target/stub.jks"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.http.port", 80)), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.https.port", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            store = new Store();
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", Backend::handle);
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            System.out.println("[backend] listening on " + http.getAddress() + " (http) and " + https.getAddress() + " (https)");
        } catch (Exception e) {
            store = null;
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static Store store() { return store; }

    /** The last OTP "e-mailed" to this address (also printed to stdout). */
    public static String lastOtp(String email) { return store.lastOtp(email); }

    public static void main(String[] args) { start(); }

    private static SSLContext ssl(String file) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(file), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 500;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Store.Upload up = store.upload(path);
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, status = 200, "image/png", png(path));
            } else if (up != null) {
                send(ex, status = 200, up.type() == null ? "application/octet-stream" : up.type(), up.data());
            } else if (!path.startsWith("/rose_pay/v1/") && !path.startsWith("/api/v1/")) {
                send(ex, status = 404, "application/json; charset=utf-8", "{\"success\":false,\"message\":\"آدرس درخواستی یافت نشد\"}".getBytes(UTF_8));
            } else if (path.endsWith("/privacy-policy.php")) {
                send(ex, status = 200, "text/html; charset=utf-8", PRIVACY.getBytes(UTF_8));
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, Store.Upload> files = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, p, files);
                else form(new String(body, UTF_8), p);
                Store.Reply r = store.call(path.substring(path.lastIndexOf('/') + 1), p, files);
                send(ex, status = r.status(), "application/json; charset=utf-8", ((String) r.body()).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"success\":false,\"message\":\"خطای داخلی سرور\"}".getBytes(UTF_8));
        } finally {
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + status);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Store.Upload> files) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!m.find()) return;
        String s = new String(body, ISO_8859_1), delim = "--" + m.group(1);
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length(), next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String headers = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
                byte[] data = part.substring(h + 4).getBytes(ISO_8859_1);
                String name = attr(headers, "(?<![a-z])name=\"([^\"]*)\""), file = attr(headers, "filename=\"([^\"]*)\"");
                if (name != null && file != null) files.put(name, new Store.Upload(file, attr(headers, "Content-Type:\\s*(\\S+)"), data));
                else if (name != null) p.put(name, new String(data, UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String headers, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** A small solid-colour PNG, the colour derived from the path. */
    private static byte[] png(String path) {
        return pngs.computeIfAbsent(path, k -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
                    Color.HSBtoRGB((k.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static final String PRIVACY = """
            <!DOCTYPE html><html lang="fa" dir="rtl"><head><meta charset="utf-8"><title>حریم خصوصی</title></head><body>
            <h1>سیاست حفظ حریم خصوصی</h1>
            <p>اطلاعات حساب شما (نام، شماره موبایل، ایمیل، آدرس و تصاویر مدارک) فقط برای احراز هویت و ارائه خدمات کیف پول نگهداری می‌شود.</p>
            <p>تراکنش‌ها، انتقال‌ها و حواله‌های شما در سابقه حسابتان ثبت می‌شود و در اختیار اشخاص دیگر قرار نمی‌گیرد، مگر به حکم قانون.</p>
            <p>رمز عبور و پین کد شما به صورت رمزنگاری‌شده نگهداری می‌شود. برای پرسش‌ها با پشتیبانی تماس بگیرید.</p>
            </body></html>
            """;
}
