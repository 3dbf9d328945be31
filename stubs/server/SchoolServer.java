/*
 * Stand-in for the school's attendance server: its HTTP API, its image files and its object store
 * (OBS). One JDK-only program, started with
 *
 *     java stubs/server/SchoolServer.java <port> <dataDir>
 *
 * API: form POSTs to /login /obs /time_config /class /card /banner /face /attend_register
 * /exception carrying deviceId (login) or serialNo, timestamp (epoch ms) and sign: upper-case hex
 * MD5 of token + each other key and value sorted by key + token, the token being token.txt
 * (server.request.token). Answer: {"code":0 or a negative ResultCode,"message":..,"data":..}.
 * -4 bad sign, -5 timestamp over 5 minutes off, -3 unknown device, -6 card check of unknown card.
 * Data folder: token.txt, devices.json, obs.json, time_config.json, classes.json, cards.json,
 * banners.json, faces.json (read on each request); files/ served by GET /<path>; the OBS client's
 * PUT /<bucket>/<key> (path style, or Host <bucket>.<host>) is stored as files/<bucket>/<key>;
 * check records are appended to received/checks.jsonl, crash logs written to
 * received/exceptions/<serialNo>_<checkTime>.log, a register with a serial binds its deviceId
 * in devices.json.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SchoolServer {

    private static final long MAX_SKEW = 5 * 60 * 1000L;

    private final String base;
    private final Path dir;
    private final Path files;

    SchoolServer(int port, Path dir) {
        this.base = "http://127.0.0.1:" + port;
        this.dir = dir;
        this.files = dir.resolve("files").toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        SchoolServer school = new SchoolServer(port, Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", school::handle);
        server.start();
        System.out.println("School server on " + school.base + ", data in " + args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String bucket = String.valueOf(obs().get("bucket"));
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            if (host.startsWith(bucket + ".")) {
                path = "/" + bucket + path;
            }
            Path file = files.resolve(path.substring(1)).normalize();
            switch (ex.getRequestMethod()) {
                case "POST":
                    Map<String, Object> answer = new LinkedHashMap<>();
                    try {
                        Object data = api(path, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                        answer.put("code", 0);
                        answer.put("message", "ok");
                        answer.put("data", data);
                    } catch (Refusal r) {
                        answer.put("code", r.code);
                        answer.put("message", r.getMessage());
                    }
                    if (answer.get("data") == NOT_FOUND) {
                        send(ex, 404, new byte[0]);
                    } else {
                        send(ex, 200, Json.write(answer).getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                case "PUT":
                    byte[] body = ex.getRequestBody().readAllBytes();
                    Files.createDirectories(file.getParent());
                    Files.write(file, body);
                    ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                    send(ex, 200, new byte[0]);
                    break;
                case "GET":
                    boolean found = file.startsWith(files) && Files.isRegularFile(file);
                    send(ex, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
                    break;
                default:
                    send(ex, 405, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Object NOT_FOUND = new Object();

    private Object api(String path, Map<String, String> p) throws IOException {
        String token = new String(Files.readAllBytes(dir.resolve("token.txt")), StandardCharsets.UTF_8).trim();
        if (!sign(p, token).equals(p.get("sign"))) {
            throw new Refusal(-4, "签名无效");
        }
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(p.get("timestamp"))) > MAX_SKEW) {
                throw new Refusal(-5, "时间无效");
            }
        } catch (NumberFormatException e) {
            throw new Refusal(-5, "时间无效");
        }
        List<Object> devices = list("devices.json");
        if (path.equals("/login")) {
            return login(devices, p.get("deviceId"), p.get("serialNo"));
        }
        Map<?, ?> device = find(devices, "serialNo", p.get("serialNo"));
        if (device == null) {
            throw new Refusal(-3, "设备未登记");
        }
        List<String> classIds = p.get("classIds") == null ? new ArrayList<>() : Arrays.asList(p.get("classIds").split(","));
        switch (path) {
            case "/obs":
                return obs();
            case "/time_config":
                return list("time_config.json");
            case "/class":
                return select(list("classes.json"), device, classIds, false);
            case "/card":
                return select(list("cards.json"), device, classIds, true);
            case "/face":
                return select(list("faces.json"), device, classIds, true);
            case "/banner":
                return select(list("banners.json"), device, classIds, false);
            case "/attend_register":
                Map<?, ?> check = (Map<?, ?>) Json.parse(p.get("data"));
                if ("1".equals(String.valueOf(check.get("attendType")))
                        && find(list("cards.json"), "innerCode", String.valueOf(check.get("innerCode"))) == null) {
                    throw new Refusal(-6, "校园卡无效");
                }
                Files.createDirectories(dir.resolve("received"));
                Files.write(dir.resolve("received/checks.jsonl"), (Json.write(check) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return null;
            case "/exception":
                Path log = dir.resolve("received/exceptions/" + p.get("serialNo") + "_" + Long.parseLong(p.get("checkTime")) + ".log");
                Files.createDirectories(log.getParent());
                Files.write(log, String.valueOf(p.get("content")).getBytes(StandardCharsets.UTF_8));
                return null;
            default:
                return NOT_FOUND;
        }
    }

    /** A serial given: that device, now bound to deviceId; else the device bound to deviceId. */
    @SuppressWarnings("unchecked")
    private Object login(List<Object> devices, String deviceId, String serialNo) throws IOException {
        Map<String, Object> device = (Map<String, Object>) find(devices, serialNo == null ? "deviceId" : "serialNo",
                serialNo == null ? deviceId : serialNo);
        if (device == null) {
            throw new Refusal(-3, "设备未登记");
        }
        if (serialNo != null) {
            for (Object other : devices) {
                if (deviceId != null && deviceId.equals(((Map<?, ?>) other).get("deviceId"))) {
                    ((Map<String, Object>) other).remove("deviceId");
                }
            }
            device.put("deviceId", deviceId);
            Files.write(dir.resolve("devices.json"), Json.write(devices).getBytes(StandardCharsets.UTF_8));
        }
        return device;
    }

    /**
     * Entries of the device: a serialNo or schoolId they hold must be the device's; with persons,
     * students (identity 0) only of the classes asked for. Relative url/faceUrl become absolute.
     */
    @SuppressWarnings("unchecked")
    private List<Object> select(List<Object> all, Map<?, ?> device, List<String> classIds, boolean persons) {
        List<Object> out = new ArrayList<>();
        for (Object o : all) {
            Map<String, Object> e = (Map<String, Object>) o;
            if (e.containsKey("serialNo") && !e.get("serialNo").equals(device.get("serialNo"))
                    || e.containsKey("schoolId") && !e.get("schoolId").equals(device.get("schoolId"))
                    || persons && "0".equals(String.valueOf(e.get("identity"))) && !classIds.contains(String.valueOf(e.get("organId")))) {
                continue;
            }
            for (String key : new String[]{"url", "faceUrl"}) {
                if (e.get(key) instanceof String && ((String) e.get(key)).startsWith("/")) {
                    e.put(key, base + e.get(key));
                }
            }
            out.add(e);
        }
        return out;
    }

    /** OBS settings of obs.json; endPoint and domain default to this server. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> obs() throws IOException {
        Map<String, Object> obs = (Map<String, Object>) Json.parse(read("obs.json"));
        obs.putIfAbsent("endPoint", base);
        obs.putIfAbsent("domain", base + "/" + obs.get("bucket"));
        return obs;
    }

    private static Map<?, ?> find(List<Object> entries, String key, String value) {
        for (Object o : entries) {
            if (value != null && value.equals(String.valueOf(((Map<?, ?>) o).get(key)))) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String name) throws IOException {
        return (List<Object>) Json.parse(read(name));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static String sign(Map<String, String> p, String token) {
        StringBuilder sb = new StringBuilder(token);
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        return md5(sb.append(token).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, Long or Double, String, Boolean, null. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            return new Json(s).value();
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String key = string();
                    ws();
                    i++; // ':'
                    m.put(key, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (Object word : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int at = "btnfr".indexOf(c);
                    if (at >= 0) {
                        c = "\b\t\n\f\r".charAt(at);
                    } else if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object v) {
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (v instanceof Collection) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (Collection<?>) v) {
                    b.append(b.length() > 1 ? "," : "").append(write(o));
                }
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            }
            return String.valueOf(v);
        }
    }
}
