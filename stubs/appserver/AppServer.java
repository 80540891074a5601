// Stand-in for the publisher's app server (appserver.example, which can't be had here).
// Serves the app list built from a data file, the icon files beside it, and stores push tokens.
// Data file, one tab-separated record a line: "privacy_link <url>", "ac_link <url>",
// "app <name> <link> <icon file>". Run: java appserver.AppServer <port> <data file>
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AppServer {

    private final HttpServer server;
    private final File dataFile;
    private final List<String[]> tokens = new ArrayList<>();

    private AppServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/apps/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().substring(14).split("/");
                if (parts.length != 3) {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "application/json", appList().toString().getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File icon = new File(AppServer.this.dataFile.getParentFile(),
                        new File(exchange.getRequestURI().getPath()).getName());
                if (icon.isFile()) {
                    // a byte stream: on the JVM host, URL.getContent() turns image/* answers into AWT
                    // image sources, where Android hands back the stream that the app reads
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/service/storeGCM/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String publisher = exchange.getRequestURI().getPath().substring(18);
                String appId = null, token = null;
                for (String pair : readBody(exchange.getRequestBody()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                    if (kv[0].equals("app_id")) appId = value;
                    if (kv[0].equals("device_token")) token = value;
                }
                JSONObject answer = new JSONObject();
                try {
                    if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
                        answer.put("success", 0);
                    } else {
                        synchronized (tokens) {
                            tokens.add(new String[]{publisher, appId, token});
                        }
                        System.out.println("stored token " + token + " for app " + appId + " of " + publisher);
                        answer.put("success", 1);
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
            }
        });
        server.start();
    }

    public static AppServer start(int port, File dataFile) throws IOException {
        return new AppServer(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each stored token as {publisher, app_id, device_token}. */
    public List<String[]> tokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    private JSONObject appList() throws IOException {
        JSONObject answer = new JSONObject();
        JSONArray apps = new JSONArray();
        try {
            for (String line : Files.readAllLines(dataFile.toPath())) {
                String[] f = line.split("\t");
                if (f[0].equals("app") && f.length == 4) {
                    apps.put(new JSONObject().put("application_name", f[1])
                            .put("application_link", f[2]).put("icon", f[3]));
                } else if (f.length == 2) {
                    answer.put(f[0], f[1]);
                }
            }
            answer.put("data", apps);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return answer;
    }

    private static String readBody(InputStream in) throws IOException {
        StringBuilder body = new StringBuilder();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.append(new String(buffer, 0, n, "UTF-8"));
        }
        return body.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("app server stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
