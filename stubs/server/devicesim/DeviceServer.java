// Stand-in for the device's web server: serves the files under stubs/www over HTTP on 127.0.0.1; not the real device.
// Run: java stubs/server/devicesim/DeviceServer.java [port] [root]   (defaults: 8080, stubs/www)
package devicesim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DeviceServer {
    private final HttpServer server;
    private final ExecutorService pool;
    private final File root;
    private final List<String> requests = new ArrayList<>();
    private final List<String> posts = new ArrayList<>();

    private DeviceServer(HttpServer server, ExecutorService pool, File root) {
        this.server = server;
        this.pool = pool;
        this.root = root;
    }

    /** Starts serving root on 127.0.0.1:port (0 = any free port). */
    public static DeviceServer start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        DeviceServer s = new DeviceServer(http, pool, root);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> posts() {
        return new ArrayList<>(posts);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] in;
            try (InputStream is = ex.getRequestBody()) {
                in = is.readAllBytes();
            }
            synchronized (this) {
                requests.add(method + " " + path + (query == null ? "" : "?" + query));
                if (method.equals("POST")) posts.add(new String(in, StandardCharsets.UTF_8));
            }
            if (method.equals("POST")) {
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File f = new File(root, path);
            if (path.contains("..") || !f.isFile()) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = f.getName();
            byte[] data = Files.readAllBytes(f.toPath());
            if (name.endsWith(".xml") || name.endsWith(".csv") || name.endsWith(".txt")) {
                String text = new String(data, StandardCharsets.UTF_8).replace("@BASE@", base());
                data = text.getBytes(StandardCharsets.UTF_8);
            }
            String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".csv") ? "text/csv"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File root = new File(args.length > 1 ? args[1] : "stubs/www");
        DeviceServer s = start(port, root);
        System.out.println(s.base());
    }
}
