/*
 * Stand-in for the app's backend servers (the api.* and www.* hosts its workers call, and the one
 * https host), for the tests and the local start. JDK only. start() runs it on 127.0.0.1 and points
 * the JVM's proxy settings at it, so the app's own URLs reach it unchanged; https goes through a
 * CONNECT tunnel that ends TLS with the key in stub.p12. Every answer is computed from data.json and
 * from what clients sent (users, alerts, history, preferences, push tokens), in the forms the app's
 * workers and parsers read.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

    private static final int PAGE_SIZE = 10;
    private static final double DEFAULT_MILES = 25;
    private static final String PASSWORD = "changeit";
    private static final String PROVIDER = "Price Compare";
    private static final String[] HISTORY_TYPES = {"NewsHistory", "ProductHistory", "QRCodeHistory"};
    private static final String[] HISTORY_KEYS = {"newsId", "productId", "QRCodeURL"};
    private static final ZoneId ZONE = ZoneId.of("America/New_York");
    /** The backend's pubDate: Pacific local time with no zone (the app adds " PT"). */
    private static final ZoneId PUB_DATE_ZONE = ZoneId.of("America/Los_Angeles");
    /**
     * The placeholder images' colours, clearly different from each other; an image's path picks
     * one by its CRC32. With 13 of them the nine store tiles of the preference screen differ.
     */
    private static final int[] PALETTE = {0xE53935, 0xFB8C00, 0xFDD835, 0x7CB342, 0x2E7D32, 0x00897B, 0x00ACC1,
        0x1E88E5, 0x283593, 0x8E24AA, 0xD81B60, 0x6D4C41, 0x546E7A};

    private static Map<String, Object> data;
    private static final Map<String, User> users = new HashMap<>();
    /** deviceID -> secretId (B2), "userId|loginAcctType" -> loginId (C2). */
    private static final Map<String, String> secrets = new HashMap<>(), logins = new HashMap<>();
    private static final List<String> feedErrors = new ArrayList<>();
    private static int nextId = 1;

    /** What the server keeps per user. */
    private static final class User {
        String email;
        boolean alerts, newsletter;
        Map<String, Object> prefs;
        final List<Map<String, Object>> alertList = new ArrayList<>(), history = new ArrayList<>();
        final Set<String> dismissed = new LinkedHashSet<>(), pushTokens = new LinkedHashSet<>();
    }

    private static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, String body) {
            this(type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private StubServer() {
    }

    /**
     * Starts the server once per JVM and returns its port. Sets http.proxyHost/Port (with an empty
     * http.nonProxyHosts) to it, and https.proxyHost/Port plus a trust store for the https host.
     */
    @SuppressWarnings("unchecked")
    public static synchronized int start() {
        String running = System.getProperty("stubserver.port");
        if (running != null) {
            return Integer.parseInt(running);
        }
        try {
            data = (Map<String, Object>) Json.parse(new String(read("data.json"), StandardCharsets.UTF_8));
            if (data == null) {
                throw new IllegalStateException("data.json is no JSON object");
            }
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, false)));
            int port = http.getAddress().getPort();
            ServerSocket tunnel = new ServerSocket(0, 50, loopback);
            SSLContext tls = tlsContext();
            // Threads made by a daemon thread are daemons too, so the server never keeps a JVM alive.
            daemon(http::start, true).join();
            daemon(() -> acceptTunnels(tunnel, tls, loopback, port), true);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            System.setProperty("stubserver.port", String.valueOf(port));
            return port;
        } catch (Exception e) {
            throw new IllegalStateException("The stub server could not start", e);
        }
    }

    private static Thread daemon(Runnable runnable, boolean start) {
        Thread thread = new Thread(runnable, "stubserver");
        thread.setDaemon(true);
        if (start) {
            thread.start();
        }
        return thread;
    }

    /** An image: an 8x8 PNG square of the one colour of PALETTE that the path picks. */
    private static byte[] placeholder(String path) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes(StandardCharsets.UTF_8));
        int colour = PALETTE[(int) (crc.getValue() % PALETTE.length)];
        BufferedImage square = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            square.setRGB(i % 8, i / 8, colour);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square, "png", png);
        return png.toByteArray();
    }

    /** data.json, stub.p12 and noimage.png: from the class path, else from stubs/stubserver. */
    public static byte[] read(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        return Files.readAllBytes(new File(System.getProperty("stubserver.dir", "stubs/stubserver"), name).toPath());
    }

    /**
     * The server side of TLS, from stub.p12 (host api.deals-backend.example). The clients get a trust
     * store of the JDK's CA certificates plus the stub's certificate.
     */
    private static SSLContext tlsContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(read("stub.p12")), PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        String given = System.getProperty("javax.net.ssl.trustStore",
                System.getProperty("java.home") + "/lib/security/cacerts");
        try (InputStream in = new FileInputStream(given)) {
            KeyStore cas = KeyStore.getInstance(KeyStore.getDefaultType());
            cas.load(in, System.getProperty("javax.net.ssl.trustStorePassword", PASSWORD).toCharArray());
            for (String alias : Collections.list(cas.aliases())) {
                if (cas.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, cas.getCertificate(alias));
                }
            }
        } catch (Exception e) {
            // No readable CA store: the clients trust the stub only.
        }
        trust.setCertificateEntry("stubserver", keys.getCertificate("stub"));
        File file = File.createTempFile("stubserver-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Also for a default SSL context that was made before the properties were set.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
    }

    private static void acceptTunnels(ServerSocket tunnel, SSLContext tls, InetAddress loopback, int port) {
        while (true) {
            try {
                Socket socket = tunnel.accept();
                daemon(() -> tunnel(socket, tls, loopback, port), true);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers CONNECT, ends TLS, and hands the plain requests to the HTTP port (routed on Host). */
    private static void tunnel(Socket socket, SSLContext tls, InetAddress loopback, int port) {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException();
                }
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                socket.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            // This answers 200 whatever host the CONNECT names and never dials that host, unlike a
            // real proxy, so every tunnel ends in this server's TLS and then its HTTP port.
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            Socket plain = new Socket(loopback, port);
            daemon(() -> pipe(plain, ssl), true);
            pipe(ssl, plain);
        } catch (IOException e) {
            close(socket);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ------------------------------------------------------------------------------------------
    // Requests

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath().trim();
            String query = uri.getRawQuery();
            // The mode-13 local URLs put '&' where '?' belongs (LocalDealsWorker:160,169).
            int amp = path.indexOf('&');
            if (amp >= 0) {
                query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
                path = path.substring(0, amp);
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                reply = route(exchange.getRequestMethod(), host, path, form(query), body, userKey(exchange));
            }
        } catch (Exception e) {
            reply = json(fail("500", "500", "Server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(200, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The user is X-Login-Id (signed in), else X-Secret-Id (registered device), else "default". */
    private static String userKey(HttpExchange exchange) {
        String login = exchange.getRequestHeaders().getFirst("X-Login-Id");
        if (login != null && !login.isEmpty()) {
            return "login:" + login;
        }
        String secret = exchange.getRequestHeaders().getFirst("X-Secret-Id");
        return secret != null && !secret.isEmpty() ? "device:" + secret : "default";
    }

    private static User user(String key) {
        return users.computeIfAbsent(key, k -> new User());
    }

    private static Reply route(String method, String host, String path, Map<String, String> q, String body, String userKey) throws Exception {
        String lower = path.toLowerCase(Locale.ROOT);
        if (method.equals("GET") && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif"))) {
            return new Reply("application/octet-stream", lower.contains("no_image") ? read("noimage.png") : placeholder(path));
        }
        User u = user(userKey);
        String key = method + " " + host + path;
        switch (key) {
            case "GET api.dealsite.example/search":
                return json(search(q));
            case "GET api.dealfinder.example/hints":
                return json(hints(q.getOrDefault("text", "")));
            case "POST api.dealfinder.example/register/subscriber":
                return json(registerDevice(form(body)));
            case "GET api.dealfinder.example/scan":
                return json(productDetail(q, "upc", q.get("upccode")));
            case "GET api.dealfinder.example/searchDetail":
                return json(productDetail(q, "productId", q.get("masterId")));
            case "GET api.dealfinder.example/local/inventory":
                return json(inventory(q));
            case "GET api.dealfinder.example/newsdetails":
                Map<String, Object> deal = find("deals", "newsId", q.get("newsId"));
                return json(deal == null ? fail("200", "404", "No deal with id " + q.get("newsId")) : ok("NewsDetails", dealJson(deal, "upcBarCode")));
            case "GET api.deals.example/local/coupons":
                return json(localList(q, true));
            case "GET api.deals.example/local/stores":
                return json(localList(q, false));
            case "GET api.deals.example/local/storecoupons":
                return json(storeCoupons(q));
            case "POST api.deals.example/register/user":
                return json(registerUser(form(body)));
            case "DELETE api.deals.example/account/delete":
                users.remove(userKey);
                logins.values().removeIf(id -> userKey.equals("login:" + id));
                return json(ok());
            case "POST api.deals.example/register/expprefs":
                u.prefs = new LinkedHashMap<>(form(body));
                return json(ok());
            case "GET api.deals.example/register/getExpprefs":
                return json(ok("expprefs", u.prefs != null ? u.prefs : map("vendors", "-1", "categories", "-1", "emailOn", "1", "pushOn", "1")));
            case "GET api.deals.example/history":
                return json(historyPage(u, q.get("page")));
            case "POST api.deals.example/history":
                return json(addHistory(u, body));
            case "POST api.dealmart.example/alert":
                return json(addAlerts(u, body));
            case "GET api.dealmart.example/alert":
                return json(ok("Alert", u.alertList));
            case "DELETE api.dealmart.example/unregister/expprefs":
                if (q.get("id") == null) {
                    return json(fail("500", "400", "No deal id"));
                }
                u.dismissed.add(q.get("id"));
                return json(ok());
            case "POST api.dealmart.example/register/email":
                String email = form(body).get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return json(fail("200", "400", "Invalid email address"));
                }
                u.email = email;
                return json(ok());
            case "POST api.dealmart.example/alerts/subscribe":
            case "POST api.dealmart.example/alerts/unsubscribe":
                u.alerts = path.endsWith("/subscribe");
                return json(ok());
            case "POST api.dealmart.example/newsletter/subscribe":
            case "POST api.dealmart.example/newsletter/unsubscribe":
                u.newsletter = path.endsWith("/subscribe");
                return json(ok());
            case "GET api.dealmart.example/alerts/status":
                return json(ok("alerts", u.alerts));
            case "GET www.dealsite.example/categories.xml":
                return xml(alertCategoriesXml());
            case "GET www.dealmart.example/feeds/categories.xml":
                return xml(feedCategoriesXml());
            case "GET www.dealmart.example/config/app.xml":
                return xml(configXml());
            case "GET www.deals.example/Filter_Rule.json":
                return new Reply("application/json; charset=UTF-8", Json.write(data.get("filterRule")));
            case "GET www.deals.example/apperror.php":
                feedErrors.add(userKey + ": " + q.get("data"));
                return new Reply("text/plain; charset=UTF-8", "OK");
            case "POST api.deals-backend.example/register/pushNotification/register":
            case "POST api.deals-backend.example/register/pushNotification/unregister":
                String token = form(body).get("token");
                if (token == null || token.isEmpty()) {
                    return json(fail("500", "400", "No token"));
                }
                if (path.endsWith("/register")) {
                    u.pushTokens.add(token);
                } else {
                    u.pushTokens.remove(token);
                }
                return json(ok());
            default:
                break;
        }
        if (key.startsWith("PUT api.dealmart.example/alert/")) {
            return json(updateAlert(u, path.substring("/alert/".length()), body));
        }
        if (key.startsWith("DELETE api.dealmart.example/alert/")) {
            deleteIds(u.alertList, "alertId", path.substring("/alert/".length()));
            return json(ok());
        }
        if (key.startsWith("DELETE api.deals.example/history/")) {
            deleteIds(u.history, "historyId", path.substring("/history/".length()));
            return json(ok());
        }
        if (key.startsWith("GET www.dealmart.example/feeds/") && path.endsWith(".xml")) {
            return xml(feedXml(path.substring("/feeds/".length(), path.length() - 4)));
        }
        if (method.equals("GET") && host.startsWith("www.")) {
            return page(host, path);
        }
        return json(fail("500", "404", "No such endpoint: " + method + " " + host + path));
    }

    // ------------------------------------------------------------------------------------------
    // Search, products and deals

    private static Map<String, Object> search(Map<String, String> q) {
        String text = q.getOrDefault("searchtext", "");
        List<Object> hits = new ArrayList<>();
        int products = 0;
        for (Map<String, Object> p : list(data.get("products"))) {
            if (matches(text, p, "title", "description", "upc", "manupartnum")) {
                hits.add(productJson(p, null));
                products++;
            }
        }
        for (Map<String, Object> d : list(data.get("deals"))) {
            if (matches(text, d, "title", "shortTitle", "brand", "upc", "manuPartNumber")) {
                Map<String, Object> hit = dealJson(d, "upc");
                hit.put("description", d.get("shortTitle"));
                hit.put("price", d.get("salePrice"));
                hit.put("pictureUrl", hit.get("picture"));
                hit.put("manupartnum", d.get("manuPartNumber"));
                hit.put("noOfSellers", "1");
                hit.put("localofferId", "-1");
                hit.put("hasLocalOffers", false);
                hit.put("shareLink", hit.get("link"));
                hit.put("provider", PROVIDER);
                hits.add(hit);
            }
        }
        int total = hits.size();
        int page = Math.max(1, number(q.get("page"), 1));
        int from = Math.min((page - 1) * PAGE_SIZE, total), to = Math.min(page * PAGE_SIZE, total);
        return ok("provider", PROVIDER, "start", String.valueOf(to == 0 ? 0 : from + 1), "end", String.valueOf(to),
                "numResults", String.valueOf(total), "newsResults", String.valueOf(total - products),
                "extResults", String.valueOf(products), "offset", String.valueOf(to),
                "nextPage", String.valueOf(to < total ? page + 1 : 0), "searchResults", hits.subList(from, to));
    }

    /** Every word of the text is found, case-insensitively, in one of the fields. */
    private static boolean matches(String text, Map<String, Object> item, String... fields) {
        StringBuilder all = new StringBuilder();
        for (String field : fields) {
            all.append(' ').append(s(item, field));
        }
        String hay = all.toString().toLowerCase(Locale.ROOT);
        for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!hay.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> hints(String text) {
        Set<String> hints = new LinkedHashSet<>();
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (String kind : new String[] {"products", "deals"}) {
            for (Map<String, Object> item : list(data.get(kind))) {
                if (!t.isEmpty() && hints.size() < 10 && s(item, "title").toLowerCase(Locale.ROOT).contains(t)) {
                    hints.add(s(item, "title"));
                }
            }
        }
        return ok("popularHints", new ArrayList<>(hints));
    }

    /** B3/B4: the product by UPC (leading zeros ignored) or by id, with its related deals. */
    private static Map<String, Object> productDetail(Map<String, String> q, String field, String value) {
        String wanted = value == null ? "" : value.trim();
        Map<String, Object> product = null;
        for (Map<String, Object> p : list(data.get("products"))) {
            String have = s(p, field);
            if (field.equals("upc") ? !wanted.isEmpty() && have.replaceFirst("^0+", "").equals(wanted.replaceFirst("^0+", "")) : have.equals(wanted)) {
                product = p;
            }
        }
        if (product == null) {
            // An unknown UPC is an empty list, which the app turns into 500U (the scan search).
            return field.equals("upc") ? ok("provider", PROVIDER, "lbText", "", "lbUrl", "", "productDetails", new ArrayList<>())
                    : fail("200", "404", "No product found for " + wanted);
        }
        double[] at = knownZip(q) ? place(q) : null;
        List<Object> news = new ArrayList<>();
        for (Map<String, Object> d : list(data.get("deals"))) {
            if (s(d, "upc").equals(s(product, "upc")) || s(d, "manuPartNumber").equals(s(product, "manupartnum"))) {
                news.add(dealJson(d, "upc"));
            }
        }
        Map<String, Object> json = productJson(product, at);
        return ok("provider", PROVIDER, "lbText", "Compare " + json.get("noOfSellers") + " prices", "lbUrl", json.get("link"),
                "productDetails", Collections.singletonList(json), "newsDetails", news);
    }

    private static Map<String, Object> productJson(Map<String, Object> p, double[] at) {
        String id = s(p, "productId");
        Map<String, Object> json = new LinkedHashMap<>();
        for (String k : new String[] {"productId", "upc", "manupartnum", "title", "description", "price", "shipping", "tax", "category", "spec"}) {
            json.put(k, p.get(k));
        }
        json.put("newsId", "-1");
        json.put("pictureUrl", "http://img.dealfinder.example/products/" + id + ".png");
        json.put("enlargedPictureUrl", "http://img.dealfinder.example/products/" + id + "_large.png");
        json.put("link", "http://www.dealfinder.example/products/" + id);
        json.put("guid", "http://www.dealfinder.example/products/" + id);
        json.put("shareLink", "http://www.dealfinder.example/products/" + id);
        json.put("provider", PROVIDER);
        String localOffer = s(p, "localofferId");
        json.put("localofferId", localOffer);
        json.put("hasLocalOffers", !stock(localOffer, at, DEFAULT_MILES).isEmpty());
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> o : list(p.get("offers"))) {
            Map<String, Object> offer = new LinkedHashMap<>(o);
            String slug = slug(s(o, "retailerName"));
            offer.put("currencySymbol", "$");
            offer.put("tax", "0.00");
            offer.put("retailerLogo", "http://img.dealfinder.example/retailers/" + slug + ".png");
            offer.put("ratingImageUrl", "http://img.dealfinder.example/ratings/" + s(o, "rating") + ".png");
            offer.put("url", "http://www.dealfinder.example/buy/" + id + "/" + slug);
            offers.add(offer);
        }
        json.put("noOfSellers", String.valueOf(offers.size()));
        json.put("offers", offers);
        return json;
    }

    /** A deal with the keys of NewsDetails/newsDetails/NewsHistory; the UPC goes under upcKey. */
    private static Map<String, Object> dealJson(Map<String, Object> d, String upcKey) {
        String id = s(d, "newsId");
        Map<String, Object> json = new LinkedHashMap<>();
        for (String k : new String[] {"newsId", "title", "shortTitle", "brand", "category", "content", "manuPartNumber", "salePrice", "shipping", "vendor"}) {
            json.put(k, d.get(k));
        }
        json.put(upcKey, s(d, "upc"));
        json.put("picture", "http://img.dealmart.example/deals/" + id + ".png");
        json.put("link", "http://www.dealfinder.example/deals/" + id);
        json.put("guid", "http://www.dealfinder.example/deals/" + id);
        json.put("pubDate", ZonedDateTime.now(PUB_DATE_ZONE).minusDays(number(s(d, "daysOld"), 0))
                .format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm", Locale.US)));
        json.put("expirationDate", expiry(number(s(d, "daysLeft"), 7)));
        return json;
    }

    /** The deals' expirationDate form, "EEE MMM d, yyyy hh:mm aaa z" (DealsDetailFragment:642). */
    private static String expiry(int days) {
        return ZonedDateTime.now(ZONE).plusDays(days).withHour(23).withMinute(59)
                .format(DateTimeFormatter.ofPattern("EEE MMM d, yyyy hh:mm a z", Locale.US));
    }

    // ------------------------------------------------------------------------------------------
    // Local stores, coupons and inventory

    /** True unless the request names a zip code the zip table lacks. */
    private static boolean knownZip(Map<String, String> q) {
        String zip = q.containsKey("zipcode") ? q.get("zipcode") : q.get("zip");
        return zip == null || map(data.get("zips")).containsKey(zip.trim());
    }

    /** lat/lon of the request (lat and lon, or a zip code), or null when it gives no place. */
    private static double[] place(Map<String, String> q) {
        String zip = q.containsKey("zipcode") ? q.get("zipcode") : q.get("zip");
        if (zip != null) {
            List<Object> at = list2(map(data.get("zips")).get(zip.trim()));
            return new double[] {Double.parseDouble(String.valueOf(at.get(0))), Double.parseDouble(String.valueOf(at.get(1)))};
        }
        try {
            return new double[] {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean near(double[] at, double miles, Map<String, Object> location) {
        if (at == null) {
            return true;
        }
        double lat = Double.parseDouble(s(location, "lat")), lon = Double.parseDouble(s(location, "lon"));
        double dLat = Math.toRadians(lat - at[0]), dLon = Math.toRadians(lon - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h)) <= miles;
    }

    private static double miles(Map<String, String> q) {
        try {
            return Double.parseDouble(q.get("radius"));
        } catch (RuntimeException e) {
            return DEFAULT_MILES;
        }
    }

    private static boolean storeNear(Map<String, Object> store, double[] at, double miles) {
        for (Map<String, Object> location : list(store.get("locations"))) {
            if (near(at, miles, location)) {
                return true;
            }
        }
        return false;
    }

    /** The inventory rows of a local offer id whose store location lies within the radius. */
    private static List<Map<String, Object>> stock(String localOfferId, double[] at, double miles) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : list(map(data.get("inventory")).get(localOfferId))) {
            Map<String, Object> store = find("stores", "storeKey", s(row, "store"));
            Map<String, Object> location = list(store.get("locations")).get(number(s(row, "loc"), 0));
            if (near(at, miles, location)) {
                Map<String, Object> json = new LinkedHashMap<>();
                for (String k : new String[] {"address", "city", "state", "zipCode", "phone"}) {
                    json.put(k, location.get(k));
                }
                json.put("price", row.get("price"));
                json.put("available", row.get("available"));
                json.put("store", store);
                rows.add(json);
            }
        }
        return rows;
    }

    private static Map<String, Object> inventory(Map<String, String> q) {
        String id = q.getOrDefault("productId", "");
        if (!map(data.get("inventory")).containsKey(id)) {
            return fail("200", "404", "No local offers for " + id);
        }
        if (!knownZip(q)) {
            return fail("500", "404", "Unknown zip code");
        }
        Map<String, Map<String, Object>> offers = new LinkedHashMap<>();
        for (Map<String, Object> row : stock(id, place(q), miles(q))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> store = (Map<String, Object>) row.remove("store");
            Map<String, Object> offer = offers.computeIfAbsent(s(store, "storeKey"), k -> map("id", id + "-" + k,
                    "storeName", store.get("storeName"), "storeLogoUrl", storeLogo(store), "locations", new ArrayList<>()));
            list2(offer.get("locations")).add(row);
        }
        return ok("offers", new ArrayList<>(offers.values()));
    }

    private static String storeLogo(Map<String, Object> store) {
        return "http://img.deals.example/stores/" + s(store, "storeLink") + ".png";
    }

    private static Map<String, Object> coupon(Map<String, Object> c) {
        String id = s(c, "dealID");
        return map("dealID", id, "title", c.get("title"), "description", c.get("description"),
                "expiryDate", LocalDate.now(ZONE).plusDays(number(s(c, "daysLeft"), 7)).toString(),
                "url", "http://www.deals.example/coupons/" + id, "picture", "http://img.deals.example/coupons/" + id + ".png",
                "couponCode", c.get("couponCode"), "saveText", c.get("saveText"));
    }

    /** C1 coupons (grouped by local category) or stores (each with its coupons), near the place. */
    private static Map<String, Object> localList(Map<String, String> q, boolean byCategory) {
        if (!knownZip(q)) {
            return fail("500", "404", "Unknown zip code");
        }
        double[] at = place(q);
        double miles = miles(q);
        List<Object> entries = new ArrayList<>();
        if (!byCategory) {
            for (Map<String, Object> store : list(data.get("stores"))) {
                if (storeNear(store, at, miles)) {
                    List<Object> coupons = new ArrayList<>();
                    for (Map<String, Object> c : list(store.get("coupons"))) {
                        coupons.add(coupon(c));
                    }
                    entries.add(map("storeName", store.get("storeName"), "storeLogo", storeLogo(store),
                            "storeLink", store.get("storeLink"), "storeKey", store.get("storeKey"), "localDeals", coupons));
                }
            }
            return ok("localStores", entries);
        }
        for (Map<String, Object> category : list(data.get("localCategories"))) {
            List<Object> coupons = couponsFor(null, s(category, "categoryKey"), at, miles);
            if (!coupons.isEmpty()) {
                entries.add(map("categoryName", category.get("categoryName"), "categoryLink", category.get("categoryLink"),
                        "categoryKey", category.get("categoryKey"),
                        "storeLogo", "http://img.deals.example/categories/" + s(category, "categoryLink") + ".png", "localDeals", coupons));
            }
        }
        return ok("localStores", entries);
    }

    /** Coupons of stores near the place, of one store (storeKey) or one local category. */
    private static List<Object> couponsFor(String storeKey, String categoryKey, double[] at, double miles) {
        List<Object> coupons = new ArrayList<>();
        for (Map<String, Object> store : list(data.get("stores"))) {
            if ((storeKey == null || storeKey.equals(s(store, "storeKey"))) && storeNear(store, at, miles)) {
                for (Map<String, Object> c : list(store.get("coupons"))) {
                    if (categoryKey == null || categoryKey.equals(s(c, "localCategoryKey"))) {
                        Map<String, Object> json = coupon(c);
                        json.remove("saveText");
                        coupons.add(json);
                    }
                }
            }
        }
        return coupons;
    }

    /** C1 storecoupons: link is a store's storeLink or a local category's categoryLink. */
    private static Map<String, Object> storeCoupons(Map<String, String> q) {
        String link = q.getOrDefault("link", "");
        Map<String, Object> store = find("stores", "storeLink", link);
        Map<String, Object> category = find("localCategories", "categoryLink", link);
        // Failures go as "500": StoreDealParser's 200-error test looks for localStores.
        if (store == null && category == null) {
            return fail("500", "404", "No store or category " + link);
        }
        if (!knownZip(q)) {
            return fail("500", "404", "Unknown zip code");
        }
        return ok("localCoupons", couponsFor(store == null ? null : s(store, "storeKey"),
                category == null ? null : s(category, "categoryKey"), place(q), miles(q)));
    }

    // ------------------------------------------------------------------------------------------
    // Users: devices, sign-in, alerts and history

    private static Map<String, Object> registerDevice(Map<String, String> f) {
        String device = f.get("deviceID");
        if (device == null || device.isEmpty()) {
            return fail("500", "400", "No deviceID");
        }
        return ok("secretId", secrets.computeIfAbsent(device, k -> UUID.randomUUID().toString()));
    }

    private static Map<String, Object> registerUser(Map<String, String> f) {
        String userId = f.get("userId");
        if (userId == null || userId.isEmpty()) {
            return fail("500", "400", "No userId");
        }
        String account = userId + "|" + f.get("loginAcctType");
        boolean existing = logins.containsKey(account);
        String loginId = logins.computeIfAbsent(account, k -> String.valueOf(9000 + nextId++));
        if (f.get("email") != null && !f.get("email").isEmpty()) {
            user("login:" + loginId).email = f.get("email");
        }
        return ok("loginId", loginId, "existing", existing);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> addAlerts(User u, String body) {
        Object parsed = Json.parse(body);
        List<Map<String, Object>> alerts = parsed instanceof Map ? list(((Map<String, Object>) parsed).get("Alert")) : null;
        if (alerts == null || alerts.isEmpty()) {
            return fail("500", "400", "No alert given");
        }
        for (Map<String, Object> a : alerts) {
            Map<String, Object> alert = map("alertId", String.valueOf(nextId++), "alertCreateDate", LocalDate.now(ZONE).toString());
            setAlert(alert, a, false);
            u.alertList.add(alert);
        }
        return ok();
    }

    /** Copies the sent fields; quoted ones and form values come FormEncoder-escaped, the JSON keyword raw. */
    private static void setAlert(Map<String, Object> alert, Map<String, ?> sent, boolean formText) {
        for (Map.Entry<String, ?> e : sent.entrySet()) {
            String k = e.getKey();
            String v = e.getValue() == null || "null".equals(String.valueOf(e.getValue())) ? null : String.valueOf(e.getValue());
            if (k.endsWith("On")) {
                alert.put(k + "Status", "1".equals(v) || "true".equals(v) ? "1" : "0");
            } else if (k.equals("category") || k.equals("upc") || k.equals("manuPartNumber")) {
                // The client skips these when null (ShoppingAlertJsonParser); it reads the rest as text.
                alert.put(k, k.equals("category") ? v : unescape(v));
            } else if (k.equals("keyword") || k.equals("price") || k.equals("alertType") || k.equals("imageURL")) {
                String value = v == null ? "" : k.equals("keyword") && !formText || k.equals("price") ? v : unescape(v);
                alert.put(k, formText ? value.replace("\\\"", "\"").replace("\\\\", "\\") : value);
            }
        }
    }

    private static Map<String, Object> updateAlert(User u, String id, String body) throws Exception {
        String alertId = URLDecoder.decode(id, "UTF-8");
        for (Map<String, Object> alert : u.alertList) {
            if (alertId.equals(alert.get("alertId"))) {
                Map<String, String> sent = new LinkedHashMap<>();
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        sent.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                setAlert(alert, sent, true);
                return ok();
            }
        }
        return fail("200", "404", "No alert with id " + alertId);
    }

    /** Removes the comma-separated ids, or everything for "All". */
    private static void deleteIds(List<Map<String, Object>> items, String idKey, String ids) {
        if (ids.equalsIgnoreCase("All")) {
            items.clear();
            return;
        }
        for (String id : ids.split(",")) {
            items.removeIf(item -> id.trim().equals(item.get(idKey)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> addHistory(User u, String body) {
        Object parsed = Json.parse(body);
        Object history = parsed instanceof Map ? ((Map<String, Object>) parsed).get("History") : null;
        if (!(history instanceof Map)) {
            return fail("500", "400", "No history given");
        }
        for (int t = 0; t < HISTORY_TYPES.length; t++) {
            String type = HISTORY_TYPES[t], idKey = HISTORY_KEYS[t];
            for (Map<String, Object> sent : list(((Map<String, Object>) history).get(type))) {
                Map<String, Object> item = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : sent.entrySet()) {
                    String v = e.getValue() == null ? null : e.getValue().toString();
                    // QRCodeURL stays escaped: the client URL-decodes it when it lists history.
                    item.put(e.getKey(), e.getKey().equals("QRCodeURL") ? v : unescape(v));
                }
                if (item.get("creationDate") == null) {
                    item.put("creationDate", LocalDate.now(ZONE).toString());
                }
                // One entry per item, so the client's unique item ids hold.
                u.history.removeIf(old -> type.equals(old.get("type")) && Objects.equals(old.get(idKey), item.get(idKey)));
                item.put("historyId", String.valueOf(nextId++));
                item.put("type", type);
                u.history.add(item);
            }
        }
        return ok();
    }

    private static Map<String, Object> historyPage(User u, String pageText) {
        int page = Math.max(1, number(pageText, 1));
        List<Map<String, Object>> all = new ArrayList<>(u.history);
        Collections.reverse(all);
        int from = Math.min((page - 1) * PAGE_SIZE, all.size()), to = Math.min(page * PAGE_SIZE, all.size());
        Map<String, Object> sections = new LinkedHashMap<>();
        for (String type : HISTORY_TYPES) {
            sections.put(type, new ArrayList<>());
        }
        for (Map<String, Object> item : all.subList(from, to)) {
            Map<String, Object> json = new LinkedHashMap<>(item);
            String type = (String) json.remove("type");
            Map<String, Object> deal = type.equals("NewsHistory") ? find("deals", "newsId", s(item, "newsId")) : null;
            if (deal != null) {
                Map<String, Object> news = dealJson(deal, "upc");
                news.remove("upc");
                json.putAll(news);
            }
            list2(sections.get(type)).add(json);
        }
        boolean more = to < all.size();
        return ok("page", String.valueOf(page), "nextPage", more ? String.valueOf(page + 1) : "-1", "next", more, "History", sections);
    }

    // ------------------------------------------------------------------------------------------
    // XML feeds and pages

    private static String xmlHead() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    }

    private static void tag(StringBuilder xml, String name, Object value) {
        if (value != null && !String.valueOf(value).isEmpty()) {
            xml.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append(">\n");
        }
    }

    private static String feedCategoriesXml() {
        StringBuilder xml = new StringBuilder(xmlHead()).append("<rss version=\"2.0\"><channel>\n");
        for (Map<String, Object> feed : list(data.get("feeds"))) {
            if (feed.containsKey("kind")) {
                xml.append('<').append(s(feed, "kind")).append("/>\n");
            } else {
                xml.append("<item>");
                tag(xml, "title", feed.get("title"));
                tag(xml, "link", feed.get("link"));
                xml.append("</item>\n");
            }
        }
        return xml.append("</channel></rss>\n").toString();
    }

    /** E3: "mydeals" lists every deal, "online" the online ones, any other feed its own deals. */
    private static String feedXml(String slug) {
        StringBuilder xml = new StringBuilder(xmlHead())
                .append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>\n");
        for (Map<String, Object> feed : list(data.get("feeds"))) {
            if (("feeds/" + slug + ".xml").equals(feed.get("link"))) {
                tag(xml, "title", feed.get("title"));
            }
        }
        for (Map<String, Object> d : list(data.get("deals"))) {
            if (slug.equals("mydeals") || slug.equals("online") && Boolean.TRUE.equals(d.get("online")) || slug.equals(d.get("feed"))) {
                Map<String, Object> json = dealJson(d, "upc");
                xml.append("<item>\n");
                for (String k : new String[] {"title", "shortTitle", "link", "picture", "shipping", "pubDate", "brand", "category",
                        "salePrice", "vendor", "guid", "expirationDate", "manuPartNumber"}) {
                    tag(xml, k, json.get(k));
                }
                tag(xml, "content:encoded", d.get("content"));
                tag(xml, "newsID", d.get("newsId"));
                for (String k : new String[] {"originalPrice", "vendorID", "couponCode", "categoryID", "subCategoryID", "rebateAmount"}) {
                    tag(xml, k, d.get(k));
                }
                if (d.containsKey("rebateAmount")) {
                    tag(xml, "rebateURL", "http://www.dealfinder.example/rebates/" + s(d, "newsId"));
                    tag(xml, "rebateExpiration", expiry(number(s(d, "daysLeft"), 7) + 30));
                }
                xml.append("</item>\n");
            }
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String alertCategoriesXml() {
        StringBuilder xml = new StringBuilder(xmlHead()).append("<rss version=\"2.0\">\n");
        for (Map<String, Object> category : list(data.get("alertCategories"))) {
            xml.append("<category>\n");
            tag(xml, "categoryID", category.get("id"));
            tag(xml, "categoryName", category.get("name"));
            for (Map<String, Object> sub : list(category.get("sub"))) {
                xml.append("<item>");
                tag(xml, "subCategoryID", sub.get("id"));
                tag(xml, "subCategoryName", sub.get("name"));
                xml.append("</item>\n");
            }
            xml.append("</category>\n");
        }
        return xml.append("</rss>\n").toString();
    }

    private static String configXml() {
        StringBuilder xml = new StringBuilder(xmlHead()).append("<rss version=\"2.0\"><channel>\n");
        for (Map.Entry<String, Object> flag : map(data.get("config")).entrySet()) {
            xml.append("<item>");
            tag(xml, "title", flag.getKey());
            tag(xml, "value", flag.getValue());
            xml.append("</item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    /** A plain page for the web views (deal links, the app's info pages, offer links). */
    private static Reply page(String host, String path) {
        String title = host + path, text = "";
        Map<String, Object> deal = path.startsWith("/deals/") ? find("deals", "newsId", path.substring("/deals/".length())) : null;
        if (deal != null) {
            title = s(deal, "title");
            text = s(deal, "content");
        }
        return new Reply("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + text + "</body></html>");
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers

    private static Reply json(Object value) {
        return new Reply("application/json; charset=UTF-8", Json.write(value));
    }

    private static Reply xml(String text) {
        return new Reply("text/xml; charset=UTF-8", text);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("status", "200");
        m.putAll(map(keysAndValues));
        return m;
    }

    private static Map<String, Object> fail(String status, String code, String message) {
        return map("status", status, "error", map("code", code, "message", message));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list2(Object value) {
        return (List<Object>) value;
    }

    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> item : list(data.get(kind))) {
            if (s(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    /** Undoes FormEncoder's percent codes (% + & ? =). */
    private static String unescape(String v) {
        return v == null ? null : v.replace("%2B", "+").replace("%26", "&").replace("%3F", "?").replace("%3D", "=").replace("%25", "%");
    }

    /** Decodes a query string or form body (k=v&...&); later keys win. */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
                }
            }
        }
        return m;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A small JSON reader and writer. Bare values that are no number, true, false or null are kept
     * as text, because the app sends raw prices (HistoryHelper, AlertJsonBuilder).
     */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            try {
                // Text after the first complete value is ignored rather than rejected as strict
                // JSON would; any syntax error gives null.
                return new Json(text).value();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at++);
        }

        private Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> object = new LinkedHashMap<>();
                List<Object> array = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                if (next() == close) {
                    return c == '{' ? object : array;
                }
                at--;
                while (true) {
                    if (c == '{') {
                        Object k = value();
                        if (next() != ':') {
                            throw new IllegalArgumentException("':' expected at " + at);
                        }
                        object.put(String.valueOf(k), value());
                    } else {
                        array.add(value());
                    }
                    char after = next();
                    if (after == close) {
                        return c == '{' ? object : array;
                    }
                    if (after != ',') {
                        throw new IllegalArgumentException("',' expected at " + at);
                    }
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char ch = text.charAt(at++); ch != '"'; ch = text.charAt(at++)) {
                    if (ch == '\\') {
                        ch = text.charAt(at++);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                            at += 4;
                        } else {
                            int i = "nrtbf".indexOf(ch);
                            // An unknown escape keeps the character itself instead of failing as
                            // strict JSON requires.
                            ch = i < 0 ? ch : "\n\r\t\b\f".charAt(i);
                        }
                    }
                    b.append(ch);
                }
                return b.toString();
            }
            int start = --at;
            while (at < text.length() && ",}]".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String bare = text.substring(start, at).trim();
            if (bare.equals("null") || bare.equals("true") || bare.equals("false")) {
                return bare.equals("null") ? null : Boolean.valueOf(bare);
            }
            try {
                // BigDecimal also takes forms that strict JSON rejects, such as a leading + or a
                // bare .5, as numbers.
                return new BigDecimal(bare);
            } catch (NumberFormatException e) {
                return bare;
            }
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(b, value);
            return b.toString();
        }

        private static void write(StringBuilder b, Object value) {
            if (value instanceof Map) {
                b.append('{');
                String comma = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    b.append(comma);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    comma = ",";
                }
                b.append('}');
            } else if (value instanceof List) {
                b.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    b.append(comma);
                    write(b, item);
                    comma = ",";
                }
                b.append(']');
            } else if (value == null || value instanceof Boolean || value instanceof Number) {
                b.append(value);
            } else {
                b.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
        }
    }
}
