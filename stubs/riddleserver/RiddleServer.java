/*
 * Stand-in for the app's riddle server, which can't be had here: a small HTTP server on this
 * machine's loopback that answers the app's requests from its own data folder (stubs/data:
 * riddles.txt and the files that it names).
 *
 * Run from the project folder: java stubs/riddleserver/RiddleServer.java [port] [build stamp] [mode]
 * port: 8080, where AppConfig.baseUrl points; build stamp: the newest app build that it offers
 * (yyyyMMddHHmmss; the default, 00000000000000, is no newer than the app); mode: "0" asks the
 * user, "100" forces the update.
 */
package riddleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RiddleServer {

    static final String UPDATE_FILE = "riddle-update.apk";

    private final HttpServer server;
    private final File dataDir;
    public volatile String buildStamp;
    public volatile String updateMode;

    public RiddleServer(int port, File dataDir, String buildStamp, String updateMode) throws IOException {
        this.dataDir = dataDir;
        this.buildStamp = buildStamp;
        this.updateMode = updateMode;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tldapage/gettokent.aspx", ex -> reply(ex,
                new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
        server.createContext("/tldapage/getdata.aspx", ex -> reply(ex,
                nextRiddle(Integer.parseInt(param(ex, "id")), filesUrl(ex))));
        server.createContext("/tldapage/getupdate.aspx", ex -> reply(ex,
                buildStamp.compareTo(param(ex, "key")) > 0 ? updateInfo(filesUrl(ex)) : ""));
        server.createContext("/files/", this::sendFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    // Files are named by urls on the address that the app reached this server at
    private String filesUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + port()) + "/files/";
    }

    // The first riddle whose id is above the app's newest, its picture names made urls
    private String nextRiddle(int after, String filesUrl) throws IOException {
        for (String line : Files.readAllLines(new File(dataDir, "riddles.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (Integer.parseInt(f[0]) > after) {
                for (int i : new int[] { 6, 8 }) {
                    f[i] = f[i].isEmpty() ? "" : filesUrl + f[i];
                }
                return String.join("|", f);
            }
        }
        return "datanone";
    }

    private String updateInfo(String filesUrl) {
        long size = new File(dataDir, UPDATE_FILE).length();
        return buildStamp + "|" + buildStamp.substring(0, 8) + "|" + updateMode + "|" + filesUrl
                + UPDATE_FILE + "|" + UPDATE_FILE + "|新版本 " + buildStamp.substring(0, 8)
                + " 已经发布，更新后可以获取更多谜题哦！|" + size;
    }

    private void sendFile(HttpExchange ex) throws IOException {
        File file = new File(dataDir, new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        send(ex, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        RiddleServer server = new RiddleServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File("stubs/data"), args.length > 1 ? args[1] : "00000000000000",
                args.length > 2 ? args[2] : "0");
        server.start();
        System.out.println("riddle server stand-in on port " + server.port());
    }
}
