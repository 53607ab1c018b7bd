// Replacement for the promotion webservice (a server that can't be had here), on 127.0.0.1:
// takes the GET of getinfo.php, decodes the Base64 profile fields, keeps the profile and
// answers with a line computed from it. The system property promotion.webservice, read by
// FacebookConnector, points the app at url().
package promotionws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionWebservice
{
    private static final List<String> BASE64_FIELDS = Arrays.asList("UFIR", "UMID", "ULAS", "UEMA");

    private final HttpServer server;

    /** The last profile received: field name to decoded value. */
    public volatile Map<String, String> profile;

    public PromotionWebservice() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::getInfo);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void getInfo(HttpExchange exchange) throws IOException
    {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] field = pair.split("=", 2);
            String value = URLDecoder.decode(field[1], "UTF-8");
            if (BASE64_FIELDS.contains(field[0])) {
                value = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            }
            fields.put(field[0], value);
        }
        profile = fields;
        byte[] answer = ("profile " + fields.get("UID") + " kept: " + fields.get("UFIR") + " " + fields.get("UMID")
                + " " + fields.get("ULAS") + " <" + fields.get("UEMA") + "> " + fields.get("CCOU")
                + " colorings in " + fields.get("packagename")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
