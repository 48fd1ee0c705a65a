// Stand-in for the SMS gateway (http://sms.example/http-api.php): a local HTTP endpoint that
// records the number and message of each request. The app's URL reaches it through the JVM's
// http.proxyHost/http.proxyPort settings, which start() sets.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGateway {
    /** Each SMS received, as {number, message}. */
    public static final List<String[]> sent = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                String number = null, message = null;
                String query = exchange.getRequestURI().getRawQuery();
                boolean sms = exchange.getRequestURI().getPath().equals("/http-api.php") && query != null;
                for (String pair : sms ? query.split("&") : new String[0]) {
                    String[] kv = pair.split("=", 2);
                    String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                    if (kv[0].equals("number")) number = value;
                    if (kv[0].equals("message")) message = value;
                }
                if (sms) {
                    sent.add(new String[]{number, message});
                }
                exchange.sendResponseHeaders(sms ? 200 : 404, -1);
                exchange.close();
            });
            server.start();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
