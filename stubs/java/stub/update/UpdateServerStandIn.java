// Stand-in (not the real update server): answers UpgradeManage's fixcheck and checkupdate from its
// own data (stubs/update/update.json) and serves the patch and APK files under stubs/update/files/
// with their real MD5. The app's URLs stay as they are: point the app's HTTP at this server as a
// proxy (JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, which OkHttp follows); it also
// answers plain requests made to it directly.
// Run alone: java stub.update.UpdateServerStandIn [port] [dataDir]
package stub.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServerStandIn {
    public static final String FIX_CHECK = "/aicms/app/api/fixcheck";
    public static final String CHECK_UPDATE = "/aicms/app/api/checkupdate";
    public static final String FILES = "/aicms/files/";

    private final File dataDir;
    private final JSONObject data;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    /** When false the offer is withheld even if the data has it. */
    public volatile boolean offerPatch = true;
    public volatile boolean offerApk = true;
    /** When true the answers carry an MD5 that does not match the served file. */
    public volatile boolean wrongMd5 = false;

    public UpdateServerStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "update.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Paths asked for so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The real MD5 of a served file. */
    public String md5(String fileName) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file(fileName).toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public File file(String fileName) {
        return new File(new File(dataDir, "files"), fileName);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(path);
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (FIX_CHECK.equals(path)) {
            JSONObject patch = data.getJSONObject("patch");
            JSONObject reply = new JSONObject();
            boolean offered = offerPatch && patch != null
                    && data.getString("packageName").equals(query.get("packageName"))
                    && !patch.getString("patchVersion").equals(query.get("patchVersion"));
            if (offered) {
                reply.put("result", 1);
                reply.put("patchVersion", patch.getString("patchVersion"));
                reply.put("url", base + FILES + patch.getString("file"));
                reply.put("md5", md5Answer(patch.getString("file")));
            } else {
                reply.put("result", 0);
                reply.put("message", "no patch");
            }
            send(exchange, 200, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (CHECK_UPDATE.equals(path)) {
            JSONObject apk = data.getJSONObject("apk");
            JSONObject reply = new JSONObject();
            int versionCode = -1;
            try {
                versionCode = Integer.parseInt(query.get("versionCode"));
            } catch (NumberFormatException ignored) {
            }
            boolean offered = offerApk && apk != null
                    && data.getString("packageName").equals(query.get("packageName"))
                    && versionCode >= 0 && versionCode < apk.getIntValue("versionCode");
            if (offered) {
                reply.put("result", 0);
                reply.put("message", "");
                reply.put("url", base + FILES + apk.getString("file"));
                reply.put("url2", "");
                reply.put("md5", md5Answer(apk.getString("file")));
                reply.put("description", apk.getString("description"));
            } else {
                reply.put("result", 1);
                reply.put("message", "already the latest version");
            }
            send(exchange, 200, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(FILES) && !path.contains("..") && file(path.substring(FILES.length())).isFile()) {
            send(exchange, 200, "application/octet-stream",
                    Files.readAllBytes(file(path.substring(FILES.length())).toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String md5Answer(String fileName) throws IOException {
        return wrongMd5 ? "00000000000000000000000000000000" : md5(fileName);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File dir = new File(args.length > 1 ? args[1] : "stubs/update");
        UpdateServerStandIn standIn = new UpdateServerStandIn(dir);
        port = standIn.start(port);
        System.out.println("update server stand-in on 127.0.0.1:" + port
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }
}
