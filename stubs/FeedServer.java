/*
 * Stand-in for the app's online video feed server, which can't be had here. It serves the .mp4
 * videos of one folder (each with a .jpg thumbnail of the same name) as an endless feed:
 *   GET /videos?start=N  JSON array of the next 10 videos, entry k being video k modulo their count
 *   GET /media/<file>    the file's bytes
 * Run: java stubs/FeedServer.java <media folder> <port>   (port 0 takes a free one)
 * It prints the port it listens on as its first line.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FeedServer {

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/videos", exchange -> {
            String[] names = folder.list((dir, name) -> name.endsWith(".mp4"));
            Arrays.sort(names);
            String query = exchange.getRequestURI().getQuery();
            int start = query != null && query.startsWith("start=") ? Integer.parseInt(query.substring(6)) : 0;
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
            StringBuilder json = new StringBuilder("[");
            for (int k = start; k < start + 10 && names.length > 0; k++) {
                String name = names[k % names.length].replace(".mp4", "");
                json.append(k > start ? "," : "")
                        .append("{\"user\":\"").append(name)
                        .append("\",\"videourl\":\"").append(base).append(name).append(".mp4")
                        .append("\",\"thumbnail\":\"").append(base).append(name).append(".jpg")
                        .append("\",\"thumbnail_original\":\"").append(base).append(name).append(".jpg\"}");
            }
            send(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/media/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(7));
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
