/*
 * Stand-in for the app's own backend, which can't be had: the JSON API (api_endpoint), GCM registration
 * (gcm_endpoint), the image resizer (cdn_endpoint), share pages (share_endpoint, discussion_share_endpoint)
 * and short links. It serves backend-data.json and keeps in memory what clients send.
 * Run: java -cp <classes>:gson-2.8.5.jar [-Dbackend.port=8765] localbackend.LocalBackend [data.json]
 */
package localbackend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

/**
 * Each request is parsed and then routed while this object's lock is held, so handlers run one at
 * a time over the shared maps, lists and the seq counter that names new records. All of that state
 * lives only in this process and is gone when it ends, whereas the backend it stands in for keeps
 * what clients send.
 */
public class LocalBackend implements HttpHandler {
    private static final Gson GSON = new Gson();
    private static final List<String> TOPIC_ACTIONS = Arrays.asList("report", "follow", "unfollow", "like", "unlike", "edit", "moveboard"),
            COMMENT_ACTIONS = Arrays.asList("report", "like", "unlike", "edit");
    private static final String[] PALETTE = {"red", "D32F2F", "green", "388E3C", "blue", "1976D2", "orange", "F57C00",
            "purple", "7B1FA2", "teal", "00796B", "grey", "757575", "yellow", "FBC02D", "pink", "C2185B",
            "brown", "5D4037", "navy", "283593", "olive", "827717"};
    private static boolean started;
    /** The install referrers that section requests brought, as they came (the process's tests read them). */
    public static final List<String> REFERRERS = Collections.synchronizedList(new ArrayList<>());

