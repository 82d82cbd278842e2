// Stand-in for the back-office server the app talks to: a small REST + SOAP server whose
// replies are computed from the request and a JSON data file (no canned answers).
package backoffice;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class BackOfficeServer {
    interface Call {
        JsonElement run(JsonObject req, String user, String password);
    }

    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Set<Long> exported = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> transactions = new CopyOnWriteArrayList<>();
    private final AtomicInteger images = new AtomicInteger();
    private final Map<String, Call> calls = Map.of(
            "testConnection", this::testConnection,
            "downloadAllData", this::downloadAllData,
            "markRoutesAsExportedToPDA", this::markRoutesAsExportedToPDA,
            "uploadTransactions", this::uploadTransactions,
            "uploadDeliveryPointImage", this::uploadDeliveryPointImage);

    private BackOfficeServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/RAService/rest/", x -> handle(x, false));
        http.createContext("/RAService/soap", x -> handle(x, true));
        http.setExecutor(pool);
        http.start();
    }

    public static BackOfficeServer start(int port, Path dataFile) throws IOException {
        return new BackOfficeServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Set<Long> getExportedRouteIDs() {
        return Collections.unmodifiableSet(exported);
    }

    public List<JsonObject> getUploadedTransactions() {
        return Collections.unmodifiableList(transactions);
    }

    public int getUploadedImageCount() {
        return images.get();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/backoffice/data.json");
        System.out.println("Back office stand-in listening on 127.0.0.1:" + start(port, file).getPort());
    }

    JsonElement testConnection(JsonObject req, String user, String password) {
        return new JsonPrimitive("OK");
    }

    JsonElement downloadAllData(JsonObject req, String user, String password) {
        JsonObject res = new JsonObject();
        String err = check(req, user, password);
        JsonArray routes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("routes")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            if (str(r, "PDA").equals(str(req, "MDC")) && !exported.contains(r.get("ORID").getAsLong())) {
                r.remove("PDA");
                r.remove("SETTLED");
                routes.add(r);
            }
        }
        res.addProperty("EC", err != null ? err : routes.isEmpty() ? "ERR_ROUTE_002" : "OK");
        if (err == null && !routes.isEmpty()) {
            res.add("SUID", findUser(user, password).get("systemUserID"));
            res.add("SV", data.get("serverVersion"));
            res.add("CL", data.get("configuration").deepCopy());
            res.add("RL", routes);
        }
        return res;
    }

    JsonElement markRoutesAsExportedToPDA(JsonObject req, String user, String password) {
        String err = check(req, user, password);
        if (err == null) {
            for (JsonElement r : array(req, "RL")) {
                exported.add(r.getAsJsonObject().get("ORID").getAsLong());
            }
        }
        return new JsonPrimitive(err != null ? err : "OK");
    }

    JsonElement uploadTransactions(JsonObject req, String user, String password) {
        String err = check(req, user, password);
        if (err != null) {
            return new JsonPrimitive(err);
        }
        Set<String> settled = new LinkedHashSet<>();
        for (JsonElement e : array(req, "TL")) {
            JsonObject t = e.getAsJsonObject();
            transactions.add(t);
            System.out.println("Transaction: " + t);
            for (JsonElement r : data.getAsJsonArray("routes")) {
                JsonObject route = r.getAsJsonObject();
                if (t.has("ORID") && route.get("ORID").getAsLong() == t.get("ORID").getAsLong()
                        && route.get("SETTLED").getAsBoolean()) {
                    settled.add(route.get("ORID").getAsString());
                }
            }
        }
        return new JsonPrimitive(settled.isEmpty() ? "OK" : "OK:" + String.join(",", settled));
    }

    JsonElement uploadDeliveryPointImage(JsonObject req, String user, String password) {
        String err = check(req, user, password);
        if (err == null) {
            byte[] img = Base64.getMimeDecoder().decode(str(req, "IMG"));
            images.incrementAndGet();
            System.out.println("Image for stop " + str(req, "OSID") + ": " + img.length + " bytes");
        }
        return new JsonPrimitive(err != null ? err : "OK");
    }

    private String check(JsonObject req, String user, String password) {
        if (compareVersions(str(req, "AV"), data.get("minAppVersion").getAsString()) < 0) {
            return "998";
        }
        if (!str(req, "PC").equals(data.get("plantCode").getAsString())) {
            return "ERR_LOGIN_002";
        }
        if (!data.getAsJsonArray("pdaCodes").contains(new JsonPrimitive(str(req, "MDC")))) {
            return "ERR_LOGIN_003";
        }
        return findUser(user, password) == null ? "ERR_LOGIN_006" : null;
    }

    private JsonObject findUser(String user, String password) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").getAsString().equalsIgnoreCase(user) && u.get("password").getAsString().equals(password)) {
                return u;
            }
        }
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(x, i), num(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long num(String[] parts, int i) {
        String d = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private void handle(HttpExchange x, boolean soap) throws IOException {
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (soap) {
                handleSoap(x, body);
                return;
            }
            String name = x.getRequestURI().getPath().substring("/RAService/rest/".length());
            Call call = calls.get(name);
            if (call == null) {
                send(x, 404, "text/plain", "Not found");
                return;
            }
            String user = "", password = "", auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic ")) {
                String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int i = up.indexOf(':');
                user = i < 0 ? up : up.substring(0, i);
                password = i < 0 ? "" : up.substring(i + 1);
            }
            JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonElement res = call.run(req, user, password);
            if (res.isJsonObject()) {
                send(x, 200, "application/json", res.toString());
            } else {
                send(x, 200, "text/plain", res.getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    private void handleSoap(HttpExchange x, String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
        Element env = b.parse(new InputSource(new StringReader(body))).getDocumentElement();
        Element method = null;
        for (Element e : kids(env)) {
            if ("Body".equals(e.getLocalName()) && !kids(e).isEmpty()) {
                method = kids(e).get(0);
            }
        }
        String name = method == null ? "?" : method.getLocalName();
        Call call = calls.get(name);
        String head = "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>";
        if (call == null) {
            send(x, 500, "text/xml;charset=utf-8", head + "<v:Fault><faultcode>v:Client</faultcode><faultstring>Unknown method: "
                    + esc(name) + "</faultstring></v:Fault></v:Body></v:Envelope>");
            return;
        }
        JsonObject req = new JsonObject();
        for (Element e : kids(method)) {
            req.add(e.getLocalName(), toJson(e));
        }
        JsonElement res = call.run(req, str(req, "UN"), str(req, "PW"));
        StringBuilder sb = new StringBuilder(head).append("<n0:").append(name).append("Response xmlns:n0=\"http://ra.abs/\">");
        if (res.isJsonObject()) {
            toXml(sb, "return", res.getAsJsonObject());
        } else {
            sb.append("<return>").append(esc(res.getAsString())).append("</return>");
        }
        send(x, 200, "text/xml;charset=utf-8", sb.append("</n0:").append(name).append("Response></v:Body></v:Envelope>").toString());
    }

    private static JsonElement toJson(Element e) {
        List<Element> kids = kids(e);
        if (!kids.isEmpty()) {
            JsonArray a = new JsonArray();
            kids.forEach(k -> a.add(toJson(k)));
            return a;
        }
        NamedNodeMap attrs = e.getAttributes();
        JsonObject o = new JsonObject();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node n = attrs.item(i);
            if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(n.getNamespaceURI())) {
                o.addProperty(n.getLocalName(), n.getNodeValue());
            }
        }
        return o.size() > 0 ? o : new JsonPrimitive(e.getTextContent());
    }

    private static void toXml(StringBuilder sb, String tag, JsonObject o) {
        sb.append('<').append(tag);
        StringBuilder inner = new StringBuilder();
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            JsonElement v = m.getValue();
            if (v.isJsonPrimitive()) {
                sb.append(' ').append(m.getKey()).append("=\"").append(esc(v.getAsString())).append('"');
            } else if (v.isJsonArray() && v.getAsJsonArray().size() > 0) {
                String k = m.getKey().equals("STL") ? "stopList" : m.getKey().equals("SFL") ? "safetyData"
                        : m.getKey().equals("WAL") ? "ddList" : m.getKey();
                inner.append('<').append(k).append('>');
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        toXml(inner, "item", item.getAsJsonObject());
                    } else {
                        inner.append("<item>").append(esc(item.getAsString())).append("</item>");
                    }
                }
                inner.append("</").append(k).append('>');
            }
        }
        sb.append(inner.length() == 0 ? "/>" : ">" + inner + "</" + tag + ">");
    }

    private static List<Element> kids(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange x, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + ";charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}
