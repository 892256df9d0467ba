// Stand-in for the app's backends, which can't be had (boa content JSON, Safe login/session, ua
// analytics, weather, ReadSpeaker TTS, SPNS push, the Richie-style editions/library appconfig, the
// video player's backends (VideoBackend), the consent service's properties (Sourcepoint), and
// Firebase Remote Config's fetch): one small local HTTP server on 127.0.0.1 (JDK HttpServer only).
// It reads its data files (stubs/server-data, or the directory in the system property
// stubs.data.dir) and computes each answer from the request: an article by id, feed pages built
// of teasers, search, tag pages, weather for the nearest stored place, comments, papers and
// editions, per-profile saved articles and followed tags, session tokens for the stored users, the
// book library's feed, book details and audiobook streams (with the users' library rights).
// Port: system property standin.port (default 18080). StandInServer.start()/stop() are idempotent.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StandInServer {

    private static HttpServer server;
    private static java.util.concurrent.ExecutorService executor;
    private static final ZoneId ZONE = ZoneId.of("Europe/Helsinki");
    private static final String[] WEEKDAYS = {"ma", "ti", "ke", "to", "pe", "la", "su"};

    /** Per-profile state written by the app: saved article ids and followed tag ids. */
    private static final Map<String, Set<String>> SAVED = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> FOLLOWED = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> FAVOURITE_BOOKS = new ConcurrentHashMap<>();
    private static final Map<String, String> WEEKLY_BOOK = new ConcurrentHashMap<>();
    /** Refresh token -> stored user. */
    private static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<>();
    /** Requests counted per path prefix for ua and push (what the app reported). */
    private static final Map<String, Integer> REPORTS = new ConcurrentHashMap<>();
    /** SPNS device secret -> the push tags its last registration sent. */
    private static final Map<String, List<Object>> DEVICE_TAGS = new ConcurrentHashMap<>();

    private StandInServer() {}

    public static int port() {
        return Integer.getInteger("standin.port", 18080);
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            s.createContext("/", StandInServer::handle);
            java.util.concurrent.ExecutorService e = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(e);
            s.start();
            server = s;
            executor = e;
        } catch (BindException e) {
            // Another copy (for example from another class loader) already serves this port.
            if (!isRunning()) throw new IllegalStateException("port " + port() + " is taken", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** True when a stand-in server answers on the port. */
    public static boolean isRunning() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "/health").openConnection();
            connection.setConnectTimeout(500);
            connection.setReadTimeout(1000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on " + baseUrl() + " (data: " + dataDir() + "), Enter stops it");
        System.in.read();
        stop();
    }

    // ---------------------------------------------------------------------------------------------
    // Data

    static Path dataDir() {
        return Paths.get(System.getProperty("stubs.data.dir", "stubs/server-data"));
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir().resolve(name)), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static <T> T data(String name) throws IOException {
        return (T) Json.parse(readData(name));
    }

    static List<Map<String, Object>> articles() throws IOException {
        return data("articles.json");
    }

    static Map<String, Object> article(String id) throws IOException {
        for (Map<String, Object> a : articles()) if (id.equals(a.get("id"))) return a;
        return null;
    }

    static Map<String, Object> tag(String id) throws IOException {
        List<Map<String, Object>> tags = data("tags.json");
        for (Map<String, Object> t : tags) if (id.equals(t.get("id"))) return t;
        return null;
    }

    static long millis(Object iso) {
        return iso == null ? 0L : Instant.parse((String) iso).toEpochMilli();
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        list.sort(Comparator.comparingLong((Map<String, Object> a) -> millis(a.get("published"))).reversed());
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Request handling

    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        String[] seg;
        final Map<String, String> query = new LinkedHashMap<>();
        final String body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            path = uri.getRawPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            seg = new String[parts.length];
            for (int k = 0; k < parts.length; k++) seg[k] = decode(parts[k]);
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            parseForm(uri.getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body);
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) query.put(decode(pair), "");
                else query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        String seg(int k) { return k < seg.length ? seg[k] : null; }

        /** The same request as if its path started with one more segment. */
        Req under(String first) {
            String[] longer = new String[seg.length + 1];
            longer[0] = first;
            System.arraycopy(seg, 0, longer, 1, seg.length);
            seg = longer;
            return this;
        }

        String q(String name, String fallback) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int qInt(String name, int fallback) {
            try { return Integer.parseInt(q(name, String.valueOf(fallback))); } catch (NumberFormatException e) { return fallback; }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String location;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    static Answer json(Object value) { return json(200, value); }

    static Answer json(int status, Object value) {
        return new Answer(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8), null);
    }

    static Answer html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html lang=\"fi\"><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    static Answer redirect(String location) {
        return new Answer(302, "text/plain", new byte[0], location);
    }

    static Answer notFound(String what) {
        return json(404, map("error", "not found", "what", what));
    }

    static final Answer NO_CONTENT = new Answer(204, "text/plain", new byte[0], null);

    private static void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            a = route(new Req(ex));
        } catch (Exception e) {
            a = json(500, map("error", String.valueOf(e)));
        }
        if (a.location != null) ex.getResponseHeaders().set("Location", a.location);
        a.headers.forEach((name, value) -> setExactly(ex.getResponseHeaders(), name, value));
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean empty = a.status == 204 || a.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(a.status, empty ? -1 : a.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(a.body); }
        ex.close();
    }

    /**
     * SPNS registration (PUT api/sync/android, or api/sync/&lt;device secret&gt; once it has one) stores the
     * device's tags and answers its secret in X-SPNS-Device-Secret; GET api/tags/&lt;secret&gt; gives them back.
     */
    @SuppressWarnings("unchecked")
    static Answer spnsTags(Req r) {
        if ("sync".equals(r.seg(2)) && "PUT".equals(r.method) && r.seg(3) != null) {
            String secret = "android".equals(r.seg(3)) ? "device-" + java.util.UUID.randomUUID() : r.seg(3);
            Object tags = r.body.isEmpty() ? null : ((Map<String, Object>) Json.parse(r.body)).get("tags");
            DEVICE_TAGS.put(secret, tags == null ? List.of() : (List<Object>) tags);
            Answer a = json(map("status", "ok"));
            a.headers.put("X-SPNS-Device-Secret", secret);
            return a;
        }
        if ("tags".equals(r.seg(2)) && "GET".equals(r.method) && r.seg(3) != null) {
            List<Object> tags = DEVICE_TAGS.get(r.seg(3));
            return tags == null ? notFound("device " + r.seg(3)) : json(map("tags", tags));
        }
        return null;
    }

    /**
     * Sets a response header under its name as written: the JDK server sends "X-spns-device-secret" for
     * "X-SPNS-Device-Secret", and the JDK's HttpURLConnection (the app's, under Robolectric) looks names up
     * case-sensitively, where Android's does not. Needs --add-opens jdk.httpserver/com.sun.net.httpserver
     * (surefire's argLine); without it the header goes out in the JDK's spelling.
     */
    @SuppressWarnings("unchecked")
    static void setExactly(com.sun.net.httpserver.Headers headers, String name, String value) {
        try {
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value);
        }
    }

    /** The router: the first path segment picks the backend. */
    static Answer route(Req r) throws IOException {
        switch (r.seg(0)) {
            case "health": return json(map("ok", true));
            // Firebase Remote Config works out its values for each fetch from its conditions, such
            // as the app version or user properties. Here the stored remote-config.json goes out
            // byte for byte whatever the request carries, so every fetch gets the same values
            // until the file changes.
            case "remote-config.json": return new Answer(200, "application/json; charset=utf-8",
                    readData("remote-config.json").getBytes(StandardCharsets.UTF_8), null);
            case "consent": {
                Object property = ((Map<?, ?>) Json.parse(readData("consent.json"))).get(r.seg(1));
                return property == null ? notFound("consent property " + r.seg(1)) : json(property);
            }
            case "boa": return boa(r);
            case "weather": return weather(r);
            case "safe": return safe(r);
            case "spns":
                if ("api".equals(r.seg(1))) {
                    Answer tags = spnsTags(r);
                    if (tags != null) return tags;
                }
            case "ua":
                if ("GET".equals(r.method) && "reports".equals(r.seg(1))) return json(new LinkedHashMap<>(REPORTS));
                REPORTS.merge(r.seg(0) + "/" + r.seg(1), 1, Integer::sum);
                return "spns".equals(r.seg(0)) ? json(map("status", "ok", "deviceId", r.q("deviceId", "stand-in-device"))) : NO_CONTENT;
            case "tts": return tts(r);
            case "images": return image(r);
            case "icons": return icon(r);
            case "richie": return richie(r);
            case "pages": return page(r.seg(1));
            // the video player's backends (Gatling, analytics configuration, streams)
            case "video": return VideoBackend.route(r);
            case "auth": return VideoBackend.videoAccess(r);
            // Safe and ua paths also answer without their base path, whichever base the domains use.
            case "impressions":
            case "pageview":
                return route(r.under("ua"));
            case "login":
            case "login-done":
            case "session-token":
            case "refresh":
            case "discard":
            case "logout":
            case "subscription":
            case "richie-token":
            case "register":
            case "subscribe":
            case "fue":
            case "soft-paywall":
            case "paywall":
            case "social-login":
                return safe(r.under("safe"));
            default: return notFound(r.path);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // boa: content JSON

    static Answer boa(Req r) throws IOException {
        String what = r.seg(1);
        if (what == null) return notFound(r.path);
        switch (what) {
            case "article": {
                Map<String, Object> a = article(r.seg(2));
                return a == null ? notFound("article " + r.seg(2)) : json(articleModel(a, r));
            }
            case "comments": {
                Map<String, Object> a = article(r.seg(2));
                if (a == null) return notFound("article " + r.seg(2));
                if ("widget".equals(r.seg(3))) return commentsWidget(a);
                // isVisible: the boa CommentsModel hides the comments row without it.
                return json(map("totalComments", list(a.get("comments")).size(),
                        "widgetUrl", baseUrl() + "/boa/comments/" + a.get("id") + "/widget", "isVisible", true));
            }
            case "feed": return feed(r, r.seg(2));
            case "search":
                if ("suggestions".equals(r.seg(2))) return suggestions(r);
                return search(r);
            case "tag": {
                Map<String, Object> t = tag(r.seg(2));
                if (t == null) return notFound("tag " + r.seg(2));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> a : articles()) if (list(a.get("tags")).contains(t.get("id"))) found.add(a);
                Map<String, Object> lane = feedModel(newestFirst(found), r, (String) t.get("title"), "tag");
                lane.put("tag", tagModel(t));
                return json(lane);
            }
            case "tags": {
                // Suggested tags: every stored tag that the profile does not follow yet.
                Set<String> followed = FOLLOWED.getOrDefault(r.q("profile", ""), Set.of());
                List<Object> tags = new ArrayList<>();
                for (Map<String, Object> t : StandInServer.<List<Map<String, Object>>>data("tags.json"))
                    if (!followed.contains(t.get("id"))) tags.add(tagModel(t));
                return json(map("tags", tags));
            }
            case "personal": return json(map("tags", allTagModels(), "title", "Valitse kiinnostavat aiheet"));
            case "user": return user(r);
            case "papers": return papers(r);
            case "edition": return edition(r, r.seg(2));
            case "library": return library(r);
            case "stocks": {
                String symbol = r.seg(2) == null ? "OMXH25" : r.seg(2);
                // A market data feed reports actual price changes. Here the percentage is made up
                // from the symbol's hashCode and the day of the year, so it stays fixed for one
                // symbol through a day. It falls between -2.00 and 1.99: the remainder modulo 400
                // runs from 0 to 399, minus 200, divided by 100.
                double change = (Math.abs(symbol.hashCode() + LocalDate.now(ZONE).getDayOfYear() * 31) % 400 - 200) / 100.0;
                return json(map(symbol, map("performancePercent", change)));
            }
            default: return notFound(r.path);
        }
    }

    /** A feed page from feeds.json; "latest" and "personal" pages are computed from the articles. */
    static Answer feed(Req r, String name) throws IOException {
        Map<String, Object> feeds = data("feeds.json");
        @SuppressWarnings("unchecked")
        Map<String, Object> page = (Map<String, Object>) feeds.get(name);
        if (page == null) return notFound("feed " + name);
        String title = (String) page.get("title");
        if (Boolean.TRUE.equals(page.get("latest"))) return json(feedModel(newestFirst(articles()), r, title, "feed"));
        if (Boolean.TRUE.equals(page.get("personal"))) {
            Set<String> followed = FOLLOWED.getOrDefault(r.q("profile", ""), Set.of());
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : articles())
                for (Object t : list(a.get("tags"))) if (followed.isEmpty() || followed.contains(t)) { found.add(a); break; }
            return json(feedModel(newestFirst(found), r, title, "feed"));
        }
        List<Object> laneItems = new ArrayList<>();
        int position = 0;
        for (Object o : list(page.get("lanes"))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> lane = (Map<String, Object>) o;
            String type = (String) lane.get("type");
            if ("teaser".equals(type)) {
                Map<String, Object> a = article((String) lane.get("article"));
                if (a != null) laneItems.add(map("type", "teaser", "teaser", teaser(a, position++, lane)));
            } else if ("ticker".equals(type)) {
                Map<String, Object> a = article((String) lane.get("article"));
                if (a != null) laneItems.add(map("type", "ticker", "ticker", map("articleId", a.get("id"), "url", null,
                        "mainHeader", a.get("title"), "storyLogo", lane.get("storyLogo"), "theme", lane.getOrDefault("theme", "news"))));
            } else if ("teaserList".equals(type)) {
                List<Object> teasers = new ArrayList<>();
                int inGroup = 0;
                for (Object id : list(lane.get("articles"))) {
                    Map<String, Object> a = article((String) id);
                    if (a != null) {
                        Map<String, Object> t = teaser(a, position, lane);
                        t.put("peAnalyticsMetadata", peMetadata(position, inGroup++));
                        teasers.add(t);
                    }
                }
                position++;
                laneItems.add(map("type", "teaserList", "teaserList", map("title", lane.get("title"), "url", lane.get("url"), "count", lane.get("count"),
                        "listTemplate", lane.get("listTemplate"), "sectionTheme", lane.get("sectionTheme"), "items", teasers)));
            } else if ("ad".equals(type)) {
                // an ad slot of the feed: where it goes, the device type it targets and the sizes it takes
                laneItems.add(map("type", "ad", "ad", map("id", lane.get("id"), "position", lane.get("position"),
                        "target", lane.getOrDefault("target", "mobile"), "sizes", lane.get("sizes"))));
            } else if ("suggestedTags".equals(type) || "followedTags".equals(type)) {
                laneItems.add(map("type", type, type, map("title", lane.get("title"), "url", baseUrl() + "/boa/tags")));
            }
        }
        int start = r.qInt("start", 0);
        int count = r.qInt("count", laneItems.size());
        List<Object> pageItems = laneItems.subList(Math.min(start, laneItems.size()), Math.min(start + count, laneItems.size()));
        Map<String, Object> model = map("analyticsMetadata", analytics("feed", title, null), "adMetadata", adMetadata("feed", title, page),
                "laneItems", pageItems, "sectionTheme", page.get("sectionTheme"),
                "next", start + count < laneItems.size() ? start + count : null);
        return json(model);
    }

    /** A FeedModel of teasers for the given articles, paged by the start and count parameters. */
    static Map<String, Object> feedModel(List<Map<String, Object>> arts, Req r, String title, String pageType) {
        int start = r.qInt("start", 0);
        int count = r.qInt("count", 20);
        List<Object> items = new ArrayList<>();
        for (int k = start; k < Math.min(start + count, arts.size()); k++)
            items.add(map("type", "teaser", "teaser", teaser(arts.get(k), k, Map.of())));
        return map("analyticsMetadata", analytics(pageType, title, null), "adMetadata", adMetadata(pageType, title, null),
                "laneItems", items, "sectionTheme", null, "next", start + count < arts.size() ? start + count : null);
    }

    static Answer search(Req r) throws IOException {
        String query = r.q("query", "").toLowerCase(Locale.ROOT).trim();
        List<Map<String, Object>> found = new ArrayList<>();
        if (!query.isEmpty()) {
            for (Map<String, Object> a : articles()) {
                StringBuilder text = new StringBuilder();
                text.append(a.get("title")).append(' ').append(a.get("ingress"));
                for (Object p : list(a.get("body"))) text.append(' ').append(p instanceof Map ? ((Map<?, ?>) p).get("heading") : p);
                if (text.toString().toLowerCase(Locale.ROOT).contains(query)) found.add(a);
            }
        }
        return json(feedModel(newestFirst(found), r, "Haku: " + query, "search"));
    }

    static Answer suggestions(Req r) throws IOException {
        String query = r.q("query", "").toLowerCase(Locale.ROOT);
        List<Object> titles = new ArrayList<>();
        for (Map<String, Object> t : StandInServer.<List<Map<String, Object>>>data("tags.json")) {
            String title = (String) t.get("title");
            if (title.toLowerCase(Locale.ROOT).contains(query)) titles.add(title);
        }
        return json(map("tags", titles));
    }

    /** Per-profile saved articles and followed tags: /boa/user/{profileId}/(saved|tags|tag-ids)[/id|/feed]. */
    static Answer user(Req r) throws IOException {
        String profile = r.seg(2);
        String kind = r.seg(3);
        String id = r.seg(4);
        if (profile == null || kind == null) return notFound(r.path);
        Map<String, Set<String>> store = "saved".equals(kind) ? SAVED : FOLLOWED;
        Set<String> ids = store.computeIfAbsent(profile, p -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
        if (id != null && !"feed".equals(id)) {
            if ("DELETE".equals(r.method)) ids.remove(id);
            else if (!"GET".equals(r.method)) ids.add(id);
            return json(map("id", id, "active", ids.contains(id)));
        }
        if ("feed".equals(id)) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : articles()) {
                boolean hit = "saved".equals(kind) ? ids.contains(a.get("id"))
                        : list(a.get("tags")).stream().anyMatch(ids::contains);
                if (hit) found.add(a);
            }
            return json(feedModel(newestFirst(found), r, "saved".equals(kind) ? "Tallennetut" : "Seuratut aiheet", "feed"));
        }
        if ("tags".equals(kind)) {
            List<Object> tags = new ArrayList<>();
            for (String t : new ArrayList<>(ids)) {
                Map<String, Object> tag = tag(t);
                if (tag != null) tags.add(tagModel(tag));
            }
            return json(map("usertags", tags));
        }
        return json(map("ids", new ArrayList<>(ids)));
    }

    static Answer commentsWidget(Map<String, Object> a) {
        StringBuilder b = new StringBuilder("<p>" + esc((String) a.get("title")) + "</p><ul>");
        for (Object o : list(a.get("comments"))) {
            Map<?, ?> c = (Map<?, ?>) o;
            b.append("<li><b>").append(esc(String.valueOf(c.get("author")))).append("</b>: ")
                    .append(esc(String.valueOf(c.get("text")))).append("</li>");
        }
        return html("Kommentit", b.append("</ul>").toString());
    }

    // ---------------------------------------------------------------------------------------------
    // Papers and editions

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> paperList() throws IOException {
        return (List<Map<String, Object>>) StandInServer.<Map<String, Object>>data("papers.json").get("papers");
    }

    static Answer papers(Req r) throws IOException {
        List<Map<String, Object>> papers = paperList();
        String second = r.seg(2);
        if ("archive".equals(second) && r.seg(3) != null) return availability(r.seg(3));
        if (second != null && !"archive".equals(second)) {
            // Paged editions of one paper: /boa/papers/{collection}/editions?start&count&year&month&day
            for (Map<String, Object> p : papers) {
                if (!second.equals(p.get("collection"))) continue;
                List<Map<String, Object>> editions = new ArrayList<>();
                for (Object e : list(p.get("editions"))) {
                    @SuppressWarnings("unchecked")
                    LocalDate d = LocalDate.parse((String) ((Map<String, Object>) e).get("date"));
                    if (matches(r, "year", d.getYear()) && matches(r, "month", d.getMonthValue()) && matches(r, "day", d.getDayOfMonth()))
                        editions.add((Map<String, Object>) e);
                }
                editions.sort(Comparator.comparing((Map<String, Object> e) -> (String) e.get("date")).reversed());
                int start = r.qInt("start", 0);
                int count = r.qInt("count", 18);
                List<Object> items = new ArrayList<>();
                List<Object> issues = new ArrayList<>();
                for (int k = start; k < Math.min(start + count, editions.size()); k++) {
                    items.add(map("type", "editionCover", "editionCover", editionCover(p, editions.get(k))));
                    issues.add(editionIssue(p, editions.get(k)));
                }
                return json(map("title", p.get("title"), "laneItems", items, "issues", issues,
                        "analyticsMetadata", analytics("papers", (String) p.get("title"), null),
                        "next", start + count < editions.size() ? start + count : null));
            }
            return notFound("paper " + second);
        }
        List<Object> models = new ArrayList<>();
        for (Map<String, Object> p : papers)
            models.add(map("title", p.get("title"), "collection", p.get("collection"), "productTag", p.get("productTag"),
                    "url", "boa:/boa/papers/" + p.get("collection") + "/editions?start={start}&count={count}&year={year}&month={month}&day={day}"));
        Map<String, Object> latest = null;
        Map<String, Object> latestPaper = null;
        for (Map<String, Object> p : papers)
            for (Object e : list(p.get("editions"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> edition = (Map<String, Object>) e;
                if (latest == null || ((String) edition.get("date")).compareTo((String) latest.get("date")) > 0) {
                    latest = edition;
                    latestPaper = p;
                }
            }
        boolean archive = "archive".equals(second);
        return json(map("edition", archive || latest == null ? null : map("editionCover", editionCover(latestPaper, latest)),
                "papers", models, "analyticsMetadata", analytics(archive ? "archive" : "papers", archive ? "Arkisto" : "Lehdet", null)));
    }

    static boolean matches(Req r, String name, int value) {
        String v = r.q(name, null);
        // An empty value (a template parameter the app left unset) filters nothing.
        return v == null || v.isEmpty() || Integer.parseInt(v) == value;
    }

    static Map<String, Object> editionCover(Map<String, Object> paper, Map<String, Object> e) {
        LocalDate d = LocalDate.parse((String) e.get("date"));
        return map("id", Long.parseLong((String) e.get("id")), "startDate", d.atStartOfDay(ZONE).toInstant().toEpochMilli(),
                "hardPaywall", Boolean.TRUE.equals(e.get("hardPaywall")), "title", e.get("title"),
                "subtitles", e.getOrDefault("subtitles", List.of()), "name", paper.get("title"),
                "date", d.format(DateTimeFormatter.ofPattern("d.M.yyyy")), "picture", picture("cover-" + e.get("id"), 768, 1024, null));
    }

    /** An edition as the app's raw issue of type "edition" (paged lanes of the papers page and archive). */
    static Map<String, Object> editionIssue(Map<String, Object> paper, Map<String, Object> e) {
        LocalDate d = LocalDate.parse((String) e.get("date"));
        return map("type", "edition", "id", e.get("id"), "title", e.get("title"),
                "startDate", d.atStartOfDay(ZONE).toInstant().toEpochMilli(), "product", paper.get("title"),
                "picture", picture("cover-" + e.get("id"), 768, 1024, null));
    }

    static Answer availability(String group) throws IOException {
        Map<Integer, Map<Integer, Set<Integer>>> years = new java.util.TreeMap<>();
        for (Map<String, Object> p : paperList()) {
            // The app asks by the paper's product tag; its collection is accepted too.
            if (!group.equals(p.get("collection")) && !group.equals(p.get("productTag"))) continue;
            for (Object e : list(p.get("editions"))) {
                LocalDate d = LocalDate.parse((String) ((Map<?, ?>) e).get("date"));
                years.computeIfAbsent(d.getYear(), y -> new java.util.TreeMap<>())
                        .computeIfAbsent(d.getMonthValue(), m -> new java.util.TreeSet<>()).add(d.getDayOfMonth());
            }
        }
        List<Object> out = new ArrayList<>();
        years.forEach((y, months) -> {
            List<Object> ms = new ArrayList<>();
            months.forEach((m, days) -> ms.add(map("month", m, "days", new ArrayList<>(days))));
            out.add(map("year", y, "months", ms));
        });
        return json(map("years", out));
    }

    static Answer edition(Req r, String id) throws IOException {
        for (Map<String, Object> p : paperList())
            for (Object o : list(p.get("editions"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> e = (Map<String, Object>) o;
                if (!String.valueOf(e.get("id")).equals(id)) continue;
                LocalDate d = LocalDate.parse((String) e.get("date"));
                List<Object> sections = new ArrayList<>();
                long laneId = 1;
                for (Object so : list(e.get("sections"))) {
                    Map<?, ?> s = (Map<?, ?>) so;
                    List<Object> items = new ArrayList<>();
                    int position = 0;
                    for (Object aid : list(s.get("articles"))) {
                        Map<String, Object> a = article((String) aid);
                        if (a != null) items.add(map("laneItem", map("type", "teaser", "teaser", teaser(a, position++, Map.of())),
                                "article", articleModel(a, r)));
                    }
                    sections.add(map("type", "section", "laneId", laneId++, "title", s.get("title"),
                            "analyticsMetadata", analytics("edition", (String) s.get("title"), null), "items", items, "color", s.get("color")));
                }
                return json(map("info", map("id", id, "title", e.get("title"), "startDate", d.atStartOfDay(ZONE).toInstant().toEpochMilli(),
                        "picture", picture("cover-" + id, 768, 1024, null), "product", p.get("productTag")), "sections", sections));
            }
        return notFound("edition " + id);
    }

    /** Library: /boa/library/{profileId}/(favourites|weekly-book)[/id]. */
    static Answer library(Req r) throws IOException {
        String profile = r.seg(2);
        String kind = r.seg(3);
        String id = r.seg(4);
        Map<String, Object> lib = data("library.json");
        if ("favourites".equals(kind)) {
            Set<String> books = FAVOURITE_BOOKS.computeIfAbsent(profile,
                    p -> java.util.Collections.synchronizedSet(new LinkedHashSet<>(strings(lib.get("favourites")))));
            if (id != null) {
                if ("DELETE".equals(r.method)) books.remove(id); else books.add(id);
            }
            return json(map("books", new ArrayList<>(books)));
        }
        if ("weekly-book".equals(kind)) {
            if (id != null) WEEKLY_BOOK.put(profile, id);
            long days = ((Number) lib.getOrDefault("weeklyBookDays", 7L)).longValue();
            LocalDate monday = LocalDate.now(ZONE).with(DayOfWeek.MONDAY);
            return json(map("bookId", WEEKLY_BOOK.getOrDefault(profile, (String) lib.get("weeklyBook")),
                    "expires", monday.plusDays(days).atStartOfDay(ZONE).toInstant().toEpochMilli()));
        }
        return notFound(r.path);
    }

    // ---------------------------------------------------------------------------------------------
    // Models written in the boa JSON form

    static Map<String, Object> articleModel(Map<String, Object> a, Req r) {
        List<Object> body = new ArrayList<>();
        for (Object p : list(a.get("body"))) {
            if (p instanceof Map && ((Map<?, ?>) p).containsKey("heading")) {
                body.add(map("type", "heading", "level", 2, "content", ((Map<?, ?>) p).get("heading")));
            } else if (p instanceof Map && ((Map<?, ?>) p).containsKey("video")) {
                Map<String, Object> video = videoModel(((Map<?, ?>) p).get("video"));
                if (video != null) body.add(map("type", "video", "video", video));
            } else {
                body.add(map("type", "paragraph", "crumbs", List.of(map("type", "text", "content", p, "marks", List.of()))));
            }
        }
        List<Object> tags = new ArrayList<>();
        for (Object t : list(a.get("tags"))) {
            try {
                Map<String, Object> tag = tag((String) t);
                if (tag != null) tags.add(tagModel(tag));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        long published = millis(a.get("published"));
        long modified = a.get("modified") == null ? published : millis(a.get("modified"));
        boolean paid = "paid".equals(a.get("paidType"));
        // A paid article shows the paywall unless the request comes with a session of a subscriber.
        boolean subscriber = r != null && isSubscriber(r);
        if (paid && !subscriber && body.size() > 1) body = body.subList(0, 1);
        Map<String, Object> m = map("id", a.get("id"), "publishDate", published, "modified", modified != published,
                "modifiedDate", modified, "analyticsMetadata", analytics("article", (String) a.get("title"), a),
                "adMetadata", adMetadata("article", (String) a.get("title"), a), "splitBody", body, "externalUrl", null,
                "mainHeader", a.get("title"), "showPaywall", paid && !subscriber, "paidType", a.getOrDefault("paidType", "free"),
                "ingress", a.get("ingress"), "sectionTitle", a.get("section"), "sectionId", a.get("sectionId"),
                "shareUrl", baseUrl() + "/share/art-" + a.get("id") + ".html", "mainTag", tags.isEmpty() ? null : tags.get(0),
                "tags", tags.subList(Math.min(1, tags.size()), tags.size()), "layoutModel", a.getOrDefault("layoutModel", "l"), "listTitle", null, "byLine", a.get("author"));
        m.put("mainPicture", picture(a.get("picture")));
        m.put("mainVideo", videoModel(a.get("video")));
        m.put("links", List.of());
        m.put("storyLogo", a.get("storyLogo"));
        m.put("sectionTheme", null);
        m.put("topLaneItems", List.of());
        m.put("bottomLaneItems", List.of());
        m.put("liveArticle", null);
        return m;
    }

    static Map<String, Object> teaser(Map<String, Object> a, int position, Map<String, Object> lane) {
        Map<String, Object> t = map("id", a.get("id"), "articleId", a.get("id"), "date", millis(a.get("published")),
                "mainHeader", a.get("title"), "title", a.get("title"), "ingress", a.get("ingress"),
                "storyLogo", a.get("storyLogo"), "picture", picture(a.get("picture")),
                "paidType", a.getOrDefault("paidType", "free"), "showPaywall", false, "sectionName", a.get("section"),
                "category", a.get("section"), "sectionTheme", lane.get("sectionTheme"), "url", null,
                "highlight", Boolean.TRUE.equals(lane.get("highlight")), "negative", Boolean.TRUE.equals(lane.get("negative")));
        t.put("links", List.of());
        t.put("peAnalyticsMetadata", peMetadata(position, null));
        return t;
    }

    static Map<String, Object> peMetadata(int position, Integer inGroup) {
        return map("type", "editorial", "position", position, "positionInGroup", inGroup, "personalized", false);
    }

    static Map<String, Object> tagModel(Map<String, Object> t) {
        // The boa TagModel form: {"tag": id, "name": title}.
        return map("tag", t.get("id"), "name", t.get("title"), "url", baseUrl() + "/boa/tag/" + t.get("id"));
    }

    static List<Object> allTagModels() throws IOException {
        List<Object> tags = new ArrayList<>();
        for (Map<String, Object> t : StandInServer.<List<Map<String, Object>>>data("tags.json")) tags.add(tagModel(t));
        return tags;
    }

    static Map<String, Object> picture(Object stored) {
        if (!(stored instanceof Map)) return null;
        Map<?, ?> p = (Map<?, ?>) stored;
        return picture((String) p.get("id"), ((Number) p.get("width")).intValue(), ((Number) p.get("height")).intValue(), (String) p.get("caption"));
    }

    /**
     * The boa VideoModel of a video of videos.json (null for none): crossbowId is the id the in-app player
     * (VideoActivity) plays, the thumbnail the picture the video backend names for it.
     */
    static Map<String, Object> videoModel(Object videoId) {
        if (videoId == null) return null;
        Map<String, Object> v;
        try {
            v = VideoBackend.video(String.valueOf(videoId));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (v == null) return null;
        String id = VideoBackend.id(v);
        return map("id", "video-" + id, "crossbowId", id, "title", v.get("title"), "url", null,
                "thumbnail", picture("video-" + id, 1200, 800, (String) v.get("description")));
    }

    /** Picture URLs point at this server; {width} is left for the app's picture config to fill in. */
    static Map<String, Object> picture(String id, int width, int height, String caption) {
        return map("id", id, "uuid", java.util.UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString(),
                "url", baseUrl() + "/images/" + id + "/{width}.png", "squareUrl", baseUrl() + "/images/" + id + "/square/{width}.png",
                "width", width, "height", height, "caption", caption);
    }

    static Map<String, Object> analytics(String pageType, String title, Map<String, Object> a) {
        Map<String, Object> m = map("pageType", pageType, "pageTitle", title == null ? "" : title);
        if (a != null) {
            m.put("category", a.get("section"));
            m.put("fullCategory", a.get("section"));
            m.put("pageID", Long.parseLong((String) a.get("id")));
            m.put("publishedDate", millis(a.get("published")));
            m.put("themetags", String.join(",", strings(a.get("tags"))));
            m.put("author", a.get("author"));
            m.put("paywallStatus", a.getOrDefault("paidType", "free"));
            m.put("fullUrl", baseUrl() + "/share/art-" + a.get("id") + ".html");
        }
        return m;
    }

    /** Ads are allowed unless the feed page or article of the data says "disableAds": true. */
    static Map<String, Object> adMetadata(String pageType, String title, Map<String, Object> data) {
        boolean disable = data != null && Boolean.TRUE.equals(data.get("disableAds"));
        return map("ad_site_name", "stand-in", "ad_page_category", pageType, "ad_tags", List.of(), "ad_disable_ads", String.valueOf(disable),
                "disableAds", disable, "ad_wallpaper_allowed", "false", "page_type", pageType, "page_title", title == null ? "" : title,
                "page_has_video", "false");
    }

    // ---------------------------------------------------------------------------------------------
    // Weather: forecasts computed for the stored place nearest to the requested coordinates

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> places() throws IOException {
        return (List<Map<String, Object>>) StandInServer.<Map<String, Object>>data("weather.json").get("places");
    }

    static Answer weather(Req r) throws IOException {
        String kind = r.seg(1);
        List<Map<String, Object>> places = places();
        if ("cities".equals(kind)) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : places) out.add(map("name", p.get("name"), "lat", p.get("lat"), "lon", p.get("lon")));
            return json(out);
        }
        double lat = Double.parseDouble(r.q("lat", "60.17"));
        double lon = Double.parseDouble(r.q("lon", "24.94"));
        Map<String, Object> place = places.get(0);
        double best = Double.MAX_VALUE;
        for (Map<String, Object> p : places) {
            double dLat = num(p.get("lat")) - lat;
            double dLon = (num(p.get("lon")) - lon) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLon * dLon;
            if (d < best) { best = d; place = p; }
        }
        List<Object> forecasts = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(ZONE).withMinute(0).withSecond(0).withNano(0);
        if ("today".equals(kind)) {
            for (int h = 0; h < 24; h += 3) forecasts.add(forecast(place, now.plusHours(h)));
        } else if ("forecast".equals(kind)) {
            for (int d = 0; d < 10; d++) forecasts.add(forecast(place, now.toLocalDate().plusDays(d).atTime(14, 0)));
        } else {
            return notFound(r.path);
        }
        return json(map("forecasts", forecasts, "location", map("name", place.get("name"), "lat", place.get("lat"), "lon", place.get("lon"))));
    }

    /**
     * A forecast service reports predicted weather. Here every value is a fixed function of the
     * stored place and the hour. The temperature swings by dailyRange around baseTemperature,
     * highest at 15:00 and lowest at 03:00, plus an offset from -2 to 2. For example, with
     * baseTemperature 10 and dailyRange 5 at 15:00, sin(2π·6/24) is 1, so the result is 15 plus
     * ((day·7+15)%5−2), which gives 13 to 17. The same place and hour always give the same answer.
     */
    static Map<String, Object> forecast(Map<String, Object> place, LocalDateTime time) {
        double lat = num(place.get("lat"));
        int day = time.getDayOfYear();
        // Day length from latitude and declination; the temperature follows the hour of the day.
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + day) / 365.0);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double dayHours = cosH <= -1 ? 24 : cosH >= 1 ? 0 : 2 * Math.toDegrees(Math.acos(cosH)) / 15.0;
        double noon = 12.5;
        LocalDateTime sunrise = time.toLocalDate().atStartOfDay().plusMinutes((long) ((noon - dayHours / 2) * 60));
        LocalDateTime sunset = time.toLocalDate().atStartOfDay().plusMinutes((long) Math.min(24 * 60 - 1, (noon + dayHours / 2) * 60));
        double temp = num(place.get("baseTemperature"))
                + num(place.get("dailyRange")) * Math.sin(2 * Math.PI * (time.getHour() - 9) / 24.0)
                + ((day * 7 + time.getHour()) % 5 - 2);
        List<Object> symbols = list(place.get("symbols"));
        String symbol = (String) symbols.get((day + time.getHour() / 6) % symbols.size());
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        return map("time", time.format(f), "sunrise", sunrise.format(f), "sunset", sunset.format(f),
                "temperature", (int) Math.round(temp), "windSpeed", (int) num(place.get("windSpeed")) + day % 3,
                "windDirection", ((int) num(place.get("windDirection")) + day * 15) % 360, "weatherSymbol", symbol,
                "weekday", WEEKDAYS[time.getDayOfWeek().getValue() - 1]);
    }

    // ---------------------------------------------------------------------------------------------
    // Safe: login web flow and session tokens for the stored users

    static Answer safe(Req r) throws IOException {
        String what = r.seg(1) == null ? "" : r.seg(1);
        if ("v2".equals(what)) what = r.seg(2) == null ? "" : r.seg(2);
        switch (what) {
            case "login":
                if ("submit".equals(r.seg(r.seg.length - 1))) {
                    Map<String, Object> user = findUser(r.q("username", ""), r.q("password", ""));
                    if (user == null) return html("Kirjaudu", "<p>Väärä käyttäjätunnus tai salasana.</p>" + loginForm(r));
                    String token = "login-" + user.get("username") + "-" + System.nanoTime();
                    SESSIONS.put(token, user);
                    return redirect(baseUrl() + "/safe/login-done?token=" + token);
                }
                return html("Kirjaudu", loginForm(r));
            case "login-done":
                return html("Kirjautuminen onnistui", "<p>Voit palata sovellukseen.</p>");
            case "session-token":
            case "refresh": {
                String token = r.q("token", r.ex.getRequestHeaders().getFirst("x-sndp-refresh"));
                if (token == null && !r.body.isEmpty() && r.body.trim().startsWith("{"))
                    token = (String) ((Map<?, ?>) Json.parse(r.body)).get("token");
                Map<String, Object> user = token == null ? null : SESSIONS.remove(token);
                if (user == null) return json(401, map("error", "invalid token"));
                String refresh = "refresh-" + user.get("username") + "-" + System.nanoTime();
                SESSIONS.put(refresh, user);
                return json(map("refreshToken", refresh, "sessionToken", jwt(user)));
            }
            case "discard":
            case "logout": {
                String token = r.ex.getRequestHeaders().getFirst("x-sndp-refresh");
                if (token != null) SESSIONS.remove(token);
                return "GET".equals(r.method) ? html("Kirjauduttu ulos", "<p>Olet kirjautunut ulos.</p>") : json(map("loggedOut", true));
            }
            case "subscription":
                // Receipts can't be verified here, so no purchase is attached to a user.
                return json(403, map("error", "receipt not verified"));
            case "richie-token": {
                Map<String, Object> user = sessionUser(r);
                return user == null ? json(401, map("error", "not logged in")) : json(map("richieToken", jwt(user), "tokenDuration", 3600));
            }
            case "register": return html("Rekisteröidy", "<p>Rekisteröityminen ei ole käytössä tässä ympäristössä.</p>" + loginForm(r));
            case "subscribe":
            case "fue":
            case "soft-paywall":
            case "paywall":
                return html("Tilaa", "<p>Tilaaminen ei ole käytössä tässä ympäristössä" +
                        (r.query.containsKey("article") ? " (artikkeli " + esc(r.q("article", "")) + ")" : "") + ".</p>" + loginForm(r));
            case "social-login": return html("Kirjaudu", "<p>Kirjautuminen palvelulla " + esc(r.q("provider", "")) + " ei ole käytössä.</p>" + loginForm(r));
            default: return notFound(r.path);
        }
    }

    static String loginForm(Req r) {
        return "<form method=\"post\" action=\"/safe/login/submit\">"
                + "<label>Käyttäjätunnus <input name=\"username\" id=\"username\"></label>"
                + "<label>Salasana <input name=\"password\" id=\"password\" type=\"password\"></label>"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(r.q("redirect_uri", "")) + "\">"
                + "<button type=\"submit\" id=\"login\">Kirjaudu</button></form>";
    }

    static Map<String, Object> findUser(String username, String password) throws IOException {
        for (Map<String, Object> u : StandInServer.<List<Map<String, Object>>>data("users.json"))
            if (username.equals(u.get("username")) && password.equals(u.get("password"))) return u;
        return null;
    }

    /** The user behind the request's session token (Authorization or SNDP-Authorization header). */
    static Map<String, Object> sessionUser(Req r) throws IOException {
        String auth = r.ex.getRequestHeaders().getFirst("SNDP-Authorization");
        if (auth == null) auth = r.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        String[] parts = auth.replaceFirst("^Bearer ", "").split("\\.");
        if (parts.length < 2) return null;
        try {
            Map<?, ?> payload = (Map<?, ?>) Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (((Number) payload.get("exp")).longValue() * 1000 < System.currentTimeMillis()) return null;
            Object name = ((Map<?, ?>) payload.get("userProfile")).get("profileId");
            for (Map<String, Object> u : StandInServer.<List<Map<String, Object>>>data("users.json"))
                if (u.get("profileId").equals(name)) return u;
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    static boolean isSubscriber(Req r) {
        try {
            Map<String, Object> u = sessionUser(r);
            return u != null && Boolean.TRUE.equals(u.get("subscriber"));
        } catch (IOException e) {
            return false;
        }
    }

    /** The server's own HS256 key for the session tokens (new on each start). */
    static final byte[] JWT_SECRET = new byte[32];
    static { new java.security.SecureRandom().nextBytes(JWT_SECRET); }

    /** An HS256-signed JWT whose payload is the session token payload of the user. */
    /** The user's subscribed features (users.json "features") as the profile lists them: {"library": {"active": true}}. */
    static Map<String, Object> features(Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : strings(user.get("features"))) m.put(f, map("active", true));
        return m;
    }

    static String jwt(Map<String, Object> user) {
        int duration = 3600;
        boolean subscriber = Boolean.TRUE.equals(user.get("subscriber"));
        Map<String, Object> profile = map("profileId", user.get("profileId"), "userName", user.get("userName"),
                "email", user.get("email"), "entitlements", user.getOrDefault("entitlements", List.of()),
                "subscribedFeatures", features(user),
                "subscriptionDetails", map("legacyAdSubscriptionInfo", 0, "isSubscriber", subscriber,
                        "isPremiumSubscriber", subscriber, "isMiniSubscriber", false));
        Map<String, Object> payload = map("exp", System.currentTimeMillis() / 1000 + duration, "userProfile", profile, "duration", duration);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signingInput = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(Json.write(payload).getBytes(StandardCharsets.UTF_8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(JWT_SECRET, "HmacSHA256"));
            return signingInput + "." + b64.encodeToString(mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ReadSpeaker TTS: a WAV whose length follows the text (a quiet tone a word)

    static Answer tts(Req r) {
        // ReadSpeaker returns the text spoken aloud. This stub keeps only the word count and drops
        // the words themselves. Each word, up to 600, becomes a third of a second at 8 kHz (2666
        // samples): about 250 ms of a 220 Hz tone, then silence. So three words make 8000 samples,
        // one second, in a 16,044-byte WAV, and empty text still counts as one word.
        String text = r.q("text", r.body);
        int words = Math.max(1, text.trim().split("\\s+").length);
        int rate = 8000;
        int samples = Math.min(words, 600) * rate / 3;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int k = 0; k < samples; k++) b.putShort((short) (k % (rate / 3) < rate / 4 ? 800 * Math.sin(2 * Math.PI * 220 * k / rate) : 0));
        return new Answer(200, "audio/wav", b.array(), null);
    }

    // ---------------------------------------------------------------------------------------------
    // Pictures and icons: PNGs drawn from the id and requested size

    static Answer image(Req r) throws IOException {
        // /images/{id}/{width}.png or /images/{id}/square/{width}.png
        String id = r.seg(1);
        boolean square = "square".equals(r.seg(2));
        String last = r.seg(r.seg.length - 1).replace(".png", "");
        int width = 600;
        try { width = Math.max(16, Math.min(2048, Integer.parseInt(last))); } catch (NumberFormatException ignored) {}
        int height = square ? width : width * 2 / 3;
        return png(width, height, id);
    }

    static Answer icon(Req r) throws IOException {
        return png(48, 48, r.seg(1));
    }

    /**
     * Rather than a stored picture, each image here is drawn on request. The background hue comes
     * from the low byte of the seed's hashCode, and a centred oval half the size takes its hue
     * from the next byte. One id therefore gives the same colours at any width, and a null seed
     * gives hue 0 for both.
     */
    static Answer png(int w, int h, String seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = seed == null ? 0 : seed.hashCode();
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.35f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.5f, 0.55f));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Answer(200, "image/png", out.toByteArray(), null);
    }

    // ---------------------------------------------------------------------------------------------
    // Richie-style appconfig for the editions and book library SDKs

    static Answer richie(Req r) throws IOException {
        if ("appconfig".equals(r.seg(1))) {
            String text = readData("appconfig.json").replace("{base}", baseUrl());
            return new Answer(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }
        // /richie/ads/{appId}/adselector.js: the app's slot ad selector, the script of adselector.js over the ads of
        // ads.json (each ad's page is /pages/{page})
        if ("ads".equals(r.seg(1)) && "adselector.js".equals(r.seg(3))) {
            List<Object> ads = new ArrayList<>();
            for (Object o : list(StandInServer.<Map<String, Object>>data("ads.json").get("ads"))) {
                Map<?, ?> ad = (Map<?, ?>) o;
                ads.add(map("identifier", ad.get("identifier"), "slotName", ad.get("slotName"),
                        "url", baseUrl() + "/pages/" + ad.get("page"), "maxImpressions", ad.get("maxImpressions")));
            }
            String script = "var richieAppId = " + Json.write(r.seg(2)) + ";\nvar richieAds = " + Json.write(ads) + ";\n" + readData("adselector.js");
            return new Answer(200, "application/javascript; charset=utf-8", script.getBytes(StandardCharsets.UTF_8), null);
        }
        // /richie/library/...: the book library (feed, book metadata and download info, tracks)
        if ("library".equals(r.seg(1))) return libraryContent(r);
        if ("editions".equals(r.seg(1))) {
            // /richie/editions/metadata/{guid}.json: where the issue's package manifest is
            if ("metadata".equals(r.seg(2))) {
                Map<String, Object> e = richieEdition(r.seg(3).replace(".json", ""));
                if (e == null) return notFound(r.path);
                return json(map("url", baseUrl() + "/richie/editions/package/" + r.seg(3)));
            }
            // /richie/editions/package/{guid}.json: the page images of the issue, a cover and one a section
            if ("package".equals(r.seg(2))) {
                Map<String, Object> e = richieEdition(r.seg(3).replace(".json", ""));
                if (e == null) return notFound(r.path);
                List<Object> pages = new ArrayList<>();
                pages.add(baseUrl() + "/images/cover-" + e.get("id") + "/1024.png");
                int n = 1;
                for (Object ignored : list(e.get("sections")))
                    pages.add(baseUrl() + "/images/page-" + e.get("id") + "-" + (++n) + "/1024.png");
                return json(map("pages", pages));
            }
            // /richie/editions/{org}: the issue list of one paper (org = its collection)
            String org = r.seg(2);
            List<Object> issues = new ArrayList<>();
            for (Map<String, Object> p : paperList()) {
                if (!String.valueOf(p.get("collection")).equals(org)) continue;
                for (Object o : list(p.get("editions"))) {
                    Map<?, ?> e = (Map<?, ?>) o;
                    issues.add(map("guid", richieGuid(e), "name", e.get("title"),
                            "published_at", e.get("date") + "T05:00:00+02:00",
                            "product_tag", p.get("productTag"), "product_name", p.get("title"),
                            "is_available_free", true,
                            "cover_image_url", baseUrl() + "/images/cover-" + e.get("id") + "/768.png",
                            "cover_image_size", map("width", 768, "height", 512)));
                }
            }
            return json(map("issues_hash", org + "-" + issues.size(), "issues", issues));
        }
        return notFound(r.path);
    }

    // ---------------------------------------------------------------------------------------------
    // Book library (Richie-style), computed from library.json

    /**
     * /richie/library/content: the content feed (books, book lists, the featured composition);
     * /richie/library/books/metadata/{guid}.json: a book's details; /richie/library/books/{guid}.json:
     * its download info with the audio tracks; /richie/library/tracks/{trackGuid}: the URL of a track's
     * audio; /richie/library/audio/{trackGuid}.wav: the audio. A book that is not free is given only to a
     * token (bearer) of a user with the library feature, or with the weekly-book feature for the weekly
     * book the user chose: 401 without a valid token, 403 without the right.
     */
    static Answer libraryContent(Req r) throws IOException {
        Map<String, Object> lib = data("library.json");
        List<Map<String, Object>> books = new ArrayList<>();
        for (Object o : list(lib.get("books"))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> b = (Map<String, Object>) o;
            books.add(b);
        }
        String what = r.seg(2);
        if ("content".equals(what)) {
            List<Object> feedBooks = new ArrayList<>();
            Map<String, List<Object>> lists = new LinkedHashMap<>();
            for (Map<String, Object> b : books) {
                feedBooks.add(libraryBook(b, false));
                for (String name : strings(b.get("lists"))) lists.computeIfAbsent(name, n -> new ArrayList<>()).add(b.get("id"));
            }
            Map<?, ?> names = (Map<?, ?>) lib.getOrDefault("lists", map());
            List<Object> bookLists = new ArrayList<>();
            lists.forEach((name, ids) -> bookLists.add(map("name", name, "display_name", names.get(name), "books", ids)));
            List<Object> members = new ArrayList<>();
            for (String name : strings(lib.get("featured")))
                members.add(map("title", names.get(name), "book_list_name", name, "style", "horizontal"));
            return json(map("data", map("books", feedBooks, "book_lists", bookLists,
                    "compositions", List.of(map("name", "featured", "members", members)))));
        }
        if ("books".equals(what)) {
            boolean metadata = "metadata".equals(r.seg(3));
            String id = String.valueOf(r.seg(metadata ? 4 : 3)).replace(".json", "");
            for (Map<String, Object> b : books) {
                if (!id.equals(b.get("id"))) continue;
                if (metadata) return json(map("book", libraryBook(b, true)));
                Answer denied = libraryRights(r, b);
                if (denied != null) return denied;
                Map<String, Object> info = libraryBook(b, false);
                info.put("url", baseUrl() + "/richie/library/books/" + id + ".epub");
                info.put("version", 1);
                return json(map("book", info));
            }
            return notFound(r.path);
        }
        if ("tracks".equals(what) || "audio".equals(what)) {
            String trackGuid = String.valueOf(r.seg(3));
            for (Map<String, Object> b : books) {
                List<Object> tracks = list(b.get("tracks"));
                for (int k = 0; k < tracks.size(); k++) {
                    if (!trackGuid.equals(trackGuid(b, k))) continue;
                    int seconds = (int) num(((Map<?, ?>) tracks.get(k)).get("seconds"));
                    if ("audio".equals(what)) return dash(trackGuid, seconds, r.seg(4));
                    Answer denied = libraryRights(r, b);
                    return denied != null ? denied : json(map("url", baseUrl() + "/richie/library/audio/" + trackGuid + "/stream.mpd"));
                }
            }
            return notFound(r.path);
        }
        return notFound(r.path);
    }

    /** A book in the feed's form; with details, its metadata (publisher, description, duration). */
    static Map<String, Object> libraryBook(Map<String, Object> b, boolean details) {
        List<Object> tracks = list(b.get("tracks"));
        boolean audio = !tracks.isEmpty();
        String id = (String) b.get("id");
        Map<String, Object> m = map("guid", id, "title", b.get("title"), "author", b.get("author"),
                "cover_url", baseUrl() + "/images/book-" + id + "/512.png", "cover_width", 512, "cover_height", 768,
                "has_audio", audio, "has_epub", !audio, "has_epaper", false,
                "is_freely_available", Boolean.TRUE.equals(b.get("free")), "kind", "book", "description", b.get("description"));
        if (audio) {
            List<Object> items = new ArrayList<>();
            int total = 0;
            for (int k = 0; k < tracks.size(); k++) {
                Map<?, ?> t = (Map<?, ?>) tracks.get(k);
                int seconds = (int) num(t.get("seconds"));
                total += seconds;
                String guid = trackGuid(b, k);
                items.add(map("guid", guid, "title", t.get("title"), "artist", b.get("author"), "duration", seconds,
                        "length", 44 + seconds * 16000L, "pkgs", map("asset", map("asset_id", guid, "key_ids", map(),
                                "url", baseUrl() + "/richie/library/tracks/" + guid, "duration", seconds, "length", 44 + seconds * 16000L))));
            }
            m.put("audio", map("items", items));
            if (details) m.put("audio_duration", total);
        }
        if (details) m.put("publisher_name", "Kustannus Esimerkki");
        return m;
    }

    /** The guid of a book's track: a name-based UUID of the book id and the track's index. */
    static String trackGuid(Map<String, Object> b, int index) {
        return java.util.UUID.nameUUIDFromBytes((b.get("id") + "/" + index).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Null when the request may have the book; otherwise the 401/403 answer. */
    static Answer libraryRights(Req r, Map<String, Object> b) throws IOException {
        if (Boolean.TRUE.equals(b.get("free"))) return null;
        Map<String, Object> user = sessionUser(r);
        if (user == null) return json(401, map("error", "no valid token"));
        List<String> features = strings(user.get("features"));
        if (features.contains("library")) return null;
        String weekly = WEEKLY_BOOK.getOrDefault(String.valueOf(user.get("profileId")), (String) StandInServer.<Map<String, Object>>data("library.json").get("weeklyBook"));
        if (features.contains("weeklyBook") && b.get("id").equals(weekly)) return null;
        return json(403, map("error", "no library rights"));
    }

    // A track's audio as the player streams it (DASH): an MPD, then fragmented MP4 with FLAC frames of a
    // quiet tone (8 kHz mono 16-bit, one FLAC frame of 4000 samples per MP4 sample, 10 s per segment).
    static final int RATE = 8000, BLOCK = 4000, SEGMENT = 10 * RATE;

    /** /richie/library/audio/{trackGuid}/(stream.mpd|init.mp4|{n}.m4s) */
    static Answer dash(String trackGuid, int seconds, String file) {
        if ("stream.mpd".equals(file)) {
            String mpd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" type=\"static\""
                    + " mediaPresentationDuration=\"PT" + seconds + "S\" minBufferTime=\"PT2S\">\n"
                    + " <Period id=\"0\" start=\"PT0S\">\n"
                    + "  <AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/mp4\" segmentAlignment=\"true\">\n"
                    + "   <Representation id=\"" + trackGuid + "\" codecs=\"flac\" bandwidth=\"128000\" audioSamplingRate=\"" + RATE + "\">\n"
                    + "    <SegmentTemplate timescale=\"" + RATE + "\" duration=\"" + SEGMENT + "\" startNumber=\"1\" initialization=\"init.mp4\" media=\"$Number$.m4s\"/>\n"
                    + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
            return new Answer(200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8), null);
        }
        long total = (long) seconds * RATE;
        if ("init.mp4".equals(file)) {
            byte[] streamInfo = ByteBuffer.allocate(38).put((byte) 0x80).put((byte) 0).putShort((short) 34)
                    .putShort((short) BLOCK).putShort((short) BLOCK).put(new byte[6])
                    .putLong(((long) RATE << 44) | (15L << 36) | total).put(new byte[16]).array();
            byte[] flacEntry = box("fLaC", ByteBuffer.allocate(28).putInt(0).putShort((short) 0).putShort((short) 1).putLong(0)
                    .putShort((short) 1).putShort((short) 16).putInt(0).putInt(RATE << 16).array(), full("dfLa", 0, streamInfo));
            byte[] stbl = box("stbl", full("stsd", 0, new byte[] {0, 0, 0, 1}, flacEntry), full("stts", 0, new byte[4]),
                    full("stsc", 0, new byte[4]), full("stsz", 0, new byte[8]), full("stco", 0, new byte[4]));
            byte[] minf = box("minf", full("smhd", 0, new byte[4]), box("dinf", full("dref", 0, new byte[] {0, 0, 0, 1}, full("url ", 1))), stbl);
            byte[] mdia = box("mdia", full("mdhd", 0, ByteBuffer.allocate(20).putInt(0).putInt(0).putInt(RATE).putInt(0).putShort((short) 0x55C4).putShort((short) 0).array()),
                    full("hdlr", 0, ByteBuffer.allocate(25).putInt(0).put("soun".getBytes(StandardCharsets.US_ASCII)).put(new byte[12]).put("Sound".getBytes(StandardCharsets.US_ASCII)).array()), minf);
            byte[] matrix = ByteBuffer.allocate(36).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000).array();
            byte[] tkhd = full("tkhd", 7, ByteBuffer.allocate(80).putInt(0).putInt(0).putInt(1).putInt(0).putInt(0).put(new byte[8]).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 0x100).putShort((short) 0).put(matrix).putInt(0).putInt(0).array());
            byte[] mvhd = full("mvhd", 0, ByteBuffer.allocate(96).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x10000).putShort((short) 0x100).put(new byte[10])
                    .put(matrix).put(new byte[24]).putInt(2).array());
            byte[] mvex = box("mvex", full("trex", 0, ByteBuffer.allocate(20).putInt(1).putInt(1).putInt(0).putInt(0).putInt(0).array()));
            return new Answer(200, "video/mp4", concat(box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), new byte[4], "iso6mp41dash".getBytes(StandardCharsets.US_ASCII)),
                    box("moov", mvhd, box("trak", tkhd, mdia), mvex)), null);
        }
        int n;
        try {
            n = Integer.parseInt(String.valueOf(file).replace(".m4s", ""));
        } catch (NumberFormatException e) {
            return notFound(String.valueOf(file));
        }
        long start = (long) (n - 1) * SEGMENT;
        if (n < 1 || start >= total) return notFound(file);
        long end = Math.min(total, start + SEGMENT);
        List<byte[]> frames = new ArrayList<>();
        ByteBuffer trun = ByteBuffer.allocate(8 + 8 * (int) ((end - start + BLOCK - 1) / BLOCK)).putInt((int) ((end - start + BLOCK - 1) / BLOCK)).putInt(0);
        for (long at = start; at < end; at += BLOCK) {
            int samples = (int) Math.min(BLOCK, end - at);
            byte[] frame = flacFrame(at / BLOCK, at, samples);
            frames.add(frame);
            trun.putInt(samples).putInt(frame.length);
        }
        byte[] trunBody = trun.array();
        byte[] moof = box("moof", full("mfhd", 0, ByteBuffer.allocate(4).putInt(n).array()), box("traf",
                full("tfhd", 0x020000, ByteBuffer.allocate(4).putInt(1).array()),
                full("tfdt", 0x01000000, ByteBuffer.allocate(8).putLong(start).array()),
                full("trun", 0x000301, trunBody)));
        // the data offset (from the start of moof) points past moof and the mdat header
        ByteBuffer.wrap(moof).putInt(moof.length - trunBody.length + 4, moof.length + 8);
        return new Answer(200, "video/mp4", concat(moof, box("mdat", frames.toArray(new byte[0][]))), null);
    }

    /** One FLAC frame (fixed block size, VERBATIM subframe) of the tone from sample {@code at}. */
    static byte[] flacFrame(long number, long at, int samples) {
        ByteBuffer b = ByteBuffer.allocate(16 + samples * 2);
        b.put((byte) 0xFF).put((byte) 0xF8).put((byte) 0x74).put((byte) 0x08);
        if (number < 0x80) b.put((byte) number);
        else b.put((byte) (0xC0 | (number >> 6))).put((byte) (0x80 | (number & 0x3F)));
        b.putShort((short) (samples - 1));
        b.put((byte) crc(b.array(), b.position(), 8, 0x07));
        b.put((byte) 0x02);
        // An audiobook stream carries the book's recorded narration. Here every track of every
        // book is the same 220 Hz tone at amplitude 400, with nothing spoken. The phase comes from
        // the absolute sample index k, so the tone runs on without a jump across frames and
        // segments.
        for (long k = at; k < at + samples; k++) b.putShort((short) (400 * Math.sin(2 * Math.PI * 220 * k / RATE)));
        b.putShort((short) crc(b.array(), b.position(), 16, 0x8005));
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    /** CRC-8 or CRC-16 (MSB first, initial value 0) as FLAC frames use. */
    static int crc(byte[] data, int length, int bits, int poly) {
        int crc = 0, top = 1 << (bits - 1), mask = (1 << bits) - 1;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << (bits - 8);
            for (int j = 0; j < 8; j++) crc = ((crc & top) != 0 ? (crc << 1) ^ poly : crc << 1) & mask;
        }
        return crc;
    }

    static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(body).array();
    }

    /** A full box: version (top byte of {@code versionAndFlags}) and flags, then the parts. */
    static byte[] full(String type, int versionAndFlags, byte[]... parts) {
        byte[][] all = new byte[parts.length + 1][];
        all[0] = ByteBuffer.allocate(4).putInt(versionAndFlags).array();
        System.arraycopy(parts, 0, all, 1, parts.length);
        return box(type, all);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** The e-paper guid of an edition: a name-based UUID of its id. */
    static String richieGuid(Map<?, ?> e) {
        return java.util.UUID.nameUUIDFromBytes(String.valueOf(e.get("id")).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static Map<String, Object> richieEdition(String guid) throws IOException {
        for (Map<String, Object> p : paperList())
            for (Object o : list(p.get("editions"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> e = (Map<String, Object>) o;
                if (richieGuid(e).equals(guid)) return e;
            }
        return null;
    }

    /** Web pages named in the config (settings links, web view and link pages): /pages/{name}. */
    static Answer page(String name) throws IOException {
        Map<String, Object> pages = data("pages.json");
        Object text = pages.get(name);
        if (text == null) return notFound("page " + name);
        String title = name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1).replace('-', ' ');
        return html(title, "<p>" + esc(String.valueOf(text)) + "</p>");
    }

    // ---------------------------------------------------------------------------------------------
    // Small helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        for (Object x : list(o)) out.add(String.valueOf(x));
        return out;
    }

    static double num(Object o) {
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
