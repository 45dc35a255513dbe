/*
 * Stand-in for the servers that the client talks to and that can't be had here: the carrier's unlock
 * server (device query and the five reports), its upgrade server (askUpgrade, the APK, downloadCount),
 * the host of the device pictures and the number service (auth.example). It answers from its own
 * data in stubs/: devices.txt, upgrade.properties and device.png.
 *
 * Start it from the project root: java stubs/UnlockServer.java
 * It listens on 127.0.0.1:8080 and 127.0.0.1:80 and prints each request with its form fields.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnlockServer {
    private static final String BASE = "http://127.0.0.1:8080";
    private static final String REPORTS = "/unlocknetwork/apply/";

    /** Model → {deviceId, product, brand, CPU, network type}. */
    private final Map<String, String[]> devices = new HashMap<>();
    private final Properties upgrade = new Properties();
    /** Model → unlock applications taken. */
    private final Map<String, Integer> applications = new ConcurrentHashMap<>();
    /** Upid → downloads reported. */
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final Set<String> usedKeys = ConcurrentHashMap.newKeySet();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    UnlockServer() throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/devices.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split(",");
                devices.put(f[0].trim(), new String[] {f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim()});
            }
        }
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/upgrade.properties"), StandardCharsets.UTF_8)) {
            upgrade.load(in);
        }
    }

    public static void main(String[] args) throws IOException {
        UnlockServer stub = new UnlockServer();
        for (int port : new int[] {8080, 80}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", stub::handle);
            server.start();
            System.out.println("listening on 127.0.0.1:" + port);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println(exchange.getRequestMethod() + " " + path + " " + form);
        try {
            if (path.equals("/unlocknetwork/device/clientGetDeviceByModelName.do")) {
                send(exchange, 200, "application/json", queryDevice(form.get("modelName")));
            } else if (path.startsWith(REPORTS)) {
                send(exchange, 200, "application/json", report(path.substring(REPORTS.length()), form));
            } else if (path.equals("/ServerCU/clientUpdate!askUpgrade.unicom")) {
                send(exchange, 200, "text/xml", askUpgrade(form.get("appVersion")));
            } else if (path.equals("/ServerCU/clientUpdate!downloadCount.unicom")) {
                int count = downloads.merge(String.valueOf(form.get("upid")), 1, Integer::sum);
                System.out.println("downloads of upid " + form.get("upid") + ": " + count);
                send(exchange, 200, "text/plain", "OK");
            } else if (path.equals(apkPath())) {
                sendFile(exchange, Path.of(upgrade.getProperty("apk")), "application/vnd.android.package-archive");
            } else if (path.startsWith("/images/") && path.endsWith(".png") && knownDeviceId(path.substring(8, path.length() - 4))) {
                sendFile(exchange, Path.of("stubs/device.png"), "image/png");
            } else if (path.equals("/ubase/4gassistant/GetNumberForAndorid.asp")) {
                String key = form.get("unikey");
                boolean fresh = key != null && key.matches("[A-Za-z0-9]{32}") && usedKeys.add(key);
                send(exchange, 200, "text/plain", fresh ? "1" : "0");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String queryDevice(String model) {
        String[] d = model == null ? null : devices.get(model);
        if (d == null) {
            return "{\"status\":\"未找到该型号的设备：" + json(model) + "\"}";
        }
        return "{\"status\":\"SUCCESS\",\"device\":{\"deviceId\":" + d[0] + ",\"modelName\":\"" + json(model)
                + "\",\"productName\":\"" + json(d[1]) + "\",\"brand\":\"" + json(d[2]) + "\",\"CPU\":\"" + json(d[3])
                + "\",\"networkType\":\"" + json(d[4]) + "\",\"imageUrl\":\"" + BASE + "/images/" + d[0]
                + ".png\",\"applyUnlockCount\":" + applications.getOrDefault(model, 0) + "}}";
    }

    private String report(String name, Map<String, String> form) {
        String model = form.get("modelName");
        if (model == null || model.isEmpty()) {
            return "{\"status\":\"缺少参数：modelName\"}";
        }
        if (name.equals("clientUnlockFailed.do") && form.get("logs") == null) {
            return "{\"status\":\"缺少参数：logs\"}";
        }
        if (name.equals("clientApplyForUnlock.do")) {
            System.out.println("unlock applications for " + model + ": " + applications.merge(model, 1, Integer::sum));
        } else if (!name.matches("client(Install|UnlockClick|UnlockSuccess|UnlockFailed)\\.do")) {
            return "{\"status\":\"未知的报告：" + json(name) + "\"}";
        }
        reports.add(name + " " + form);
        System.out.println("kept report " + reports.size() + ": " + name + " from " + model);
        return "{\"status\":\"SUCCESS\"}";
    }

    private String askUpgrade(String appVersion) {
        String version = upgrade.getProperty("version");
        String current = appVersion == null ? "0" : appVersion;
        int code = compare(current, upgrade.getProperty("minVersion")) < 0 ? 2 : compare(current, version) < 0 ? 1 : 0;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upgrade><resultcode>" + code + "</resultcode><upid>"
                + xml(upgrade.getProperty("upid")) + "</upid><version>" + xml(version) + "</version><versiondesc>"
                + xml(upgrade.getProperty("versiondesc")) + "</versiondesc><downloadurl>" + BASE + apkPath()
                + "</downloadurl></upgrade>";
    }

    private String apkPath() {
        return "/download/unlock-" + upgrade.getProperty("version") + ".apk";
    }

    private boolean knownDeviceId(String id) {
        return devices.values().stream().anyMatch(d -> d[0].equals(id));
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String part) {
        return part.matches("\\d+") ? Integer.parseInt(part) : 0;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String json(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String xml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "missing " + file);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
