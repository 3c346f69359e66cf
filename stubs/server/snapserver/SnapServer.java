package snapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the snap service, which can't be had here: users, passwords and friends come from a
 * seed file; what is sent is kept in memory. Endpoints (on 127.0.0.1):
 * POST /login (form: username, password) gives the user's JSON, or 401 with a message;
 * POST /send (multipart: username, password, receivers comma-separated, time, story, photo) stores
 * the photo once per receiver (and on the sender's story when story is true);
 * GET /blob?username=&id= gives the media of a snap sent to that user, else 404.
 */
public class SnapServer {

    record Snap(String id, String sender, String receiver, int m, int t, long sts, byte[] media) {
    }

    record Reply(int code, String type, byte[] body) {
    }

    interface Route {
        Reply run(Map<String, byte[]> params) throws IOException;
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> friends = new HashMap<>();
    private final Map<String, Snap> snaps = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Snap service stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    /** Starts the service on port (0: a free one); handlers run one at a time on its thread. */
    public static HttpServer start(int port, File seed) throws IOException {
        SnapServer service = new SnapServer();
        service.load(seed);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(server, "/login", service::login);
        route(server, "/send", service::send);
        route(server, "/blob", service::blob);
        server.start();
        return server;
    }

    private void load(File seed) throws IOException {
        List<String[]> snapLines = new ArrayList<>();
        for (String line : Files.readAllLines(seed.toPath(), UTF_8)) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            } else if (w[0].equals("user") && w.length >= 3) {
                passwords.put(w[1], w[2]);
                friends.put(w[1], w.length > 3 ? List.of(w[3].split(",")) : List.of());
            } else if (w[0].equals("snap") && w.length == 5) {
                snapLines.add(w);
            } else {
                throw new IOException("Bad seed line: " + line);
            }
        }
        long start = System.currentTimeMillis();
        File dir = seed.getAbsoluteFile().getParentFile();
        for (int i = 0; i < snapLines.size(); i++) {
            String[] w = snapLines.get(i);
            byte[] media = Files.readAllBytes(new File(dir, w[4]).toPath());
            add(w[1], w[2], Integer.parseInt(w[3]), 5, start - (snapLines.size() - i) * 60000L, media);
        }
    }

    private void add(String sender, String receiver, int m, int t, long sts, byte[] media) {
        String id = UUID.randomUUID().toString();
        snaps.put(id, new Snap(id, sender, receiver, m, t, sts, media));
    }

    private boolean checks(Map<String, byte[]> p) {
        return str(p, "password").equals(passwords.get(str(p, "username")));
    }

    private Reply login(Map<String, byte[]> p) {
        if (!checks(p)) {
            return text(401, "Wrong username or password");
        }
        String user = str(p, "username");
        List<String> names = new ArrayList<>();
        for (String friend : friends.get(user)) {
            names.add("{\"name\":" + quote(friend) + "}");
        }
        Map<String, List<String>> bySender = new LinkedHashMap<>();
        for (Snap s : snaps.values()) {
            if (user.equals(s.receiver)) {
                bySender.computeIfAbsent(s.sender, k -> new ArrayList<>()).add("{\"id\":" + quote(s.id)
                        + ",\"sn\":" + quote(s.sender) + ",\"ts\":" + s.sts + ",\"sts\":" + s.sts + ",\"m\":" + s.m
                        + ",\"t\":" + s.t + ",\"st\":1,\"broadcast\":0,\"broadcast_hide_timer\":false"
                        + ",\"replayed\":false,\"zipped\":false}");
            }
        }
        List<String> conversations = new ArrayList<>();
        bySender.forEach((sender, list) -> conversations.add(
                "{\"sender\":" + quote(sender) + ",\"snaps\":[" + String.join(",", list) + "]}"));
        String json = "{\"username\":" + quote(user) + ",\"friends\":[" + String.join(",", names)
                + "],\"conversations\":[" + String.join(",", conversations) + "]}";
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    private Reply send(Map<String, byte[]> p) {
        if (!checks(p)) {
            return text(401, "Wrong username or password");
        }
        byte[] photo = p.get("photo");
        int t = Integer.parseInt(str(p, "time").trim());
        List<String> to = new ArrayList<>();
        for (String receiver : str(p, "receivers").split(",")) {
            if (receiver.isEmpty()) {
                continue;
            } else if (!passwords.containsKey(receiver)) {
                return text(400, "Unknown receiver " + receiver);
            }
            to.add(receiver);
        }
        if (Boolean.parseBoolean(str(p, "story"))) {
            to.add(null);
        }
        if (photo == null || to.isEmpty()) {
            return text(400, "Nothing to send");
        }
        long now = System.currentTimeMillis();
        for (String receiver : to) {
            add(str(p, "username"), receiver, 0, t, now, photo);
        }
        return text(200, "Sent " + to.size());
    }

    /** A story snap (receiver null) is seen by its sender and the sender's friends. */
    private Reply blob(Map<String, byte[]> p) {
        Snap s = snaps.get(str(p, "id"));
        String user = str(p, "username");
        if (s == null || !(s.receiver == null
                ? user.equals(s.sender) || friends.get(s.sender).contains(user) : s.receiver.equals(user))) {
            return text(404, "No such snap");
        }
        return new Reply(200, s.m == 1 ? "video/mp4" : "image/jpeg", s.media);
    }

    private static void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            Reply reply;
            try {
                reply = route.run(params(exchange));
            } catch (RuntimeException e) {
                reply = text(400, "Bad request: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            exchange.getResponseBody().write(reply.body);
            exchange.close();
        });
    }

    /** The query's fields and the body's, form-encoded or multipart. */
    private static Map<String, byte[]> params(HttpExchange exchange) throws IOException {
        Map<String, byte[]> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String form = exchange.getRequestURI().getRawQuery() + "&";
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(part);
                if (split > 0 && m.find() && m.start() < split) {
                    p.put(m.group(1), part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1));
                }
            }
        } else {
            form += body;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), UTF_8).getBytes(UTF_8));
            }
        }
        return p;
    }

    private static String str(Map<String, byte[]> p, String key) {
        return p.containsKey(key) ? new String(p.get(key), UTF_8) : "";
    }

    private static Reply text(int code, String message) {
        return new Reply(code, "text/plain; charset=utf-8", message.getBytes(UTF_8));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
