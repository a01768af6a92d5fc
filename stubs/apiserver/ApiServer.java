/*
 * Stand-in of the app's API server (and of the Qiniu upload host and image host): a small working
 * replacement on a free 127.0.0.1 port, reached through the JVM's http proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()). It answers
 *  - POST /v2.5/<file>.php with a flat JSON body, routed on <file> and the body's actioncode;
 *  - the Qiniu SDK's form upload (multipart POST to upload.qiniu.com / up.qiniu.com): token, key, file, x: vars;
 *  - GET of any stored file by its key (the path), on whatever host the URL names (IMAGE_BASE in replies),
 *    and of an activity's statistics page (statistics/<activity id>.html, its statistics_url).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    /** Base URL of every stored file in replies; GET <IMAGE_BASE><key> through the proxy loads it back. */
    public static final String IMAGE_BASE = "http://img0.app.example/";
    /** Where upload tokens made with need_callback "1" send Qiniu's callback. */
    static final String CALLBACK_URL = "http://api.app.example/v2.5/upload.php";

    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern API_PATH = Pattern.compile("/v2\\.5/(\\w+)\\.php");
    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;

    private ApiServer() {
    }

    /** Starts the server (once) on a free 127.0.0.1 port and returns the port. */
    public static synchronized int start() {
        if (server != null) return port();
        try {
            store = new Store();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", ApiServer::exchange);
            server.start();
            return port();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized int port() {
        if (server == null) throw new IllegalStateException("apiserver not started");
        return server.getAddress().getPort();
    }

    /** Stops the server; its state goes with it (the next start begins afresh). */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        store = null;
    }

    /** The verification code last "sent" by SMS to phone and not yet used, as its owner reads it; null if none. */
    public static synchronized String sentCode(String phone) {
        return store == null ? null : store.smsCodes.get(phone);
    }

    public static void main(String[] args) {
        System.out.println(start());
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = API_PATH.matcher(path == null ? "" : path);
            if ("POST".equals(method) && type.startsWith("multipart/form-data")) {
                upload(ex, type, read(ex.getRequestBody()));
            } else if ("POST".equals(method) && m.matches()) {
                String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
                JsonObject request;
                try {
                    request = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(ex, 200, JSON, envelope(null, "100000", "请求格式错误", null));
                    return;
                }
                send(ex, 200, JSON, answer(m.group(1), request));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] file;
                synchronized (ApiServer.class) {
                    String key = path.replaceFirst("^/+", "");
                    file = store == null ? null : store.files.containsKey(key) ? store.files.get(key) : store.statisticsPage(key);
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, mime(file), file);
                }
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The reply envelope of one API call to <file>.php. */
    private static synchronized byte[] answer(String file, JsonObject request) {
        Call call = new Call(store, request);
        try {
            JsonArray data;
            switch (file) {
                case "user": data = UserApi.handle(call); break;
                case "setting": data = SettingApi.handle(call); break;
                case "mine": data = MineApi.handle(call); break;
                case "message": data = MessageApi.handle(call); break;
                case "activity": data = ActivityApi.handle(call); break;
                case "team": data = TeamApi.handle(call); break;
                case "forum": data = ForumApi.handle(call); break;
                case "hot": data = HotApi.handle(call); break;
                case "ad": data = AdApi.handle(call); break;
                case "upload": data = UploadApi.handle(call); break;
                default: throw Call.refuse("100001", "接口不存在");
            }
            return envelope(call.action, "", "", data);
        } catch (Call.Refusal r) {
            return envelope(call.action, r.code, r.getMessage(), null);
        }
    }

    private static byte[] envelope(String action, String errorcode, String errormessage, JsonArray data) {
        JsonObject o = Call.obj("status", errorcode.isEmpty() ? "1" : "0", "errorcode", errorcode,
                "errormessage", errormessage, "message", Call.obj("data", data == null ? Call.none() : data));
        if (UploadApi.CALLBACK.equals(action)) { // read by the app as ImageCallBackInfo (err_code, error)
            o.addProperty("err_code", errorcode.isEmpty() ? 200 : 400);
            o.addProperty("error", errormessage);
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- Qiniu form upload

    private static void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        Map<String, byte[]> fields = multipart(body, type);
        byte[] file = fields.get("file");
        JsonObject policy = UploadApi.policy(text(fields.get("token")));
        if (policy == null) {
            qiniuReply(ex, 401, Call.obj("error", "bad token"));
            return;
        }
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            qiniuReply(ex, 401, Call.obj("error", "token out of date"));
            return;
        }
        if (file == null) {
            qiniuReply(ex, 400, Call.obj("error", "file is empty"));
            return;
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? text(fields.get("key")) : hash;
        synchronized (ApiServer.class) {
            store.files.put(key, file);
        }
        if (!policy.has("callbackUrl")) {
            qiniuReply(ex, 200, Call.obj("hash", hash, "key", key));
            return;
        }
        // Unlike Qiniu, which POSTs its callback over HTTP to the policy's callbackUrl with a body
        // built from the policy's callbackBody, this stub sends no request; it builds the call
        // from the x: fields alone, fills in actioncode and img when they are absent, and hands
        // the call straight to the local upload.php handler.
        JsonObject vars = new JsonObject(); // the callback: the x: vars, posted to upload.php as an API call
        for (Map.Entry<String, byte[]> f : fields.entrySet()) {
            if (f.getKey().startsWith("x:")) vars.addProperty(f.getKey().substring(2), text(f.getValue()));
        }
        if (!vars.has("actioncode")) vars.addProperty("actioncode", UploadApi.CALLBACK);
        if (!vars.has("img")) vars.addProperty("img", key);
        // The envelope from upload.php becomes the upload reply with key and hash added to it,
        // whereas Qiniu passes the callback server's reply back to the uploader as it is.
        JsonObject reply = JsonParser.parseString(new String(answer("upload", vars), StandardCharsets.UTF_8)).getAsJsonObject();
        reply.addProperty("key", key);
        reply.addProperty("hash", hash);
        qiniuReply(ex, 200, reply);
    }

    private static void qiniuReply(HttpExchange ex, int status, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return fields;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            int contentEnd = next - 2; // the CRLF before the delimiter
            if (nm.find() && contentEnd >= headerEnd + 4) {
                fields.put(nm.group(1), Arrays.copyOfRange(body, headerEnd + 4, contentEnd));
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's etag of a file: url-safe base64 of 0x16 + sha1 (one 4 MB block) or 0x96 + sha1 of the block sha1s. */
    private static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                out = concat(new byte[]{0x16}, MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += block) {
                    all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
                }
                out = concat(new byte[]{(byte) 0x96}, all.digest());
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // ---- plumbing

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static String mime(byte[] f) {
        if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G') return "image/png";
        if (f.length > 2 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
        if (f.length > 3 && f[0] == 'G' && f[1] == 'I' && f[2] == 'F') return "image/gif";
        if (f.length > 0 && f[0] == '<') return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
