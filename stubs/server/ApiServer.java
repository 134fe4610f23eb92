/*
 * Stand-in for the app's HTTP API server (app.net.ApiService, base http://<host>/api/), which
 * cannot be had. It listens on this machine only (127.0.0.1), on the port of the app data's
 * `hosts` entry "localhost:18080".
 *
 *   java stubs/server/ApiServer.java [port, default 18080] [data dir, default target/api-server]
 *
 * GET  /api/ping                 host check (HostChecker): {"code":1,"message":"pong"}
 * POST /api/user/guest_login     creates a guest user (new userid, nickname, token) and answers it
 *                                with the online config `app_config` read from settings.json
 * POST /api/content/report_data  stores the event and answers {"code":1,"data":{"state":"<n>"}},
 *                                n = how many events of that name the user has reported
 * A login that sends the login_token of a stored user gets that user back.
 *
 * Posts are application/x-www-form-urlencoded and signed as app.net.sign.FormSignInterceptor
 * does: every field except "sign", sorted by name, as name=value (decoded values) joined with
 * '&'; sign = lowercase hex MD5 of that text (UTF-8). A bad or missing sign, or a missing field the
 * app always sends, answers {"code":0,"message":...}.
 * Users and events are kept in memory and appended to users.jsonl / events.jsonl in the data dir;
 * users are read back at start. The online config is stubs/server/settings.json (re-read on each
 * login; relative to the working directory, or -Dsettings=<file>).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final List<String> COMMON = List.of("package_name", "app_name", "device_id", "equipment", "app_version", "sys_version");
    static final List<String> LOGIN = List.of("emulator");
    static final List<String> REPORT = List.of("event_name", "ecpm", "report_data", "ad_source");

    static Path dataDir;
    static Path settings = Path.of(System.getProperty("settings", "stubs/server/settings.json"));
    static final Map<String, Map<String, String>> usersByToken = new HashMap<>();
    static final List<Map<String, String>> events = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        dataDir = Path.of(args.length > 1 ? args[1] : "target/api-server");
        Files.createDirectories(dataDir);
        Path users = dataDir.resolve("users.jsonl");
        if (Files.exists(users)) {
            for (String line : Files.readAllLines(users, StandardCharsets.UTF_8)) {
                if (!line.isBlank()) { Map<String, String> u = parseFlat(line); usersByToken.put(u.get("token"), u); }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", ApiServer::handle);
        server.start();
        System.out.println("ApiServer listening on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String answer;
        int status = 200;
        try {
            if (path.equals("/api/ping") && method.equals("GET")) {
                answer = "{\"code\":1,\"message\":\"pong\"}";
            } else if (path.equals("/api/user/guest_login") && method.equals("POST")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = checkForm(form, LOGIN);
                if (answer == null) answer = guestLogin(form);
            } else if (path.equals("/api/content/report_data") && method.equals("POST")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = checkForm(form, REPORT);
                if (answer == null) answer = report(form);
            } else {
                status = 404;
                answer = fail(404, "no such endpoint: " + method + " " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = fail(500, String.valueOf(e));
        }
        System.out.println(method + " " + path + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Null when the form holds the common fields, the endpoint's fields and a valid sign; else the failure answer. */
    static String checkForm(Map<String, String> form, List<String> fields) throws Exception {
        for (List<String> list : List.of(COMMON, fields)) {
            for (String f : list) if (!form.containsKey(f)) return fail(0, "missing field: " + f);
        }
        String sign = form.get("sign");
        if (sign == null || sign.isEmpty()) return fail(0, "missing sign");
        if (!sign.equals(sign(form))) return fail(0, "bad sign");
        return null;
    }

    static String sign(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String guestLogin(Map<String, String> form) throws IOException {
        Map<String, String> user = usersByToken.get(form.get("login_token"));
        if (user == null) {
            String id = String.valueOf(10001 + usersByToken.size());
            user = new LinkedHashMap<>();
            user.put("userid", id);
            user.put("nickname", "游客" + id);
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
            user.put("device_id", form.get("device_id"));
            user.put("package_name", form.get("package_name"));
            user.put("time", String.valueOf(System.currentTimeMillis()));
            usersByToken.put(user.get("token"), user);
            append("users.jsonl", user);
        }
        String config = Files.readString(settings, StandardCharsets.UTF_8).trim();
        if (!config.startsWith("{")) throw new IOException(settings + " does not hold a JSON object");
        return "{\"code\":1,\"message\":\"ok\",\"data\":{\"userid\":" + quote(user.get("userid"))
                + ",\"nickname\":" + quote(user.get("nickname")) + ",\"token\":" + quote(user.get("token"))
                + ",\"app_config\":" + config + "}}";
    }

    static String report(Map<String, String> form) throws IOException {
        Map<String, String> user = usersByToken.get(form.get("login_token"));
        String userid = user != null ? user.get("userid") : form.getOrDefault("userid", "");
        Map<String, String> event = new LinkedHashMap<>();
        for (String f : REPORT) event.put(f, form.get(f));
        event.put("userid", userid);
        event.put("device_id", form.get("device_id"));
        event.put("time", String.valueOf(System.currentTimeMillis()));
        events.add(event);
        append("events.jsonl", event);
        long state = events.stream().filter(e -> e.get("userid").equals(userid)
                && e.get("event_name").equals(event.get("event_name"))).count();
        return "{\"code\":1,\"message\":\"ok\",\"data\":{\"state\":\"" + state + "\"}}";
    }

    static void append(String file, Map<String, String> record) throws IOException {
        StringBuilder line = new StringBuilder("{");
        for (Map.Entry<String, String> e : record.entrySet()) {
            if (line.length() > 1) line.append(',');
            line.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        Files.writeString(dataDir.resolve(file), line.append("}\n"), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Reads back a line that append wrote: one flat object of string values. */
    static Map<String, String> parseFlat(String line) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\":(null|\"((?:[^\"\\\\]|\\\\.)*)\")").matcher(line);
        while (m.find()) map.put(unquote(m.group(1)), m.group(3) == null ? null : unquote(m.group(3)));
        return map;
    }

    static String fail(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String unquote(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { b.append(c); continue; }
            char n = s.charAt(++i);
            if (n == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(n);
        }
        return b.toString();
    }
}
