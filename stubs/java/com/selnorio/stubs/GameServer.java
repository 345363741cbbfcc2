/*
 * Each request is logged in requests before it is routed by path: getPlugin always looks up
 * PPSGameSDK, getSinglePlugin maps sdk_type 11 or 12 through SINGLE_PLUGINS, and /plugins/<name>
 * streams an offered APK, whose md5 pluginAnswer computes afresh on each request. Offers and the
 * push ad sit in synchronized or volatile fields, since callers may change them while the server
 * thread answers.
 */
package com.selnorio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's servers, not the real ones: the plugin update server and the push-ads
 * server, as one small HTTP server on 127.0.0.1 (a port the system picks). It offers the plugins its
 * caller gives it, with the md5 of the APK it serves, and the push ad its caller gives it.
 * GameConfigs.UPDATE_HOST and ADS_HOST point the SDK at {@link #getUrl()}.
 */
public class GameServer {
    private static final String[] SINGLE_PLUGINS = {"11", "PPSGameSingleSDK", "12", "PPSGameSingleAdSDK"};

    private static final class Plugin {
        final File apk;
        final int version;
        final String sdkVersion;

        Plugin(File apk, int version, String sdkVersion) {
            this.apk = apk;
            this.version = version;
            this.sdkVersion = sdkVersion;
        }
    }

    private final HttpServer server;
    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new HashMap<String, Plugin>());
    private volatile String pushAd;
    /** Every request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Offers the plugin {@code name} (PPSGameSDK, PPSGameSingleSDK or PPSGameSingleAdSDK). */
    public void offerPlugin(String name, File apk, int version, String sdkVersion) {
        plugins.put(name, new Plugin(apk, version, sdkVersion));
    }

    /** The push ad's data, a JSON object; null for none. */
    public void setPushAd(String data) {
        pushAd = data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        requests.add(uri.toString());
        if (path.equals("/api_sidebar_sdk/getPlugin")) {
            answer(exchange, 200, pluginAnswer("PPSGameSDK").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api_sidebar_sdk/getSinglePlugin")) {
            String name = "";
            for (int i = 0; i < SINGLE_PLUGINS.length; i += 2) {
                if (SINGLE_PLUGINS[i].equals(query.get("sdk_type"))) {
                    name = SINGLE_PLUGINS[i + 1];
                }
            }
            answer(exchange, 200, pluginAnswer(name).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/plugins/") && plugins.containsKey(path.substring(9))) {
            answer(exchange, 200, Files.readAllBytes(plugins.get(path.substring(9)).apk.toPath()));
        } else if (path.equals("/api_advert/getAds")) {
            String ad = pushAd;
            String body = ad == null ? "{\"status\":0,\"msg\":\"no push ad\"}" : "{\"status\":1,\"data\":" + ad + "}";
            answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private String pluginAnswer(String name) throws IOException {
        Plugin plugin = plugins.get(name);
        if (plugin == null) {
            return "{\"status\":0,\"msg\":\"no plugin " + name + "\"}";
        }
        return "{\"status\":1,\"data\":{\"version\":" + plugin.version + ",\"url\":\"" + getUrl() + "/plugins/" + name
                + "\",\"md5\":\"" + md5(plugin.apk) + "\",\"sdk_version\":\"" + plugin.sdkVersion + "\"}}";
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer to send no body, so a 404 goes out with headers only.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
