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

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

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
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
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

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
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
