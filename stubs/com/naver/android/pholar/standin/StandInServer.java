// Stands in for the app's API server (its gateway, the NeoID login API and the file hosts), which
// can't be had here. A small HTTP server on 127.0.0.1: each request is routed by its API name (the
// last path part without ".json", e.g. tokenCheckV2 from /pholarApp/pholar/tokenCheckV2.json,
// connections from /gpop/v1/connections.json) to a handler, and each reply is computed from the
// request and the in-memory StandInState, in the {resultStatus, result} shape the app parses.
// Only the JDK and Jackson 1.9 are used, so it runs the same inside and outside Robolectric.
//
// Run alone: java ... com.naver.android.pholar.standin.StandInServer --data stubs/standin-data.json --port 8080 [--port 80]
package com.naver.android.pholar.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One API: computes a reply from the request and the state. */
    public interface Handler {
        Reply handle(ApiRequest request) throws Exception;
    }

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private final StandInState state;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Boolean> signed = new HashMap<String, Boolean>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final List<java.net.ServerSocket> fronts = new ArrayList<java.net.ServerSocket>();
    private final Signature signature = Signature.fromClassPath();
    /** Every API name requested, in order (for logs and tests of later issues). */
    private final List<String> calls = new ArrayList<String>();

    public StandInServer(StandInState state) {
        this.state = state;
        AccountApis.register(this);
        FeedApis.register(this);
        PostPageApis.register(this);
        ProfileApis.register(this);
        AlbumApis.register(this);
        DiscoveryApis.register(this);
        SearchApis.register(this);
        NotiApis.register(this);
        SettingApis.register(this);
        ViewerApis.register(this);
        CrossApis.register(this);
        ComposeApis.register(this);
        EditApis.register(this);
    }

    public static StandInServer fromDataFile(File dataFile) throws IOException {
        return new StandInServer(StandInState.load(dataFile));
    }

    /** Adds an API whose URL the app signs (msgpad/md are checked when the key is known). */
    public void api(String name, Handler handler) {
        handlers.put(name, handler);
        signed.put(name, true);
    }

    /** Adds an API whose URL is not signed (connections.json, files). */
    public void unsignedApi(String name, Handler handler) {
        handlers.put(name, handler);
        signed.put(name, false);
    }

    public StandInState state() {
        return state;
    }

    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    /** Listens on 127.0.0.1:port (0 = a free port); returns the port. May be called for several ports. */
    public int listen(int port) throws IOException {
        return start(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
    }

    /** Listens with TLS on 127.0.0.1:port (the app's fixed https hosts), with the key and certificate of a PKCS12 file. */
    public int listenTls(int port, File keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return listenTls(port, tls);
    }

    private int start(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    /** Listens with TLS (HTTPS) on 127.0.0.1:port, with the certificate of that context; returns the port. */
    public int listenTls(int port, SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return start(server);
    }

    /**
     * Listens on 127.0.0.1:port through a front that takes request targets with characters the JDK
     * server's strict URI parser refuses (the video host's completion URL carries raw JSON): it
     * escapes them in the request line, asks for the connection to close after the reply, and
     * relays the rest to this server on a free port. Returns the port.
     */
    public int listenLenient(int port) throws IOException {
        final java.net.ServerSocket front = new java.net.ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final int inner = listen(0);
        fronts.add(front);
        final java.util.concurrent.ExecutorService relays = Executors.newCachedThreadPool();
        relays.execute(() -> {
            while (!front.isClosed()) {
                try {
                    java.net.Socket client = front.accept();
                    relays.execute(() -> relay(client, inner, relays));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return front.getLocalPort();
    }

    private static void relay(java.net.Socket client, int inner, java.util.concurrent.Executor relays) {
        try (java.net.Socket server = new java.net.Socket(InetAddress.getByName("127.0.0.1"), inner); java.net.Socket c = client) {
            java.io.InputStream in = c.getInputStream();
            String[] request = line(in).split(" ");
            StringBuilder head = new StringBuilder();
            for (char ch : request[1].toCharArray()) {
                head.append("\"{}[]|^`<>\\".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            head.insert(0, request[0] + " ").append(" ").append(request[2]).append("\r\n");
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (!header.toLowerCase().startsWith("connection:")) {
                    head.append(header).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            final java.io.OutputStream toServer = server.getOutputStream();
            toServer.write(head.toString().getBytes("ISO-8859-1"));
            relays.execute(() -> pipe(in, toServer));
            pipe(server.getInputStream(), c.getOutputStream());
        } catch (IOException | RuntimeException ended) {
            // the client or the server went away
        }
    }

    private static String line(java.io.InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static void pipe(java.io.InputStream from, java.io.OutputStream to) {
        byte[] buf = new byte[8192];
        try {
            for (int n = from.read(buf); n > 0; n = from.read(buf)) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException ended) {
            // the other side closed
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        for (java.net.ServerSocket front : fronts) {
            try {
                front.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        fronts.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            ApiRequest request = new ApiRequest(exchange, state);
            synchronized (this) {
                calls.add(request.name());
            }
            Handler handler = handlers.get(request.name());
            if (handler == null && request.path().startsWith("/files/")) {
                handler = handlers.get("files");
            }
            if (handler == null && request.path().contains("/simpleUpload/")) {
                handler = handlers.get("simpleUpload");
            }
            if (handler == null && request.host() != null && request.host().startsWith("thumb.photo.cloud.")) {
                handler = handlers.get("cloudThumb");
            }
            if (handler == null) {
                System.err.println("stand-in server: no API " + request.path());
                reply = Reply.fail(404, 404, "no such API: " + request.path());
            } else if (Boolean.TRUE.equals(signed.get(request.name())) && !signature.verify(request)) {
                reply = Reply.fail(401, 401, "invalid signature (msgpad/md)");
            } else {
                synchronized (state) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, 500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonNode node) {
            try {
                return new Reply(200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(node));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** {"resultStatus":"success","result":result} */
        public static Reply success(JsonNode result) {
            ObjectNode root = MAPPER.createObjectNode();
            root.put("resultStatus", "success");
            root.put("result", result == null ? MAPPER.createObjectNode() : result);
            return json(root);
        }

        /** {"resultStatus":"fail","result":{"errorCode":code,"errorMessage":message}} with HTTP 200. */
        public static Reply fail(int errorCode, String message) {
            return fail(200, errorCode, message);
        }

        public static Reply fail(int status, int errorCode, String message) {
            ObjectNode root = MAPPER.createObjectNode();
            root.put("resultStatus", "fail");
            ObjectNode result = root.putObject("result");
            result.put("errorCode", errorCode);
            result.put("errorMessage", message);
            Reply json = json(root);
            return new Reply(status, json.contentType, json.body);
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File("stubs/standin-data.json");
        List<Integer> ports = new ArrayList<Integer>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--data".equals(args[i])) {
                data = new File(args[i + 1]);
            } else if ("--port".equals(args[i])) {
                ports.add(Integer.parseInt(args[i + 1]));
            }
        }
        if (ports.isEmpty()) {
            ports.add(0);
        }
        StandInServer server = fromDataFile(data);
        for (int port : ports) {
            System.out.println("stand-in server listening on 127.0.0.1:" + server.listen(port));
        }
    }
}
