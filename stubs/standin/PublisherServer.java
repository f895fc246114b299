// Stand-in for the publisher's web server (not reachable from here): a small HTTP server on
// 127.0.0.1 for the calls the app makes. index.php keeps real accounts (login, registration,
// password recovery, Facebook sign-up); the RPC script answers as a server that cannot read the
// request, since its fields are encrypted with key parts that stay hidden; any other request is
// served from <folder>/<host name><path> (its index.html for a folder), which holds the covers,
// previews and checkout page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublisherServer {

    public static final String RPC_PATH = "/reader/webservices_md/modules/deltamagazinerpc.php";
    public static final String INDEX_PATH = "/modules/web_services/index.php";

    private static PublisherServer running;

    /** Accounts by user name: password, name, email, Facebook uid. */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** Every request body the server got, with its path, in order. */
    private final List<String> requests = new ArrayList<>();
    private final File folder;
    private final HttpServer server;

    private PublisherServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port once; later calls hand back the running one. */
    public static synchronized PublisherServer start(File folder, int port) throws IOException {
        if (running == null)
            running = new PublisherServer(folder, port);
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getFolder() {
        return folder;
    }

    /** Adds an account as a registration stores it, for a user who signed up earlier. */
    public void addAccount(String userName, String password, String name, String email) {
        store(userName, password, name, email, "");
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        }
        try {
            if (path.equals(INDEX_PATH)) {
                String query = exchange.getRequestURI().getQuery();
                String action = query == null ? "" : query.replaceFirst("^do=", "");
                send(exchange, 200, "application/json; charset=utf-8", account(action, new JSONObject(body)).toString());
            } else if (path.equals(RPC_PATH)) {
                send(exchange, 200, "application/json; charset=utf-8", unreadable().toString());
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                File file = new File(new File(folder, host == null ? "" : host.replaceFirst(":\\d+$", "")), path);
                if (file.isDirectory())
                    file = new File(file, "index.html");
                if (file.isFile())
                    send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 400, "application/json; charset=utf-8", "{\"code\":\"ER001\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private JSONObject account(String action, JSONObject request) throws Exception {
        String userName = request.optString("userName").trim();
        String password = request.optString("password");
        Map<String, String> account = accounts.get(userName.toLowerCase());
        switch (action) {
            case "user_login":
                if (userName.isEmpty() || password.isEmpty())
                    return reply("UL102", "Please enter user name and password");
                if (account == null || !account.get("password").equals(password))
                    return reply("UL101", "Invalid user name or password");
                return reply("UL100", "Login successful");
            case "user_registration":
                if (request.has("uid"))
                    return socialSignUp(request);
                String email = request.optString("email").trim();
                if (userName.isEmpty() || password.isEmpty() || !email.contains("@"))
                    return reply("UR102", "Please enter name, a valid e-mail and a password");
                if (account != null)
                    return reply("UR101", "This user is already registered");
                store(userName, password, request.optString("name"), email, "");
                return reply("UR100", "Registration successful");
            case "recover_password":
                if (account == null || !account.get("email").equalsIgnoreCase(request.optString("email").trim()))
                    return reply("FP101", "No account has this user name and e-mail");
                return reply("FP100", "Your password has been sent to " + account.get("email"));
            default:
                return reply("ER001", "Unknown request");
        }
    }

    // A Facebook profile signs up once under its e-mail; the account's user name and password come back.
    private JSONObject socialSignUp(JSONObject request) throws Exception {
        String uid = request.optString("uid");
        String email = request.optString("email").trim();
        if (uid.isEmpty() || request.optString("accessToken").isEmpty() || email.isEmpty())
            return reply("FB101", "Facebook sign-in failed");
        Map<String, String> account = accounts.get(email.toLowerCase());
        if (account == null)
            account = store(email, "fb" + Integer.toHexString(uid.hashCode()), request.optString("name"), email, uid);
        else if (!uid.equals(account.get("uid")))
            return reply("FB102", "This e-mail belongs to another account");
        return reply("FB100", "Login successful").put("user_name", email).put("password", account.get("password"));
    }

    private Map<String, String> store(String userName, String password, String name, String email, String uid) {
        Map<String, String> account = new ConcurrentHashMap<>();
        account.put("password", password);
        account.put("name", name);
        account.put("email", email);
        account.put("uid", uid);
        accounts.put(userName.toLowerCase(), account);
        return account;
    }

    // Without the key no field of the request can be read, so no "result" can be written either.
    private static JSONObject unreadable() throws Exception {
        return new JSONObject().put("code", "ER002").put("message", "The request could not be read");
    }

    private static JSONObject reply(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
