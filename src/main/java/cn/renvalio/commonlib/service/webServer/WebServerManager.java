/*
 * Serves files under the H5 package folder over plain HTTP/1.1 on 127.0.0.1. getInstance() creates
 * the single server lazily and starts it before publishing it. start() binds a port the system
 * chooses and runs an acceptor thread that hands each connection to a pooled worker. serve()
 * answers one GET or HEAD per connection, resolve() maps the path to a file inside the root, and
 * respond() writes the headers and body before the socket closes.
 */
package cn.renvalio.commonlib.service.webServer;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.renvalio.commonlib.common.Constants;

/**
 * The local web server of the H5 packages: it serves the package folder (Constants.FilePath
 * .H5_FOLDER) over HTTP on a free loopback port, for the mini-apps that load their files from it.
 * It starts with the first getInstance().
 */
public class WebServerManager {
    private static final String TAG = "WebServerManager";
    private static final String IP = "127.0.0.1";
    /**
     * volatile, so the double-checked read in getInstance sees a fully started server.
     */
    private static volatile WebServerManager instance;

    private final File root;
    private ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    WebServerManager(File root) {
        this.root = root;
    }

    public static WebServerManager getInstance() {
        if (instance == null) {
            synchronized (WebServerManager.class) {
                if (instance == null) {
                    WebServerManager manager = new WebServerManager(new File(Constants.FilePath.H5_FOLDER));
                    // The server is started before it is assigned, so callers never get one that
                    // has not started. A failed start is not retried, and the instance keeps port
                    // -1.
                    manager.start();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public String getServerIp() {
        return IP;
    }

    /** The port served on, or -1 when the server could not start. */
    public int getServerPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    void start() {
        try {
            // Port 0 lets the system pick a free port, with a backlog of 50. The socket is bound
            // to loopback, so only connections from this device arrive.
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName(IP));
        } catch (IOException e) {
            Log.e(TAG, "cannot start: " + e.getMessage());
            return;
        }
        Thread acceptor = new Thread(() -> {
            // Accept errors are swallowed and the loop checks isClosed again, so it ends only when
            // the socket is closed.
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed, or one failed accept
                }
            }
        }, TAG);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            String line;
            // Headers are read up to the blank line and dropped; no request body is read.
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            OutputStream out = s.getOutputStream();
            // Example: "GET /game/index.html?v=2 HTTP/1.1" splits into GET and
            // /game/index.html?v=2. An empty connection gives no parts, so the reply is a 405.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                respond(out, "405 Method Not Allowed", "text/plain", -1, null);
                return;
            }
            File file = resolve(parts[1]);
            if (file == null) {
                respond(out, "404 Not Found", "text/plain", -1, null);
                return;
            }
            // For HEAD the resource is null, which try-with-resources skips; the reply still
            // carries the file's length.
            try (InputStream body = "HEAD".equals(parts[0]) ? null : new FileInputStream(file)) {
                respond(out, "200 OK", contentType(file.getName()), file.length(), body);
            }
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + e.getMessage());
        }
    }

    /** The file a request path names inside the root (a folder gives its index.html); null if none. */
    File resolve(String target) throws IOException {
        String path = target;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // '+' is escaped first because URLDecoder turns it into a space, so "/a+b%20c.js" decodes
        // to "/a+b c.js".
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        File base = root.getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        // Canonical paths are compared with the separator appended, so "/../x", or a sibling such
        // as h5old next to h5, gives null. The root itself is allowed, so "/" maps to its
        // index.html.
        if (!file.getPath().equals(base.getPath()) && !file.getPath().startsWith(base.getPath() + File.separator)) {
            return null;
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        return file.isFile() ? file : null;
    }

    private static String contentType(String name) {
        int dot = name.lastIndexOf('.');
        // The extension is lowercased, so "App.JS" looks up "js"; a name with no dot gives an
        // empty extension.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            // Fallbacks cover common web types the platform table may lack; anything else is sent
            // as octet-stream.
            type = "js".equals(ext) ? "application/javascript" : "json".equals(ext) ? "application/json"
                    : "css".equals(ext) ? "text/css" : "html".equals(ext) ? "text/html" : "application/octet-stream";
        }
        return type;
    }

    private static void respond(OutputStream out, String status, String type, long length, InputStream body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Access-Control-Allow-Origin: *\r\n")
                .append("Connection: close\r\n")
                .append("Content-Length: ").append(Math.max(length, 0)).append("\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = body.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }
}