    private final String base, shortBase;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), items = new LinkedHashMap<>(), gcm = new HashMap<>(), tracks = new HashMap<>();
    private final List<JsonObject> discussions = new ArrayList<>(), notifications = new ArrayList<>(), invites = new ArrayList<>(), quizAnswers = new ArrayList<>();
    private final Map<String, Map<String, Long>> vip = new HashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private final Map<String, Long> seen = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private int seq = 1000;

    /**
     * Starts the server once; returns when it is listening. A port already answered by a backend (one started by
     * another class loader, such as a second Robolectric sandbox, or by the command line) counts as started.
     */
    public static synchronized void start() {
        if (started) return;
        int port = Integer.getInteger("backend.port", 8765);
        try {
            String file = System.getProperty("backend.data");
            LocalBackend backend = new LocalBackend(port, file != null ? new String(Files.readAllBytes(Paths.get(file)), UTF_8) : resource());
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            server.createContext("/", backend);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (BindException e) {
            try {
                HttpURLConnection probe = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/app/channels").openConnection();
                probe.setReadTimeout(3000);
                if (probe.getResponseCode() != 200) throw e;
            } catch (IOException notOurs) {
                throw new UncheckedIOException(e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) System.setProperty("backend.data", args[0]);
        start();
        System.out.println("Local backend listening on http://127.0.0.1:" + Integer.getInteger("backend.port", 8765));
        Thread.currentThread().join();
    }

    private static String resource() throws IOException {
        try (InputStream in = LocalBackend.class.getResourceAsStream("backend-data.json")) {
            if (in == null) throw new FileNotFoundException("/localbackend/backend-data.json");
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    LocalBackend(int port, String text) {
        base = "http://127.0.0.1:" + port;
        shortBase = "http://localhost:" + port + "/";
        data = relativeDates(new JsonParser().parse(text.replace("\"@/", "\"" + base + "/")), now()).getAsJsonObject();
        for (JsonObject u : objects(arr(data, "users"))) {
            users.put(str(u, "id"), u);
            if (u.has("vip")) for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("vip").entrySet())
                vip.computeIfAbsent(str(u, "id"), k -> new HashMap<>()).put(e.getKey(), time(e.getValue().getAsString()));
        }
        for (JsonObject it : objects(arr(data, "feed"))) items.put(str(it, "id"), it);
        discussions.addAll(objects(arr(data, "discussions")));
        notifications.addAll(objects(arr(data, "notifications")));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("short_links").entrySet()) shortLinks.put(e.getKey(), e.getValue().getAsString());
    }

    // ---- HTTP plumbing ----

    static class Part {
        String name, file, type;
        byte[] data;
    }

    static class Req {
        String method, path;
        final Map<String, String> q = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonObject json;

        String p(String k) {
            return q.get(k);
        }
    }

    static class Res {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            synchronized (this) {
                res = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, envelope(null, 500, String.valueOf(e)));
        }
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) ex.getResponseBody().write(res.body);
        ex.close();
    }

    /** Query and body fields in one map: form-urlencoded, JSON (primitives) or multipart (text fields; files kept apart). */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (body.length == 0) return r;
        if (type.toLowerCase(Locale.US).startsWith("multipart") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (type.toLowerCase(Locale.US).contains("json")) {
            r.json = new JsonParser().parse(new String(body, UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) if (e.getValue().isJsonPrimitive()) r.q.put(e.getKey(), e.getValue().getAsString());
        } else {
            form(new String(body, UTF_8), r.q);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts go into the fields; file parts are kept apart. Bytes pass through ISO-8859-1 unchanged. */
    private static void multipart(byte[] body, String boundary, Req r) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = new String(part.substring(0, end).getBytes(ISO_8859_1), UTF_8);
            Part p = new Part();
            p.name = header(headers, "(?<![A-Za-z])name=\"([^\"]*)\"");
            p.file = header(headers, "filename=\"([^\"]*)\"");
            p.type = header(headers, "(?i)content-type:\\s*(\\S+)");
            p.data = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (p.file != null) r.files.add(p);
            else if (p.name != null) r.q.put(p.name, new String(p.data, UTF_8));
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static JsonObject envelope(JsonElement result, int status, String msg) {
        return obj("result", result, "meta", obj("status", status, "msg", msg));
    }

    private static Res json(int code, JsonElement e) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF_8));
    }

    private static Res ok(JsonElement result) {
        return json(200, envelope(result, 200, "ok"));
    }

    /** An answer the app reads from meta.status; HTTP stays 200 so its clients don't retry it. */
    private static Res meta(int status, String msg) {
        return json(200, envelope(null, status, msg));
    }

    private static Res notFound() {
        return json(404, envelope(null, 404, "not found"));
    }

    private static Res redirect(int code, String location) {
        Res r = new Res(code, "text/plain", new byte[0]);
        r.location = location;
        return r;
    }

    private static Res html(String title, String body) {
        return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    // ---- routing ----

    private Res route(Req r) throws IOException {
        String[] a = r.path.replaceAll("^/+|/+$", "").split("/+");
        switch (a[0]) {
            case "api":
                return a.length > 1 ? api(r, Arrays.copyOfRange(a, 1, a.length)) : notFound();
            case "gcm":
                return "POST".equals(r.method) && a.length == 2 && "register".equals(a[1]) ? gcm(r) : notFound();
            case "cdn":
                // Takes the place of the image resizer without fetching or resizing anything. An
                // image URL on this server gets a generated flat-colour PNG of the asked width and
                // height, and any other URL is only redirected to, unchanged.
                Matcher m = Pattern.compile("^" + Pattern.quote(base) + "/img/([\\w-]+)\\.png").matcher(or(r.p("url"), ""));
                return m.find() ? png(m.group(1), r.p("width"), r.p("height")) : r.p("url") != null ? redirect(302, r.p("url")) : notFound();
            case "img":
                return a.length == 2 ? png(a[1].replaceAll("\\.png$", ""), r.p("w"), r.p("h")) : notFound();
            case "up":
                Part p = a.length >= 2 ? uploads.get(a[1]) : null;
                return p == null ? notFound() : new Res(200, or(p.type, "application/octet-stream"), p.data);
            case "s":
                return sharePage(a);
            case "d":
                return a.length == 2 ? discussionPage(discussionById(a[1].replaceFirst("^discuss-", ""))) : notFound();
            case "contest":
                return a.length == 2 ? html("Invite friends and win", "<p>Invite your friends to the app: each friend who joins is one more entry.</p>") : notFound();
            default:
                String target = a.length == 1 ? shortLinks.get(a[0]) : null;
                return target == null ? notFound() : redirect(301, target);
        }
    }

    private Res api(Req r, String[] a) {
        boolean post = "POST".equals(r.method);
        int n = a.length;
        switch (a[0]) {
            case "feed":
                if (n == 1) return feed(r);
                if (n == 3 && "yesterday".equals(a[1])) return topShared(r);
                JsonObject it = n == 3 && "item".equals(a[1]) ? article(a[2]) : null, out = it == null ? null : feedOut(it);
                return out == null ? notFound() : ok(obj("feed", out));
            case "news":
                JsonObject news = n == 2 ? article(a[1]) : null;
                return news == null ? notFound() : "true".equals(r.p("render")) ? articlePage(news) : ok(obj("feed", feedOut(news)));
            case "url":
                return post ? shorten(r.p("url")) : notFound();
            case "app":
                if (n == 2 && "channels".equals(a[1])) return ok(obj("channels", data.get("channels")));
                boolean version = n == 3 && "version".equals(a[1]) && a[2].equals(str(data.getAsJsonObject("version"), "os"));
                return version ? ok(data.get("version")) : notFound();
            case "user":
                return user(r, a);
            case "discussion":
                return discussion(r, a);
            case "quiz":
                return n != 2 ? notFound() : post ? quizAnswer(r, a[1]) : quiz(a[1]);
            case "place":
                if (n == 1) return places(r);
                JsonObject place = n == 2 ? byKey(arr(data, "places"), "_id", a[1]) : null;
                return place == null ? notFound() : ok(placeOut(place, r.p("lang"), null));
            case "placecategory":
                JsonArray cats = new JsonArray();
                for (JsonObject c : objects(arr(data, "place_categories")))
                    cats.add(obj("category", c.get("category"), "category_name", categoryName(str(c, "category"), r.p("lang")), "image", c.get("image")));
                return ok(cats);
            case "track":
                return post ? track(r) : notFound();
            default:
                return notFound();
        }
    }

    // ---- feed and articles ----

    private Res feed(Req r) {
        String ch = r.p("channel"), lang = r.p("lang"), filter = or(r.p("filter"), "all"), url = r.p("url");
        Set<String> cats = csv(r.p("categories"));
        long min = time(r.p("min_date")), max = time(r.p("max_date")), span = hours(r.p("duration")) * 3600000L;
        boolean top = "all".equals(filter) || "top-stories".equals(filter);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : items.values()) {
            String cat = str(it, "category"), type = str(it, "item_type");
            long t = time(str(it, "datetime"));
            if (!match(it, ch, lang) || url != null && !url.equals(itemUrl(it))) continue;
            if ("videos".equals(filter) ? !"video".equals(type) : "images".equals(filter) ? !it.has("images")
                    : top ? "top-stories".equals(filter) && cat != null && !cats.isEmpty() && !cats.contains(cat) : !filter.equals(cat)) continue;
            if (min > 0 && t <= min || max > 0 && t >= max || span > 0 && t < now() - span) continue;
            list.add(it);
        }
        sort(list, "latest".equals(r.p("mode")));
        int limit = integer(r.p("limit"), 20);
        int offset = "grouped_pop".equals(r.p("type")) ? integer(r.p("page"), 0) * limit : integer(r.p("offset"), 0);
        JsonObject result = obj("feed", feedArray(list, offset, limit));
        if ("1".equals(r.p("extra"))) {
            result.add("extra", extras(ch, lang, r.p("featured_place_id")));
            JsonObject ads = obj("top", new JsonArray(), "bottom", new JsonArray());
            for (JsonObject ad : objects(arr(data, "content_ads")))
                if (match(ad, ch, null)) ads.getAsJsonArray(str(ad, "position")).add(without(ad, "channel", "position"));
            result.add("content_ads", ads);
        }
        return ok(result);
    }

    private Res topShared(Req r) {
        long from = now() - integer(r.p("days"), 1) * 86400000L;
        List<JsonObject> list = articles(r.p("channel"), r.p("lang"));
        list.removeIf(it -> time(str(it, "datetime")) < from);
        sort(list, false);
        return ok(obj("feed", feedArray(list, 0, integer(r.p("limit"), 10))));
    }

    private JsonArray feedArray(List<JsonObject> list, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(offset, 0); i < list.size() && out.size() < limit; i++) {
            JsonObject o = feedOut(list.get(i));
            if (o != null) out.add(o);
        }
        return out;
    }

    private List<JsonObject> articles(String ch, String lang) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : items.values())
            if (match(it, ch, lang) && ("news".equals(str(it, "item_type")) || "video".equals(str(it, "item_type")))) list.add(it);
        return list;
    }

    /** Latest first, or by popularity as the app counts it (shares + clicks / 3). */
    private static void sort(List<JsonObject> list, boolean latest) {
        list.sort(latest ? Comparator.comparingLong((JsonObject o) -> -time(str(o, "datetime")))
                : Comparator.comparingInt((JsonObject o) -> -(num(o, "shares") + num(o, "clicks") / 3)));
    }

    private String itemUrl(JsonObject it) {
        return it.has("url") ? str(it, "url") : base + "/s/" + str(it, "channel") + "/" + str(it, "id");
    }

    /** A feed item as the app parses it, or null when the discussion it shows is gone. */
    private JsonObject feedOut(JsonObject it) {
        JsonObject o = without(it, "channel", "lang", "body"), d = discussionById(str(it, "discussion"));
        o.addProperty("url", itemUrl(it));
        if (d == null && "discussion".equals(str(it, "item_type"))) return null;
        if (d == null) o.remove("discussion");
        else {
            o.add("message", d.get("body"));
            o.addProperty("replies_count", alive(arr(d, "comments")).size());
        }
        return o;
    }

    /** A feed item, or a sponsored extra under its content id. */
    private JsonObject article(String id) {
        if (items.containsKey(id)) return items.get(id);
        JsonObject x = byKey(arr(data, "extras"), "content_id", id);
        return x == null ? null : merge(x, "id", id);
    }

    private static JsonObject merge(JsonObject o, String k, String v) {
        JsonObject copy = o.deepCopy();
        copy.addProperty(k, v);
        return copy;
    }

    private JsonArray extras(String ch, String lang, String featuredPlace) {
        JsonArray out = new JsonArray();
        for (JsonObject x : objects(arr(data, "extras"))) {
            if (!match(x, ch, lang) || !current(x)) continue;
            JsonObject o = without(x, "channel", "lang"), t = tracks.get(str(x, "_id"));
            JsonElement ids = x.get("items");
            if (ids != null) {
                List<JsonObject> list = new ArrayList<>();
                if (ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
                    if (items.containsKey(id.getAsString())) list.add(items.get(id.getAsString()));
                } else {
                    list = articles(ch, lang);
                    sort(list, false);
                }
                o.add("items", feedArray(list, 0, 5));
            }
            if ("places_list".equals(str(x, "item_type"))) {
                JsonObject featured = byKey(arr(data, "places"), "_id", featuredPlace);
                double[] from = featured == null ? null : lngLat(featured);
                JsonArray places = new JsonArray();
                for (JsonObject p : placeList(str(x, "category_id"), null, from)) {
                    JsonObject f = placeOut(p, lang, from);
                    f.add("id", p.get("_id"));
                    f.add("title", p.get("name"));
                    f.add("summary", p.get("address"));
                    if (places.size() < 3) places.add(f);
                }
                o.add("items", places);
            }
            if (t != null) o.addProperty("clicks", num(x, "clicks") + num(t, "clicks"));
            out.add(o);
        }
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject d : discussions) if (!bool(d, "deleted") && match(d, ch, lang) && time(str(d, "date_start")) <= now()) topics.add(d);
        topics.sort(Comparator.comparingLong((JsonObject d) -> -time(str(d, "date_start"))));
        for (int i = 0; i < topics.size() && i < 5; i++) {
            JsonObject d = topics.get(i);
            List<JsonObject> comments = alive(arr(d, "comments"));
            JsonObject o = obj("_id", d.get("_id"), "item_type", i == 0 ? "discussion" : "more_discussion", "content_id", i == 0 ? null : d.get("_id"),
                    "title", d.get("title"), "body", d.get("body"), "image", or(str(d, "image"), str(author(str(d, "created_by")), "image")),
                    "comments_count", comments.size(), "preview_url", d.get("preview_url"));
            if (i == 0 && !comments.isEmpty()) o.add("comments", arrayOf(commentOut(comments.get(comments.size() - 1), d, null)));
            out.add(o);
        }
        return out;
    }

    private Res articlePage(JsonObject it) {
        String image = str(it, "image");
        return html(str(it, "title"), "<p>" + esc(or(str(it, "source_name"), "")) + " " + esc(str(it, "datetime")) + "</p>"
                + (image == null ? "" : "<img src=\"" + image + "\" width=\"100%\"/>") + or(str(it, "body"), "<p>" + esc(str(it, "summary")) + "</p>"));
    }

    private Res sharePage(String[] a) {
        JsonObject p = a.length == 4 && "vip".equals(a[2]) ? byKey(arr(data, "products"), "product_id", a[3]) : null;
        if (p != null) return html(str(p, "title"), "<img src=\"" + str(p, "image") + "\"/><p>" + esc(str(p, "description")) + "</p>");
        JsonObject it = a.length == 3 ? article(a[2]) : null;
        return it == null || !match(it, a[1], null) ? notFound() : articlePage(it);
    }

    private Res discussionPage(JsonObject d) {
        if (d == null) return notFound();
        StringBuilder b = new StringBuilder("<p>" + esc(str(author(str(d, "created_by")), "name")) + "</p><p>" + esc(str(d, "body")) + "</p><ul>");
        for (JsonObject c : alive(arr(d, "comments")))
            b.append("<li><b>").append(esc(str(author(str(c, "author")), "name"))).append("</b> ").append(esc(str(c, "body"))).append("</li>");
        return html(str(d, "title"), b.append("</ul>").toString());
    }

    private Res shorten(String url) {
        if (url == null || url.isEmpty()) return meta(400, "url required");
        String code = null;
        for (Map.Entry<String, String> e : shortLinks.entrySet()) if (e.getValue().equals(url)) code = e.getKey();
        if (code == null) shortLinks.put(code = "l" + Integer.toString(seq++, 36), url);
        return ok(obj("url", shortBase + code));
    }

    private Res track(Req r) {
        String id = r.p("id");
        if (id == null) return meta(400, "id required");
        JsonObject t = tracks.computeIfAbsent(id, k -> obj("id", k));
        if ("click".equals(r.p("action"))) t.addProperty("clicks", num(t, "clicks") + 1);
        if ("spent".equals(r.p("action"))) t.addProperty("spent", (t.has("spent") ? t.get("spent").getAsLong() : 0) + integer(r.p("value"), 0));
        return ok(t.deepCopy());
    }

    private Res png(String name, String width, String height) throws IOException {
        int w = (int) Math.max(1, Math.min(2000, number(width, 320))), h = (int) Math.max(1, Math.min(2000, number(height, 180)));
        String key = name + ":" + w + "x" + h;
        if (!pngs.containsKey(key)) {
            Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.75f);
            for (int i = 0; i < PALETTE.length; i += 2) if (PALETTE[i].equals(name)) color = new Color(Integer.parseInt(PALETTE[i + 1], 16));
            if (name.matches("[0-9a-fA-F]{6}")) color = new Color(Integer.parseInt(name, 16));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, color.getRGB());
            image.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            pngs.put(key, out.toByteArray());
        }
        return new Res(200, "image/png", pngs.get(key));
    }

    private String store(Part p) {
        String id = "f" + seq++;
        uploads.put(id, p);
        return base + "/up/" + id + "/" + URLEncoder.encode(p.file == null || p.file.isEmpty() ? "file" : p.file, UTF_8);
    }

    // ---- users, sections, notifications, VIP, GCM ----

    private Res user(Req r, String[] a) {
        int n = a.length;
        if ("POST".equals(r.method)) {
            if (n == 1) return profile(r);
            if (n == 2 && "invite".equals(a[1])) return invite(r);
            if (n == 2 && "ban".equals(a[1])) return ban(r);
            if (n == 2 && "vip".equals(a[1])) return grantVip(r);
        } else if (n == 2) {
            if ("sections".equals(a[1]) || "section".equals(a[1])) return sections(r, "section".equals(a[1]));
            if ("notifications".equals(a[1])) return notifications(r);
            return users.containsKey(a[1]) ? userResponse(users.get(a[1])) : notFound();
        } else if (n == 3 && "vip".equals(a[2])) {
            return vipProducts(a[1], r.p("channel"));
        }
        return notFound();
    }

    private JsonObject who(String id, String email) {
        if (id != null && users.containsKey(id)) return users.get(id);
        for (JsonObject u : users.values()) if (email != null && email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    /** Creates or updates the profile found by the account a sign-in names (sign-in id, email), else by user id or install uuid. */
    private Res profile(Req r) {
        JsonObject u = null;
        for (String k : new String[]{"google_id", "fb_id", "email", "user_id", "uuid"})
            for (JsonObject x : users.values()) if (u == null && r.p(k) != null && r.p(k).equalsIgnoreCase(str(x, "user_id".equals(k) ? "id" : k))) u = x;
        if (u == null) users.put("u" + seq, u = obj("id", "u" + seq++, "rank", "beginner"));
        for (String k : new String[]{"email", "google_id", "fb_id", "uuid", "name", "gender", "handleName", "demographicsGroup", "timeOfDay"})
            if (r.p(k) != null && !r.p(k).isEmpty()) u.addProperty(k, r.p(k));
        if (r.p("image_url") != null && !r.p("image_url").isEmpty()) u.addProperty("image", r.p("image_url"));
        if ("true".equals(r.p("reviewed"))) u.addProperty("reviewed", true);
        if (u.has("name") && "beginner".equals(str(u, "rank"))) u.addProperty("rank", "normal");
        for (Part p : r.files) if ("image".equals(p.name) || "handleImage".equals(p.name)) u.addProperty(p.name, store(p));
        String ch = r.p("channel"), lang = r.p("lang");
        if (ch != null && (r.p("categories") != null || r.p("subNotificationCategories") != null)) {
            JsonObject pref = null;
            for (JsonObject x : objects(arr(u, "preferences"))) if (ch.equals(str(x, "channel")) && Objects.equals(lang, str(x, "lang"))) pref = x;
            if (pref == null) arr(u, "preferences").add(pref = obj("channel", ch, "lang", lang));
            for (String k : new String[]{"categories", "subNotificationCategories"}) if (r.p(k) != null) pref.add(k, GSON.toJsonTree(csv(r.p(k))));
        }
        return userResponse(u);
    }

    private Res userResponse(JsonObject u) {
        JsonArray banned = new JsonArray();
        for (JsonObject b : objects(arr(u, "bans"))) if (activeBan(b)) banned.add(b);
        JsonObject o = obj("reviewed", bool(u, "reviewed"), "preferences", arr(u, "preferences"), "bannedBoards", banned, "moderatingBoards", arr(u, "moderating"));
        for (String k : new String[]{"id", "fb_id", "google_id", "name", "image", "rank", "handleName", "handleImage"}) if (u.has(k)) o.add(k, u.get(k));
        return ok(obj("user", o));
    }

    private Res invite(Req r) {
        JsonObject o = GSON.toJsonTree(r.q).getAsJsonObject();
        o.addProperty("datetime", iso(now()));
        invites.add(o);
        String from = or(r.p("user_id"), or(r.p("email"), r.p("uuid")));
        int count = 0;
        for (JsonObject i : invites) if (Objects.equals(from, or(str(i, "user_id"), or(str(i, "email"), str(i, "uuid"))))) count++;
        return json(200, obj("meta", obj("status", 200, "msg", "ok", "count", count)));
    }

    /** banDuration is in days as the app sends it; 0 or less bans for good. */
    private Res ban(Req r) {
        JsonObject moderator = who(null, r.p("email")), target = users.get(r.p("userId"));
        String ch = r.p("channel"), lang = r.p("lang"), board = r.p("board");
        int days = integer(r.p("banDuration"), -1);
        if (target == null) return meta(404, "user not found");
        if (!moderates(moderator, ch, lang, board)) return meta(401, "not a moderator of " + board);
        arr(target, "bans").add(obj("_id", "b" + seq++, "board", board, "channel", ch, "lang", lang, "startDate", iso(now()),
                "endDate", days > 0 ? iso(now() + days * 86400000L) : null, "bannedBy", moderator.get("id")));
        return meta(200, "ok");
    }

    private boolean activeBan(JsonObject b) {
        return !b.has("endDate") || time(str(b, "endDate")) > now();
    }

    private boolean banned(JsonObject u, JsonObject d) {
        for (JsonObject b : objects(arr(u, "bans")))
            if (activeBan(b) && Objects.equals(str(d, "board"), str(b, "board")) && match(b, str(d, "channel"), str(d, "lang"))) return true;
        return false;
    }

    private boolean moderates(JsonObject u, String ch, String lang, String board) {
        if (u != null && "admin".equals(str(u, "rank"))) return true;
        for (JsonObject m : u == null ? new ArrayList<JsonObject>() : objects(arr(u, "moderating")))
            if (Objects.equals(board, str(m, "board")) && match(m, ch, lang)) return true;
        return false;
    }

    private boolean moderates(JsonObject u, JsonObject d) {
        return moderates(u, str(d, "channel"), str(d, "lang"), str(d, "board"));
    }

    /** user/sections: {sections:[{id,name,image}]}; user/section: SectionMetas keyed by language, preselected set and channel. */
    private Res sections(Req r, boolean metas) {
        String ch = r.p("channel");
        JsonObject lang = channelLanguage(ch, r.p("lang")), pre = new JsonObject();
        if (lang == null) return notFound();
        JsonArray all = new JsonArray();
        for (JsonElement id : arr(lang, "categories")) {
            JsonObject o = sectionMeta(id.getAsString());
            if (!metas) o = obj("id", id, "name", lang.getAsJsonObject("names").get(id.getAsString()), "image", o.get("image"));
            all.add(o);
        }
        if (!metas) return ok(obj("sections", all));
        if (r.p("referrer") != null) REFERRERS.add(r.p("referrer"));
        for (Map.Entry<String, JsonElement> set : lang.getAsJsonObject("preselecteds").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement id : arr(set.getValue().getAsJsonObject(), "categories")) list.add(sectionMeta(id.getAsString()));
            pre.add(set.getKey(), list);
        }
        return ok(obj("all", obj(str(lang, "id"), all), "preselected", pre, "sections", obj(ch, all)));
    }

    private JsonObject sectionMeta(String id) {
        JsonObject s = data.getAsJsonObject("sections").getAsJsonObject(id);
        return obj("id", id, "sources", s == null ? null : s.get("sources"), "image", s == null ? null : s.get("image"));
    }

    private JsonObject channelLanguage(String ch, String lang) {
        JsonObject c = ch == null ? null : data.getAsJsonObject("channels").getAsJsonObject(ch.toLowerCase(Locale.US));
        if (c == null || arr(c, "languages").size() == 0) return null;
        JsonObject l = byKey(arr(c, "languages"), "id", lang);
        return l != null ? l : arr(c, "languages").get(0).getAsJsonObject();
    }

    /** Items for everyone ("*") and for the user, newest first; those newer than the user's last fetch are unread. */
    private Res notifications(Req r) {
        JsonObject u = who(or(r.p("user_id"), r.p("id")), r.p("email"));
        String uid = u == null ? null : str(u, "id"), ch = null;
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("channels").entrySet())
            if (Objects.equals(r.p("app_id"), str(c.getValue().getAsJsonObject(), "app_id"))) ch = c.getKey();
        long last = uid == null ? 0 : seen.getOrDefault(uid, 0L);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notifications) if (("*".equals(str(n, "user")) || Objects.equals(uid, str(n, "user"))) && match(n, ch, null)) list.add(n);
        list.sort(Comparator.comparingLong((JsonObject n) -> -time(str(n, "datetime"))));
        JsonArray out = new JsonArray();
        int unread = 0;
        for (JsonObject n : list) {
            boolean read = time(str(n, "datetime")) <= last;
            JsonObject o = without(n, "user", "channel");
            o.addProperty("read", read);
            out.add(o);
            if (!read) unread++;
        }
        if (uid != null) seen.put(uid, now());
        return ok(obj("items", out, "notification_count", unread));
    }

    private Res vipProducts(String uid, String ch) {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(arr(data, "products"))) {
            if (ch != null && !arr(p, "channels").contains(new JsonPrimitive(ch.toLowerCase(Locale.US)))) continue;
            JsonObject o = without(p, "channels");
            o.addProperty("months_left", monthsLeft(uid, str(p, "product_id")));
            Long end = vip.getOrDefault(uid, Collections.emptyMap()).get(str(p, "product_id"));
            if (end != null) o.addProperty("date_end", iso(end));
            out.add(o);
        }
        return ok(obj("products", out));
    }

    /** Whole months left on a product, or -1 when it was never granted. */
    private int monthsLeft(String uid, String product) {
        Long end = vip.getOrDefault(uid, Collections.emptyMap()).get(product);
        return end == null ? -1 : (int) Math.max(0, Math.ceil((end - now()) / (30 * 86400000.0)));
    }

    /** Grants the months to the user and, for an invite, to the friend who invited them. */
    private Res grantVip(Req r) {
        String product = r.p("product"), uid = r.p("userId");
        int months = integer(r.p("months"), 0);
        if (byKey(arr(data, "products"), "product_id", product) == null || uid == null || months <= 0) return meta(400, "bad request");
        List<String> to = new ArrayList<>(Collections.singletonList(uid));
        if ("invite".equals(r.p("purchase_method")) && r.p("referrer_userid") != null) to.add(r.p("referrer_userid"));
        for (String id : to) {
            Map<String, Long> grants = vip.computeIfAbsent(id, k -> new HashMap<>());
            grants.put(product, Math.max(now(), grants.getOrDefault(product, 0L)) + months * 30 * 86400000L);
        }
        return ok(obj("product", product, "months_left", monthsLeft(uid, product)));
    }

    private Res gcm(Req r) {
        String reg = r.p("reg_id");
        boolean register = !"false".equals(r.p("register"));
        if (reg == null) return meta(400, "reg_id required");
        if (register) gcm.put(reg, GSON.toJsonTree(r.q).getAsJsonObject());
        else gcm.remove(reg);
        return ok(obj("registered", register, "devices", gcm.size()));
    }

    // ---- quiz and places ----

    private Res quiz(String id) {
        JsonObject quiz = byKey(arr(data, "quizzes"), "_id", id);
        return quiz == null ? notFound() : json(200, merge(quiz, "responses_count", String.valueOf(responses(id))));
    }

    private int responses(String quizId) {
        int n = 0;
        for (JsonObject a : quizAnswers) if (quizId.equals(str(a, "quiz"))) n++;
        return n;
    }

    /** Takes a QuizResponse as a JSON body or as a form field holding its JSON; scores it against the quiz. */
    private Res quizAnswer(Req r, String id) {
        JsonObject quiz = byKey(arr(data, "quizzes"), "_id", id), response = r.json;
        if (quiz == null) return meta(404, "quiz not found");
        for (String v : r.q.values()) if (response == null && v.trim().startsWith("{")) response = new JsonParser().parse(v).getAsJsonObject();
        if (response == null) response = new JsonObject();
        int score = 0;
        for (JsonObject a : objects(arr(response, "answers"))) {
            JsonObject question = byKey(arr(quiz, "questions"), "_id", str(a, "question"));
            JsonObject answer = question == null ? null : byKey(arr(question, "answers"), "_id", str(a, "answer"));
            if (answer != null ? bool(answer, "is_correct") : bool(a, "is_correct")) score++;
        }
        quizAnswers.add(obj("quiz", id, "user", or(str(response, "user"), r.p("email")), "answers", arr(response, "answers"), "score", score, "datetime", iso(now())));
        JsonObject result = obj("score", score, "responses_count", String.valueOf(responses(id)));
        for (JsonObject s : objects(arr(quiz, "results"))) if (num(s, "minScore") <= score && score <= num(s, "maxScore")) result.add("result", s);
        return ok(result);
    }

    private Res places(Req r) {
        double lat = number(r.p("lat"), Double.NaN), lng = number(r.p("lng"), Double.NaN);
        double[] from = Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lng, lat};
        List<JsonObject> list = placeList(r.p("category"), r.p("q"), from);
        JsonObject featured = byKey(arr(data, "places"), "_id", r.p("featured_place_id"));
        if (featured != null) {
            list.remove(featured);
            list.add(0, featured);
        }
        JsonArray out = new JsonArray();
        int offset = integer(r.p("offset"), 0), limit = integer(r.p("limit"), 20);
        for (int i = Math.max(offset, 0); i < list.size() && out.size() < limit; i++) out.add(placeOut(list.get(i), r.p("lang"), from));
        return ok(out);
    }

    /** Places of the given categories (comma list) matching the search text, nearest first when a location is given. */
    private List<JsonObject> placeList(String categories, String query, double[] from) {
        Set<String> cats = csv(categories);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : objects(arr(data, "places"))) {
            String text = (str(p, "name") + " " + str(p, "description") + " " + str(p, "tags")).toLowerCase(Locale.ROOT);
            if ((cats.isEmpty() || cats.contains(str(p, "category"))) && (query == null || text.contains(query.toLowerCase(Locale.ROOT)))) list.add(p);
        }
        if (from != null) list.sort(Comparator.comparingDouble(p -> km(from, lngLat(p))));
        return list;
    }

    private JsonObject placeOut(JsonObject p, String lang, double[] from) {
        JsonObject o = merge(p, "category_name", categoryName(str(p, "category"), lang));
        o.addProperty("item_type", "place");
        if (from != null) o.addProperty("distance", Math.round(km(from, lngLat(p)) * 10) / 10.0);
        return o;
    }

    private String categoryName(String category, String lang) {
        JsonObject c = byKey(arr(data, "place_categories"), "category", category), names = c == null ? null : c.getAsJsonObject("names");
        return names == null ? category : str(names, names.has(String.valueOf(lang)) ? lang : "en");
    }

    private static double[] lngLat(JsonObject p) {
        JsonArray loc = p.getAsJsonArray("loc");
        return new double[]{loc.get(0).getAsDouble(), loc.get(1).getAsDouble()};
    }

    /** Great-circle distance in km between two [lng, lat] points. */
    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    // ---- discussions ----

    /** Literal segments (reports, the topic and comment actions) are matched before ids. */
    private Res discussion(Req r, String[] a) {
        int n = a.length;
        JsonObject viewer = who(r.p("user_id"), r.p("email"));
        if ("GET".equals(r.method)) {
            if (n == 1) return topics(r, viewer);
            if (n == 2 && "reports".equals(a[1])) return reports(r, viewer);
            JsonObject d = n == 2 ? discussionById(a[1]) : null;
            return d == null ? notFound() : ok(discussionOut(d, viewer, r.p("sort"), true));
        }
        if ("DELETE".equals(r.method) && (n == 2 || n == 3)) return delete(viewer, a);
        if (!"POST".equals(r.method) || n > 4) return notFound();
        if (n == 1) return create(r, viewer);
        JsonObject d = discussionById(a[1]), c = d == null || n == 2 || TOPIC_ACTIONS.contains(a[2]) ? null : findComment(d, a[2]);
        if (d == null) return meta(404, "discussion not found");
        if (n == 2) return post(r, viewer, d, null);
        if (n == 3 && TOPIC_ACTIONS.contains(a[2])) return action(r, viewer, d, d, a[2]);
        if (c == null) return meta(404, "comment not found");
        if (n == 3) return post(r, viewer, d, c);
        return COMMENT_ACTIONS.contains(a[3]) ? action(r, viewer, d, c, a[3]) : notFound();
    }

    private JsonObject discussionById(String id) {
        for (JsonObject d : discussions) if (id != null && id.equals(str(d, "_id")) && !bool(d, "deleted")) return d;
        return null;
    }

    private static JsonObject findComment(JsonObject parent, String id) {
        for (JsonObject c : alive(arr(parent, "comments"))) {
            JsonObject found = id.equals(str(c, "_id")) ? c : findComment(c, id);
            if (found != null) return found;
        }
        return null;
    }

    /** Page numbers start at 0; "popular" ranks by likes plus comments, otherwise newest first. */
    private Res topics(Req r, JsonObject viewer) {
        String board = r.p("board"), mine = r.p("user_id");
        boolean following = "true".equals(r.p("following"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : discussions) {
            if (bool(d, "deleted") || !match(d, r.p("channel"), r.p("lang")) || board != null && !board.equals(str(d, "board"))
                    || mine != null && !mine.equals(str(d, "created_by"))) continue;
            if (!following || viewer != null && arr(d, "followers").contains(viewer.get("id"))) list.add(d);
        }
        list.sort("popular".equals(r.p("sort"))
                ? Comparator.comparingInt((JsonObject d) -> -(arr(d, "likes").size() + alive(arr(d, "comments")).size()))
                : Comparator.comparingLong((JsonObject d) -> -time(str(d, "date_start"))));
        int limit = integer(r.p("limit"), 20), page = Math.max(0, integer(r.p("page"), 0));
        JsonArray out = new JsonArray();
        for (int i = page * limit; i < list.size() && out.size() < limit; i++) out.add(discussionOut(list.get(i), viewer, null, false));
        return ok(obj("discussions", out));
    }

    private JsonObject discussionOut(JsonObject d, JsonObject viewer, String sort, boolean withComments) {
        List<JsonObject> comments = alive(arr(d, "comments"));
        JsonElement vid = viewer == null ? null : viewer.get("id");
        Set<String> online = new HashSet<>();
        activeAuthors(d, now() - 3600000L, online);
        JsonObject o = obj("images", arr(d, "images"), "links", links(d), "comments_count", comments.size(),
                "notification_datetime", iso(lastActivity(d, time(str(d, "date_start")))),
                "today", or(str(d, "date_start"), "").startsWith(iso(now()).substring(0, 10)), "created_by", author(str(d, "created_by")),
                "is_liked", vid != null && arr(d, "likes").contains(vid), "is_following", vid != null && arr(d, "followers").contains(vid),
                "likes_count", arr(d, "likes").size(), "users_online", online.size());
        for (String k : new String[]{"_id", "content_id", "board", "image", "title", "body", "date_start", "date_end", "preview_url", "lang"})
            if (d.has(k)) o.add(k, d.get(k));
        JsonArray list = new JsonArray();
        if (withComments) {
            comments.sort("popular".equals(sort) ? Comparator.comparingInt((JsonObject c) -> -arr(c, "likes").size())
                    : Comparator.comparingLong((JsonObject c) -> -time(str(c, "datetime"))));
            for (JsonObject c : comments) list.add(commentOut(c, d, viewer));
        }
        o.add("comments", list);
        return o;
    }

    private static long lastActivity(JsonObject parent, long latest) {
        for (JsonObject c : alive(arr(parent, "comments"))) latest = lastActivity(c, Math.max(latest, time(str(c, "datetime"))));
        return latest;
    }

    private static void activeAuthors(JsonObject parent, long since, Set<String> into) {
        for (JsonObject c : alive(arr(parent, "comments"))) {
            if (time(str(c, "datetime")) >= since) into.add(str(c, "author"));
            activeAuthors(c, since, into);
        }
    }

    /** A comment with its replies, each in the app's Comment shape. */
    private JsonObject commentOut(JsonObject c, JsonObject d, JsonObject viewer) {
        JsonArray replies = new JsonArray();
        for (JsonObject x : alive(arr(c, "comments"))) replies.add(commentOut(x, d, viewer));
        return obj("_id", c.get("_id"), "author", author(str(c, "author")), "datetime", c.get("datetime"), "body", c.get("body"),
                "images", arr(c, "images"), "discussion", d.get("_id"), "links", links(c),
                "is_liked", viewer != null && arr(c, "likes").contains(viewer.get("id")), "likes_count", arr(c, "likes").size(), "comments", replies);
    }

    private JsonObject author(String uid) {
        JsonObject u = users.get(uid), o = obj("id", uid);
        for (String k : new String[]{"name", "handleName", "image", "handleImage", "rank"}) if (u != null && u.has(k)) o.add(k, u.get(k));
        return o;
    }

    private static JsonArray links(JsonObject o) {
        JsonArray out = new JsonArray();
        for (JsonElement l : arr(o, "links")) out.add(obj("url", l));
        return out;
    }

    /** Copies a post's body, indexed links[i] and uploaded images onto a stored topic or comment. */
    private void content(Req r, JsonObject into) {
        if (r.p("body") != null) into.addProperty("body", r.p("body"));
        Map<Integer, String> links = new TreeMap<>();
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            Matcher m = Pattern.compile("links\\[(\\d+)]").matcher(e.getKey());
            if (m.matches()) links.put(Integer.parseInt(m.group(1)), e.getValue());
        }
        for (String l : links.values()) arr(into, "links").add(l);
        for (Part p : r.files) if ("images".equals(p.name)) arr(into, "images").add(store(p));
    }

    /** An unknown or beginner user gets HTTP 403, which the app answers with its sign-in screen. */
    private Res create(Req r, JsonObject viewer) {
        if (viewer == null || "beginner".equals(str(viewer, "rank"))) return json(403, envelope(null, 403, "sign in required"));
        JsonObject cl = channelLanguage(r.p("channel"), r.p("lang"));
        JsonObject d = obj("_id", "d" + seq++, "channel", r.p("channel"), "lang", r.p("lang"), "board", r.p("board"), "title", r.p("title"),
                "body", "", "content_id", r.p("content_id"), "created_by", viewer.get("id"), "date_start", iso(now()));
        if (r.p("title") == null || cl == null || !arr(cl, "boards").contains(d.get("board"))) return meta(400, "title and a board of the channel required");
        if (banned(viewer, d)) return meta(403, "banned");
        content(r, d);
        discussions.add(d);
        return ok(obj("_id", d.get("_id")));
    }

    /** A comment on the topic (parent null) or a reply to a comment; tells the author of what was answered. */
    private Res post(Req r, JsonObject viewer, JsonObject d, JsonObject parent) {
        if (viewer == null) return meta(401, "unknown user");
        if (banned(viewer, d)) return meta(403, "banned");
        if ((r.p("body") == null || r.p("body").trim().isEmpty()) && r.files.isEmpty()) return meta(400, "empty post");
        JsonObject c = obj("_id", (parent == null ? "c" : "r") + seq++, "author", viewer.get("id"), "datetime", iso(now()));
        content(r, c);
        arr(parent == null ? d : parent, "comments").add(c);
        String to = parent == null ? str(d, "created_by") : str(parent, "author");
        if (to != null && !to.equals(str(viewer, "id")))
            notifications.add(obj("user", to, "channel", d.get("channel"), "type", "discussion_reply", "datetime", c.get("datetime"),
                    "discussion_id", d.get("_id"), "discussion_comment_id", (parent == null ? c : parent).get("_id"),
                    "entities", arrayOf(obj("type", "from_user", "value", viewer.get("name")))));
        JsonObject out = commentOut(c, d, viewer);
        if (parent != null) out.add("comment", parent.get("_id"));
        return ok(out);
    }

    /** Report, like, follow, edit or move on a topic (target d) or on a comment. */
    private Res action(Req r, JsonObject viewer, JsonObject d, JsonObject target, String action) {
        switch (action) {
            case "report":
                target.addProperty("reports", num(target, "reports") + 1);
                return meta(200, "ok");
            case "moveboard":
                JsonObject cl = channelLanguage(str(d, "channel"), str(d, "lang"));
                if (cl == null || !arr(cl, "boards").contains(new JsonPrimitive(or(r.p("board"), "")))) return meta(400, "unknown board");
                d.addProperty("board", r.p("board"));
                return meta(200, "ok");
            case "edit":
                if (!owns(viewer, d, target)) return json(403, envelope(null, 403, "not allowed"));
                if (r.p("body") != null) target.addProperty("body", r.p("body"));
                return ok(target == d ? obj("_id", d.get("_id")) : commentOut(target, d, viewer));
            default:
                String set = action.endsWith("follow") ? "followers" : "likes";
                if (viewer == null) return meta(401, "unknown user");
                if ("likes".equals(set) && banned(viewer, d)) return meta(403, "banned");
                arr(target, set).remove(viewer.get("id"));
                if (!action.startsWith("un")) arr(target, set).add(viewer.get("id"));
                return meta(200, "ok");
        }
    }

    /** The author, or a moderator of the board. */
    private boolean owns(JsonObject viewer, JsonObject d, JsonObject target) {
        return viewer != null && (viewer.get("id").equals(target.get(target == d ? "created_by" : "author")) || moderates(viewer, d));
    }

    private Res delete(JsonObject viewer, String[] a) {
        JsonObject d = discussionById(a[1]), target = d == null || a.length == 2 ? d : findComment(d, a[2]);
        if (target == null) return meta(404, "not found");
        if (!owns(viewer, d, target)) return meta(401, "not allowed");
        target.addProperty("deleted", true);
        return meta(200, "ok");
    }

    /** Reported topics and comments on the boards the user moderates, most reported first. */
    private Res reports(Req r, JsonObject viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : discussions)
            if (!bool(d, "deleted") && match(d, r.p("channel"), r.p("lang")) && moderates(viewer, d)) reported(d, d, viewer, list);
        list.sort(Comparator.comparingInt((JsonObject o) -> -num(o, "reports_count")));
        return ok(obj("reported", GSON.toJsonTree(list)));
    }

    private void reported(JsonObject d, JsonObject item, JsonObject viewer, List<JsonObject> into) {
        if (num(item, "reports") > 0)
            into.add(obj("isDiscussion", item == d, "isDiscussionComment", item != d, "board", d.get("board"), "reports_count", num(item, "reports"),
                    "discussion", discussionOut(d, viewer, null, false), "discussionComment", item == d ? null : commentOut(item, d, viewer)));
        for (JsonObject c : alive(arr(item, "comments"))) reported(d, c, viewer, into);
    }

    // ---- small helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String iso(long t) {
        return isoFormat().format(new Date(t));
    }

    /** ISO-8601 as the app writes dates, or epoch seconds or milliseconds; 0 when absent or unreadable. */
    static long time(String s) {
        try {
            if (s != null && s.matches("\\d+")) return Long.parseLong(s) < 100000000000L ? Long.parseLong(s) * 1000 : Long.parseLong(s);
            return isoFormat().parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Replaces "-5h" / "+24h" strings in the data with dates that many hours from the start. */
    private static JsonElement relativeDates(JsonElement e, long start) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(relativeDates(m.getValue(), start));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, relativeDates(e.getAsJsonArray().get(i), start));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("[+-]\\d+h")) {
            return new JsonPrimitive(iso(start + Long.parseLong(e.getAsString().replace("h", "")) * 3600000L));
        }
        return e;
    }

    private static long hours(String duration) {
        return "day".equals(duration) ? 24 : "week".equals(duration) ? 168 : "month".equals(duration) ? 720 : integer(duration, 0) * 24L;
    }

    private boolean current(JsonObject o) {
        return (!o.has("date_start") || time(str(o, "date_start")) <= now()) && (!o.has("date_end") || time(str(o, "date_end")) >= now());
    }

    /** Whether a record with optional channel and lang fits a request's channel and lang. */
    private static boolean match(JsonObject o, String ch, String lang) {
        String c = str(o, "channel"), l = str(o, "lang");
        return (ch == null || c == null || ch.equalsIgnoreCase(c)) && (lang == null || l == null || lang.equals(l));
    }

    /** An object from key, value pairs; values may be JSON elements, strings, numbers or booleans; nulls are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? ((JsonElement) kv[i + 1]).deepCopy() : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray arrayOf(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k) {
        return o.get(k) != null && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : 0;
    }

    private static boolean bool(JsonObject o, String k) {
        return o.get(k) != null && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }

    /** The array under k, created when missing. */
    private static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> alive(JsonArray a) {
        List<JsonObject> list = objects(a);
        list.removeIf(o -> bool(o, "deleted"));
        return list;
    }

    private static JsonObject byKey(JsonArray a, String k, String v) {
        for (JsonObject o : objects(a)) if (v != null && v.equals(str(o, k))) return o;
        return null;
    }

    private static Set<String> csv(String s) {
        Set<String> set = new LinkedHashSet<>();
        for (String x : s == null ? new String[0] : s.split(",")) if (!x.trim().isEmpty()) set.add(x.trim());
        return set;
    }

    private static String or(String s, String fallback) {
        return s != null ? s : fallback;
    }

    private static double number(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int integer(String s, int fallback) {
        return (int) number(s, fallback);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
