// Part of the stand-in for the app's API server, which can't be had here: one request as the
// handlers see it (API name, query and form parameters, headers, the signed-in member).
package com.naver.android.pholar.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    private final String method;
    private final String path;
    private final String rawQuery;
    private final String host;
    private final String scheme;
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final byte[] body;
    private final StandInState state;

    ApiRequest(HttpExchange exchange, StandInState state) throws IOException {
        this.state = state;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        this.host = exchange.getRequestHeaders().getFirst("Host");
        this.scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        this.body = readAll(exchange.getRequestBody());
        parseForm(rawQuery);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, "UTF-8"));
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        this.name = last.endsWith(".json") ? last.substring(0, last.length() - 5) : last;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    /** The API name: the last path part without ".json". */
    public String name() { return name; }
    public String method() { return method; }
    public String path() { return path; }
    public String rawQuery() { return rawQuery; }
    public String host() { return host; }
    public byte[] body() { return body; }

    /** "http[s]://host[:port]" as the client addressed this server. */
    public String baseUrl() { return scheme + "://" + host; }

    public String param(String key) { return params.get(key); }

    public String param(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    public long longParam(String key, long def) {
        String v = params.get(key);
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Map<String, String> params() { return params; }

    public String header(String key) { return headers.get(key.toLowerCase()); }

    /** The token of "Authorization: Bearer <token>", or null. */
    public String bearerToken() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return auth.substring(7).trim();
    }

    /** The member whose session token the request carries, or null. */
    public StandInState.Member member() {
        return state.memberBySession(bearerToken());
    }
}
