package sharecode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the share-code server (api.sharecode.example) and the image host
 * (cdn.sharecode.example): one JDK HTTP server on a free loopback port, serving stubs/data.
 * start() sets the JVM's http.proxyHost / http.proxyPort to it, so that the library's fixed
 * URLs reach this machine.
 * <ul>
 * <li>/api/v1/channelShared?code=C: {"actions":[{"data":{"fileUrl":...}}]}, with no fileUrl
 * when stubs/data/codes has no C.txt</li>
 * <li>/files/C: that channel list file</li>
 * <li>/assets/mobile/res/NAME.png: the popup's images, from stubs/data/res</li>
 * </ul>
 */
public class ShareCodeServer {
    private static final File DATA = new File("stubs/data");
    private static final String SHARE_PATH = "/api/v1/channelShared";
    private static final String FILE_PATH = "/files/";
    private static final String IMAGE_PATH = "/assets/mobile/res/";
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ShareCodeServer::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals(SHARE_PATH)) {
            String code = exchange.getRequestURI().getQuery().replaceFirst("^code=", "");
            String data = codeFile(code).isFile()
                    ? "{\"fileUrl\":\"http://api.sharecode.example" + FILE_PATH + code + "\"}" : "{}";
            body = ("{\"actions\":[{\"data\":" + data + "}]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(FILE_PATH)) {
            body = read(codeFile(path.substring(FILE_PATH.length())));
        } else if (path.startsWith(IMAGE_PATH)) {
            body = read(new File(DATA, "res/" + path.substring(IMAGE_PATH.length())));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static File codeFile(String code) {
        return new File(DATA, "codes/" + code + ".txt");
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}
