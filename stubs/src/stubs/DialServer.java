/*
 * STAND-IN for the dialling server, which commands a PBX and cannot be had here. It serves, over
 * HTTPS, the pages the app calls at https://<host>/Client-<org>_API/<page>.php, from the data file
 * stubs/dialserver.json: the campaigns of a user, the dispositions, the leads (each handed out
 * once), and it keeps the uploaded lead results, the events and the calls asked for. A run rings
 * an agent with ring(), so that the call status page can tell where the call came from.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DialServer {
    public static final String DATA_FILE = "stubs/dialserver.json";
    static final String KEYSTORE = "stubs/localhost.p12";
    static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

    public static JSONObject data;
    /** What the app uploaded, in the order it came. */
    public static final List<JSONObject> uploadedLeads = Collections.synchronizedList(new ArrayList<>());
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<JSONObject> calls = Collections.synchronizedList(new ArrayList<>());
    /** The source of the call ringing each agent. */
    private static final Map<String, String> ringing = new ConcurrentHashMap<>();
    private static final List<JSONObject> leadsLeft = new ArrayList<>();
    private static HttpsServer server;

    /** Starts serving on the given port with the data file's contents; all kept state starts empty. */
    public static void start(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        uploadedLeads.clear();
        events.clear();
        calls.clear();
        ringing.clear();
        synchronized (leadsLeft) {
            leadsLeft.clear();
            JSONArray leads = data.getJSONArray("leads");
            for (int i = 0; i < leads.length(); i++) {
                leadsLeft.add(leads.getJSONObject(i));
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", DialServer::handle);
        server.start();
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Makes a call from the source ring the agent, as the PBX would. */
    public static void ring(String user, String source) {
        ringing.put(user, source);
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            String prefix = "/Client-" + data.getString("org") + "_API/";
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!path.startsWith(prefix) || !path.endsWith(".php")) {
                throw new IllegalArgumentException("no such page " + path);
            }
            JSONArray result = answer(path.substring(prefix.length(), path.length() - 4), request);
            body = new JSONObject().put("result", result).toString();
        } catch (Exception e) {
            status = 404;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONArray answer(String page, JSONObject request) throws Exception {
        JSONArray result = new JSONArray();
        switch (page) {
            case "getcampaigns": {
                JSONArray names = data.getJSONObject("users").optJSONArray(request.getString("user"));
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    result.put(new JSONObject(data.getJSONObject("campaigns").getJSONObject(name).toString()).put("campaign", name));
                }
                return result;
            }
            case "getdisposition":
                return data.getJSONArray("dispositions");
            case "getcontacts": {
                String campaign = request.getString("campaign");
                int count = request.getInt("count");
                synchronized (leadsLeft) {
                    for (int i = 0; i < leadsLeft.size() && result.length() < count; ) {
                        if (leadsLeft.get(i).getString("campaign").equals(campaign)) {
                            result.put(leadsLeft.remove(i));
                        } else {
                            i++;
                        }
                    }
                }
                return result;
            }
            case "uploadcontacts":
                uploadedLeads.add(request);
                return ok();
            case "uploaduserstatus":
                events.add(request);
                return ok();
            case "makecall":
                calls.add(request);
                return ok();
            case "callstatus": {
                String destination = request.getString("destination");
                String source = ringing.get(destination);
                if (source != null) {
                    result.put(new JSONObject().put("source", source).put("destination", destination));
                }
                return result;
            }
            default:
                throw new IllegalArgumentException("no such page " + page);
        }
    }

    private static JSONArray ok() throws Exception {
        return new JSONArray().put(new JSONObject().put("result", "ok"));
    }
}
