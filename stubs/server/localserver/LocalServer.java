package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers (gateway, gray switches, clock, download host config, event and log uploads): one
 * JDK HttpServer on the loopback that answers from its data files (stubs/server/data, or -Dlocalserver.data) and keeps
 * every request it gets (received()). The app reaches it through the host setting (SwitchHostLocalInterceptor).
 * Endpoints: handle(pathPattern, handler), where * matches any text; a later pattern wins. Each class of this package
 * that implements LocalServer.Endpoints is registered at start. A POST or PUT nobody handles is kept and answered
 * {"success":true}; any other unhandled request gets 404.
 * Run: java -cp <classes> localserver.LocalServer [port]; tests: LocalServer.start(0).
 */
public final class LocalServer {
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    public interface Endpoints {
        void register(LocalServer server);
    }

    /** A request as received; host is the app's original host (X-Forwarded-Host) when the host setting sent it. */
    public static final class Req {
        public final String method, host, path, query;
        public final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            headers.putAll(ex.getRequestHeaders());
            String forwarded = header("X-Forwarded-Host");
            host = forwarded != null ? forwarded : header("Host");
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return json(200, json);
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Handler> exact = new ConcurrentHashMap<>();
    private final List<Map.Entry<Pattern, Handler>> patterns = new CopyOnWriteArrayList<>();
    private final Map<String, String> data = new ConcurrentHashMap<>();
    private final List<Req> received = Collections.synchronizedList(new ArrayList<>());

    private LocalServer(int port) throws IOException {
        dataDir = new File(System.getProperty("localserver.data", "stubs/server/data"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        registerCore();
        registerEndpoints();
        http.start();
    }

    public static LocalServer start(int port) {
        try {
            return new LocalServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the local server on port " + port, e);
        }
    }

    public static void main(String[] args) {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("local server on " + s.baseUrl() + " (data: " + s.dataDir.getAbsolutePath() + ")");
        System.out.println("host setting: -Dconfig.key.holder=*.example -Dconfig.value.holder=" + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler for a path, or for a path pattern where * matches any text. */
    public LocalServer handle(String path, Handler handler) {
        if (!path.contains("*")) {
            exact.put(path, handler);
        } else {
            patterns.add(0, Map.entry(glob(path), handler));
        }
        return this;
    }

    /** A data file's text (cached), or null when there is none. */
    public String data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                return new String(Files.readAllBytes(new File(dataDir, n).toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** Replaces a data file's text for this server (the file stays as it is). */
    public void data(String name, String text) {
        data.put(name, text);
    }

    public List<Req> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests whose path matches the pattern (* matches any text). */
    public List<Req> received(String pathPattern) {
        Pattern p = glob(pathPattern);
        List<Req> out = new ArrayList<>();
        for (Req r : received()) if (p.matcher(r.path).matches()) out.add(r);
        return out;
    }

    private static Pattern glob(String pattern) {
        StringBuilder re = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) re.append(re.length() == 0 ? "" : ".*").append(Pattern.quote(part));
        return Pattern.compile(re.toString());
    }

    private void registerCore() {
        // Gray switches: {"<group>": [{"name", "sign", "value", "raw"}]}, as the gray host answers /versions/info.
        handle("*/versions/info", r -> fileReply("gray.json"));
        // Server clock (the reply's Date header also carries it).
        handle("/time", r -> Reply.json("{\"success\":true,\"data\":" + System.currentTimeMillis() + "}"));
        handle("*/getSystemTime", r -> Reply.json("{\"success\":true,\"data\":" + System.currentTimeMillis() + "}"));
        // Download host config, one file for every environment and region name.
        for (String name : Arrays.asList("renvalio.json", "sparkedu.json", "sparkedu_cn.json")) {
            handle("*/" + name, r -> fileReply("downloadhost.json"));
        }
        // Event uploads (stat and ITS batches): kept in received().
        handle("*/ts/upload", r -> Reply.json("{\"success\":true}"));
        handle("*/its/upload", r -> Reply.json("{\"success\":true}"));
    }

    private Reply fileReply(String name) {
        String text = data(name);
        return text == null ? Reply.json(404, "{\"success\":false,\"msg\":\"no data " + name + "\"}") : Reply.json(text);
    }

    private void registerEndpoints() {
        URL here = LocalServer.class.getResource("LocalServer.class");
        if (here == null || !"file".equals(here.getProtocol())) return;
        try {
            File[] files = new File(here.toURI()).getParentFile().listFiles((d, n) -> n.endsWith(".class") && !n.contains("$"));
            Arrays.sort(files);
            for (File f : files) {
                Class<?> c = Class.forName("localserver." + f.getName().replace(".class", ""));
                if (Endpoints.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    ((Endpoints) c.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private Handler find(String path) {
        Handler h = exact.get(path);
        if (h != null) return h;
        for (Map.Entry<Pattern, Handler> e : patterns) if (e.getKey().matcher(path).matches()) return e.getValue();
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            received.add(req);
            Handler h = find(req.path);
            if (h != null) reply = h.handle(req);
            else if (req.method.equals("POST") || req.method.equals("PUT")) reply = Reply.json("{\"success\":true}");
            else reply = Reply.json(404, "{\"success\":false,\"msg\":\"no handler for " + req.path + "\"}");
        } catch (Exception e) {
            reply = Reply.json(500, "{\"success\":false,\"msg\":\"" + String.valueOf(e).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }
}
