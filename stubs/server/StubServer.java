/*
 * Stand-ins for the two servers the app talks to, for running the app without them. Not part of
 * the app build.
 *
 * 1. The speaker device's HTTP API (port 80 by default, as the app reaches the device at
 *    http://ADDRESS/). It answers every command with 200 and prints it:
 *      GET /cmd?c=pause             -> "cmd pause"
 *      GET /p1?type=mode&val=3      -> "p1 mode 3"
 *      GET /wifisave?s=NAME&p=PASS  -> "wifisave NAME PASS" (the hotspot name and password)
 * 2. A small replacement for the news sheet (port 8081 by default, the app's sheet_url string).
 *    Every request gets {"values": [...]} from sheet.json next to this file, re-read each time.
 *
 * Run (Java 17, JDK only), from the project root or from stubs/server:
 *   java stubs/server/StubServer.java [devicePort] [sheetPort] [bindAddress]
 * Without bindAddress it listens on all addresses.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int devicePort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int sheetPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        String bind = args.length > 2 ? args[2] : null;

        HttpServer device = HttpServer.create(address(bind, devicePort), 0);
        device.createContext("/cmd", ex -> command(ex, "cmd", "c"));
        device.createContext("/p1", ex -> command(ex, "p1", "type", "val"));
        device.createContext("/wifisave", ex -> command(ex, "wifisave", "s", "p"));
        device.start();

        Path data = Files.exists(Path.of("stubs/server/sheet.json"))
                ? Path.of("stubs/server/sheet.json") : Path.of("sheet.json");
        HttpServer sheet = HttpServer.create(address(bind, sheetPort), 0);
        sheet.createContext("/", ex -> {
            byte[] body = Files.readAllBytes(data);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 200, body);
        });
        sheet.start();

        System.out.println("device on port " + devicePort + ", sheet on port " + sheetPort
                + " (" + data.toAbsolutePath() + ")");
    }

    private static InetSocketAddress address(String bind, int port) {
        return bind == null ? new InetSocketAddress(port) : new InetSocketAddress(bind, port);
    }

    private static void command(HttpExchange ex, String name, String... keys) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        StringBuilder line = new StringBuilder(name);
        for (String key : keys) {
            line.append(' ').append(query.get(key));
        }
        System.out.println(line);
        send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
