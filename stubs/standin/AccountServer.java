package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for the account web server at http://203.0.113.10/DOC/ (https for register and login)
 * and for the store page at https://play.google.com/. The app reaches it as its HTTP(S) proxy
 * (http(s).proxyHost 127.0.0.1, http(s).proxyPort): a small listener on the proxy port passes plain
 * requests (absolute URIs) on to the HttpServer, and answers a CONNECT by serving TLS itself and
 * passing the decrypted requests on. Handlers route by path. The TLS certificate, for
 * play.google.com and 203.0.113.10, is the one the build makes at
 * generate-test-resources (target/store.p12); the same file is the tests' only trust store
 * (javax.net.ssl.trustStore and trustStorePassword, which this reads too), so only the build trusts it.
 * <p>
 * Start: {@code AccountServer.start()} from a test (e.g. in {@code @Before}) or the start runner.
 * It listens on 127.0.0.1 at the port of the http.proxyPort system property (the build sets it to
 * ${proxy.port}); once per JVM: later calls do nothing, also from another Robolectric sandbox,
 * since its state lives in the JVM's system properties. It runs until the JVM exits.
 * <p>
 * POST /DOC/register.php (name, password, firstName; a known name is refused), login.php (name,
 * password; the reply has firstName and, once an avatar was uploaded, its address as "picture"),
 * forgotPassword.php (name; an unknown name is refused), saveActivity.php (kept as one ride),
 * upload.php (multipart: one form field, the email, and the file part "upfile"; kept, then served
 * by GET at the address login reports). Replies: {"status":"0",...} or {"status":"1","error":...}.
 * GET /store/apps/details?id=... gives a page whose softwareVersion is setStoreVersion's (1.0 at
 * first). What it kept: users() (email to the register fields and "picture"), rides() (the form
 * fields of each saveActivity.php post, live list), lastUploadEmail(), lastUploadFile(), and
 * scheme(path): "https" or "http", how the last request for that path came.
 */
public final class AccountServer {

    private static final String KEY = "standin.AccountServer";
    private static final String ADDRESS = "http://203.0.113.10";
    private static final String UPLOADS = "/DOC/upload/";

    private AccountServer() {
    }

    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) {
                return;
            }
            Map<String, Object> state = new ConcurrentHashMap<>();
            state.put("users", new ConcurrentHashMap<String, Map<String, String>>());
            state.put("rides", new CopyOnWriteArrayList<Map<String, String>>());
            state.put("files", new ConcurrentHashMap<String, byte[]>());
            state.put("storeVersion", "1.0");
            state.put("schemes", new ConcurrentHashMap<String, String>());
            state.put("tls", ConcurrentHashMap.newKeySet());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AccountServer::handle);
            server.start();
            int inner = server.getAddress().getPort();
            SSLContext tls = tls();
            ServerSocket proxy = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    Socket client = proxy.accept();
                    daemon(() -> relay(client, inner, tls));
                }
            });
            System.getProperties().put(KEY, state);
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the connection ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static SSLContext tls() throws IOException {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** One proxy connection: a CONNECT is answered and its TLS served here, then bytes go both ways. */
    private static void relay(Socket client, int inner, SSLContext tls) throws IOException {
        try (Socket server = new Socket("127.0.0.1", inner); Socket near = client) {
            InputStream in = client.getInputStream();
            String line = line(in);
            Socket side = client;
            if (line.startsWith("CONNECT ")) {
                while (!line(in).isEmpty()) {
                    // headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String host = line.split(" ")[1];
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host.substring(0, host.lastIndexOf(':')), client.getPort(), true);
                secure.setUseClientMode(false);
                side = secure;
                AccountServer.<Set<Integer>>get("tls").add(server.getLocalPort());
            } else {
                server.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            Socket from = side;
            daemon(() -> {
                try {
                    pump(from.getInputStream(), server.getOutputStream());
                } finally {
                    server.close();
                }
            });
            pump(server.getInputStream(), side.getOutputStream());
            side.close();
            AccountServer.<Set<Integer>>get("tls").remove(server.getLocalPort());
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("closed");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String name) {
        return (T) ((Map<String, Object>) System.getProperties().get(KEY)).get(name);
    }

    @SuppressWarnings("unchecked")
    private static void put(String name, Object value) {
        ((Map<String, Object>) System.getProperties().get(KEY)).put(name, value);
    }

    public static Map<String, Map<String, String>> users() {
        return get("users");
    }

    public static List<Map<String, String>> rides() {
        return get("rides");
    }

    public static String lastUploadEmail() {
        return get("uploadEmail");
    }

    public static byte[] lastUploadFile() {
        return get("uploadFile");
    }

    public static String scheme(String path) {
        return AccountServer.<Map<String, String>>get("schemes").get(path);
    }

    public static void setStoreVersion(String version) {
        put("storeVersion", version);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        boolean tls = AccountServer.<Set<Integer>>get("tls").contains(exchange.getRemoteAddress().getPort());
        AccountServer.<Map<String, String>>get("schemes").put(path, tls ? "https" : "http");
        String type = "application/json";
        byte[] reply;
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.equals("/store/apps/details")) {
                type = "text/html";
                reply = ("<html><body><div itemprop=\"softwareVersion\"> " + get("storeVersion")
                        + " </div></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                reply = AccountServer.<Map<String, byte[]>>get("files").get(path);
                type = "image/png";
            }
        } else if (path.equals("/DOC/upload.php")) {
            reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body).getBytes(StandardCharsets.UTF_8);
        } else {
            String answer = answer(path, form(new String(body, StandardCharsets.UTF_8)));
            reply = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
        }
        exchange.close();
    }

    private static String answer(String path, Map<String, String> form) {
        Map<String, Map<String, String>> users = users();
        Map<String, String> user = users.get(String.valueOf(form.get("name")));
        switch (path) {
            case "/DOC/register.php":
                if (user != null) {
                    return json("1", "error", "This email is already registered");
                }
                users.put(form.get("name"), new ConcurrentHashMap<>(form));
                return json("0");
            case "/DOC/login.php":
                if (user == null || !user.get("password").equals(form.get("password"))) {
                    return json("1", "error", "Wrong email or password");
                }
                return user.containsKey("picture")
                        ? json("0", "firstName", user.get("firstName"), "picture", user.get("picture"))
                        : json("0", "firstName", user.get("firstName"));
            case "/DOC/forgotPassword.php":
                return user == null ? json("1", "error", "This email is not registered") : json("0");
            case "/DOC/saveActivity.php":
                rides().add(form);
                return json("0");
            default:
                return null;
        }
    }

    private static String upload(String contentType, byte[] body) {
        String email = null;
        byte[] file = null;
        String name = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String content = part.substring(head + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!fileName.find()) {
                email = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (part.substring(0, head).contains("name=\"upfile\"")) {
                name = fileName.group(1);
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (email == null || file == null) {
            return json("1", "error", "No email or no file");
        }
        put("uploadEmail", email);
        put("uploadFile", file);
        AccountServer.<Map<String, byte[]>>get("files").put(UPLOADS + name, file);
        Map<String, String> user = users().get(email);
        if (user != null) {
            user.put("picture", ADDRESS + UPLOADS + name);
        }
        return json("0");
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String json(String status, String... pairs) {
        StringBuilder json = new StringBuilder("{\"status\":\"" + status + "\"");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(",\"").append(pairs[i]).append("\":\"")
                    .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
