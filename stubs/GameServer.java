/*
 * Stand-in for the game's server, which is not here. Run: java stubs/GameServer.java PORT DIR
 * /url.xml answers the base address; /r3.do keeps a player's name, score and the day
 * (state 1; state 0 without a name or a numeric score); /r4.do answers the best 20;
 * any other path is a file from DIR, from byte N on with "RANGE: bytes=N-".
 * With chunked set, answers are sent chunked, with no length.
 * "$BASE" in a .do file stands for the base address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer implements HttpHandler {
    public final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public boolean chunked;
    private final List<String[]> scores = new CopyOnWriteArrayList<>();
    private final File dir;
    private final String base;

    public static void main(String[] args) throws IOException {
        new GameServer(Integer.parseInt(args[0]), new File(args[1]));
    }

    public GameServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this);
        server.start();
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        int code = 200;
        String text = null;
        byte[] body = new byte[0];
        if (path.equals("/url.xml")) {
            text = "<url>" + base + "/</url>";
        } else if (path.equals("/r3.do")) {
            String name = query.getOrDefault("name", ""), goal = query.getOrDefault("goal", "");
            boolean ok = !name.isEmpty() && goal.matches("\\d+");
            if (ok)
                scores.add(new String[] { name.replace("&", "&amp;").replace("<", "&lt;"), goal, LocalDate.now().toString() });
            text = "<result><state>" + (ok ? 1 : 0) + "</state></result>";
        } else if (path.equals("/r4.do")) {
            StringBuilder rank = new StringBuilder("<rank>");
            scores.stream().sorted((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1]))).limit(20)
                    .forEach(s -> rank.append("<user><username>" + s[0] + "</username><goal>" + s[1]
                            + "</goal><datetime>" + s[2] + "</datetime></user>"));
            text = rank.append("</rank>").toString();
        } else if (new File(dir, path).isFile()) {
            body = Files.readAllBytes(new File(dir, path).toPath());
            if (path.endsWith(".do"))
                text = new String(body, UTF_8).replace("$BASE", base);
            String range = ex.getRequestHeaders().getFirst("RANGE");
            if (range != null && range.matches("bytes=\\d+-")) {
                code = 206;
                body = Arrays.copyOfRange(body, Math.min(body.length, Integer.parseInt(range.replaceAll("\\D", ""))), body.length);
            }
        } else {
            code = 404;
        }
        if (text != null)
            body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + text).getBytes(UTF_8);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : chunked ? 0 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
