// Stand-in for the app's backend, written for this project: a small in-memory HTTP server that
// answers the paths the app calls (routing on the path alone), seeded from seed.json.
package standin.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private interface Handler { Object on(Req r); }
    private record Route(String method, String[] pattern, Handler h) {}
    private record Part(String name, String filename, byte[] data) {}
    private record Env(JsonObject body) {}
    private record Raw(byte[] data, String type) {}
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }
    private static final class Req {
        String method;
        String[] seg;
        final Map<String, String> p = new HashMap<>();
        JsonObject json = new JsonObject();
        final List<Part> parts = new ArrayList<>();
        String token = "";
        JsonObject me;
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k, int d) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return d; } }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), companies = new LinkedHashMap<>(),
            tags = new LinkedHashMap<>(), topics = new LinkedHashMap<>(), messages = new LinkedHashMap<>(),
            mods = new LinkedHashMap<>(), comments = new LinkedHashMap<>(), notices = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    private final Random random = new Random();
    private JsonArray tagTree = new JsonArray();
    private int seq = 1000;
    private String base = "";

    // ---------------------------------------------------------------- lifecycle

    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private BackendServer(int port) throws IOException {
        load();
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public synchronized String lastSmsCode(String phone) { return codes.get(phone); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port());
    }

    private void load() throws IOException {
        JsonObject s;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            s = JsonParser.parseReader(in).getAsJsonObject();
        }
        fill(users, s, "users", "userId");
        fill(companies, s, "companies", "comId");
        fill(topics, s, "topics", "topicId");
        fill(messages, s, "messages", "messageId");
        fill(mods, s, "mods", "messageId");
        fill(comments, s, "comments", "commentId");
        fill(notices, s, "notices", "noticeId");
        tagTree = arr(s, "tags");
        indexTags(tagTree, "", 1);
        s.getAsJsonObject("files").entrySet().forEach(e -> files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString())));
        try (InputStream in = BackendServer.class.getResourceAsStream("report.pdf")) { files.put("report.pdf", in.readAllBytes()); }
        comments.values().forEach(c -> c.addProperty("targetUserId", targetUser(c)));
    }

    private static void fill(Map<String, JsonObject> into, JsonObject seed, String key, String id) {
        for (JsonElement e : arr(seed, key)) into.put(str(e.getAsJsonObject(), id), e.getAsJsonObject());
    }

    private void indexTags(JsonArray nodes, String parent, int level) {
        for (JsonElement e : nodes) {
            JsonObject t = e.getAsJsonObject();
            tags.put(str(t, "tagId"), obj("tagId", str(t, "tagId"), "tagName", str(t, "tagName"), "parentId", parent, "level", level));
            indexTags(arr(t, "children"), str(t, "tagId"), level + 1);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            Object res;
            synchronized (this) { res = dispatch(ex); }
            if (res instanceof Raw raw) { out = raw.data(); type = raw.type(); }
            else out = GSON.toJson(res instanceof Env env ? env.body() : envelope(1, "成功", res)).getBytes(UTF_8);
        } catch (Fail f) {
            if (f.status == 404) code = 404;
            out = GSON.toJson(envelope(f.status, f.getMessage(), null)).getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/", -1)).map(x -> dec(x.replace("+", "%2B"))).toArray(String[]::new);
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String lct = ct.toLowerCase();
        if (lct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), r.p);
        else if (lct.startsWith("multipart/")) multipart(body, ct, r);
        else if (lct.contains("json") && body.length > 0) {
            JsonElement j = JsonParser.parseString(new String(body, UTF_8));
            if (j.isJsonObject()) {
                r.json = j.getAsJsonObject();
                r.json.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString()); });
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        String headerToken = ex.getRequestHeaders().getFirst("token");
        r.token = headerToken != null && !headerToken.isEmpty() ? headerToken : r.s("token");
        String uid = tokens.get(r.token);
        r.me = uid == null ? null : users.get(uid);
        for (Route rt : routes) {
            if (rt.method() != null && !rt.method().equals(r.method) || rt.pattern().length != r.seg.length) continue;
            boolean ok = true;
            for (int i = 0; i < r.seg.length && ok; i++) ok = rt.pattern()[i].equals("*") || rt.pattern()[i].equals(r.seg[i]);
            if (ok) return rt.h().on(r);
        }
        throw new Fail(404, "no such path: " + r.method + " " + ex.getRequestURI().getPath());
    }

    private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) into.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
            else if (!kv.isEmpty()) into.put(dec(kv), "");
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"),
            NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            if (n.find() && !n.group(1).isEmpty()) {
                if (f.find()) r.parts.add(new Part(n.group(1), f.group(1), data));
                else r.p.put(n.group(1), new String(data, UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject envelope(int status, String msg, Object data) {
        JsonObject o = obj("status", status, "code", status, "msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement j ? j : GSON.toJsonTree(data));
        return o;
    }

    private static Env paged(List<? extends JsonElement> all, int page, int limit) {
        page = Math.max(page, 1);
        limit = limit < 1 ? 10 : limit;
        int from = Math.min((page - 1) * limit, all.size()), to = Math.min(from + limit, all.size());
        JsonArray data = new JsonArray();
        all.subList(from, to).forEach(data::add);
        JsonObject env = envelope(1, "成功", data);
        env.add("page", obj("pageCount", (all.size() + limit - 1) / limit, "pageCurrent", page, "pageLimit", limit, "resultCount", all.size()));
        return new Env(env);
    }

    // ---------------------------------------------------------------- small helpers

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k) {
        try { return (int) Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject map(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static List<String> list(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        arr(o, k).forEach(e -> l.add(e.getAsString()));
        return l;
    }

    private static JsonArray jarr(List<String> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }

    private static List<String> csv(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement j ? j : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    private String next(String prefix) { return prefix + (++seq); }

    private String url(String s) { return s.startsWith("/") ? base + s : s; }

    private String store(Part p) {
        String f = p.filename(), name = next("f") + (f.contains(".") ? f.substring(f.lastIndexOf('.')).replaceAll("[^.\\w]", "") : "");
        files.put(name, p.data());
        return base + "/files/" + name;
    }

    private JsonObject need(Req r) {
        if (r.me == null) throw new Fail(3, "登录已过期，请重新登录");
        return r.me;
    }

    private JsonObject byToken(String token) {
        String uid = tokens.get(token);
        if (uid == null) throw new Fail(3, "登录已过期，请重新登录");
        return users.get(uid);
    }

    private static String vid(Req r) { return str(r.me, "userId"); }

    private JsonObject user(String id) { return users.getOrDefault(id, new JsonObject()); }

    /** The user named by the userId param, else the logged-in user. */
    private JsonObject userOr(Req r) {
        if (r.s("userId").isEmpty()) return need(r);
        JsonObject u = users.get(r.s("userId"));
        if (u == null) throw new Fail(2, "用户不存在");
        return u;
    }

    /** True when author is the account itself or one of its vest identities. */
    private boolean mine(String account, String author) {
        return !account.isEmpty() && (account.equals(author) || account.equals(str(user(author), "owner")));
    }

    private JsonObject msg(String id) {
        JsonObject m = messages.get(id);
        if (m == null) throw new Fail(2, "内容不存在");
        return m;
    }

    private JsonObject company(String id) {
        JsonObject c = companies.get(id);
        if (c == null) throw new Fail(2, "企业不存在");
        return c;
    }

    private Set<String> ancestors(String tagId) {
        Set<String> s = new LinkedHashSet<>();
        for (String t = tagId; !t.isEmpty() && s.add(t); t = str(tags.get(t), "parentId")) { }
        return s;
    }

    private boolean tagged(JsonObject o, String tagId) {
        return tagId.isEmpty() || list(o, "tagIds").stream().anyMatch(t -> ancestors(t).contains(tagId));
    }

    private static Predicate<JsonObject> pub(String... kinds) {
        return m -> "1".equals(str(m, "status")) && Arrays.asList(kinds).contains(str(m, "kind"));
    }

    /** Messages matching f, newest first (later additions first among equal times). */
    private List<JsonObject> newest(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>(messages.values());
        Collections.reverse(l);
        l.removeIf(f.negate());
        l.sort(Comparator.comparing((JsonObject m) -> str(m, "pubTime")).reversed());
        return l;
    }

    private List<JsonObject> hot(List<JsonObject> l) {
        l.sort(Comparator.comparingInt((JsonObject m) -> map(m, "likes").size() * 10 + num(m, "readCount")).reversed());
        return l;
    }

    private <T> List<JsonObject> views(List<T> l, Function<T, JsonObject> f) { return l.stream().map(f).toList(); }

    private Env feed(Req r, List<JsonObject> l) {
        return paged(views(l, m -> msgView(m, r.me)), r.i("pageCurrent", 1), r.i("pageLimit", 10));
    }

    private int todayCount(String userId) {
        String day = now().substring(0, 10);
        return (int) messages.values().stream().filter(m -> userId.equals(str(m, "userId")) && "1".equals(str(m, "status")) && str(m, "pubTime").startsWith(day)).count();
    }

    private String targetUser(JsonObject c) {
        return num(c, "target") == 2 ? str(comments.get(str(c, "targetId")), "userId") : str(messages.get(str(c, "mainId")), "userId");
    }

    /** Copies the editor's fields (multipart params) onto a message. */
    private void apply(JsonObject m, Req r) {
        for (String k : List.of("title", "content", "contentHtml", "type")) if (r.p.containsKey(k)) m.addProperty(k, r.s(k));
        m.add("picUrls", jarr(csv(r.s("picUrls"))));
        m.addProperty("topicId", csv(r.s("topicIds")).stream().findFirst().orElse(""));
        m.add("comIds", jarr(csv(r.s("conpanyIds"))));
        List<String> tagIds = new ArrayList<>();
        Matcher t = Pattern.compile("tagId=([\\w-]+)").matcher(r.s("contentHtml"));
        while (t.find()) if (tags.containsKey(t.group(1))) tagIds.add(t.group(1));
        m.add("tagIds", jarr(tagIds));
        m.addProperty("pubTime", now());
    }

    // ---------------------------------------------------------------- views (field names = the app's bean fields)

    private JsonObject person(JsonObject u, JsonObject viewer) {
        String id = str(u, "userId");
        long fans = users.values().stream().filter(x -> map(x, "follows").has(id)).count();
        int follows = map(u, "follows").size();
        return obj("userId", id, "userName", str(u, "userName"), "photo", url(str(u, "photo")), "intro", str(u, "intro"),
                "gender", num(u, "gender"), "userLevel", num(u, "userLevel"), "meno", str(u, "meno"),
                "primaryFlag", u.has("owner") ? 0 : 1, "publishCount", todayCount(id),
                "userFansCount", fans, "userFollowCount", follows, "fansCountStr", String.valueOf(fans), "followCountStr", String.valueOf(follows),
                "followed", viewer != null && map(viewer, "follows").has(id));
    }

    private JsonObject companyView(JsonObject c, JsonObject viewer) {
        JsonObject v = c.deepCopy();
        v.remove("tagIds");
        JsonArray tagDbos = new JsonArray();
        list(c, "tagIds").forEach(t -> tagDbos.add(obj("tagName", str(tags.get(t), "tagName"), "tagRank", num(tags.get(t), "level"))));
        v.add("iyiouBiCompanyTagDBOS", tagDbos);
        v.add("iyiouMessagePVOS", new JsonArray());
        v.addProperty("id", str(c, "comId"));
        v.addProperty("name", str(c, "briefName"));
        v.addProperty("isFollowed", viewer != null && map(viewer, "coms").has(str(c, "comId")) ? 1 : 0);
        return v;
    }

    private JsonObject topicView(JsonObject t, JsonObject viewer) {
        String id = str(t, "topicId"), vid = str(viewer, "userId");
        JsonObject votes = map(t, "votes");
        List<JsonObject> ms = newest(pub("news", "point", "brief").and(m -> id.equals(str(m, "topicId"))));
        int[] v = new int[3];
        votes.entrySet().forEach(e -> v[e.getValue().getAsInt() + 1]++);
        return obj("topicId", id, "name", str(t, "name"), "intro", str(t, "intro"), "pictureUrl", url(str(t, "pictureUrl")),
                "type", str(t, "type"), "status", str(t, "status"), "creator", str(t, "creator"), "createTime", str(t, "createTime"),
                "keyWord", str(t, "keyWord"),
                "cliam", str(t, "cliam"), "counterclaim", str(t, "counterclaim"),
                "messageCounts", ms.size(), "readCount", ms.stream().mapToInt(m -> num(m, "readCount")).sum(),
                "totalReadCounts", ms.stream().mapToInt(m -> num(m, "readCount")).sum(),
                "shareCount", ms.stream().mapToInt(m -> num(m, "shareCount")).sum(),
                "feedback", votes.has(vid) ? votes.get(vid).getAsInt() : -2, "positive", v[2], "negative", v[0],
                "totalFeedbackCounts", votes.size(),
                "positiveMessageCounts", ms.stream().filter(m -> num(m, "side") == 1).count(),
                "negativeMessageCounts", ms.stream().filter(m -> num(m, "side") == -1).count(),
                "isPublishedView", ms.stream().anyMatch(m -> "point".equals(str(m, "kind")) && mine(vid, str(m, "userId"))));
    }

    /** One shape for NewsBean, NewsInfoBean, DraftListBean, MessageData and SearchBean. */
    private JsonObject msgView(JsonObject m, JsonObject viewer) {
        String id = str(m, "messageId"), vid = str(viewer, "userId"), time = str(m, "pubTime");
        JsonObject a = user(str(m, "userId")), t = topics.get(str(m, "topicId"));
        JsonObject likes = map(m, "likes"), unlikes = map(m, "unlikes"), collects = map(m, "collects"), ratings = map(m, "ratings");
        JsonArray pics = new JsonArray(), picDbos = new JsonArray(), coms = new JsonArray(), tagVos = new JsonArray(), topicList = new JsonArray();
        list(m, "picUrls").forEach(p -> { pics.add(url(p)); picDbos.add(obj("pictureUrl", url(p), "messageId", id, "sort", picDbos.size())); });
        list(m, "comIds").forEach(c -> coms.add(obj("comId", c, "comName", str(companies.get(c), "briefName"), "messageId", id, "id", c)));
        list(m, "tagIds").forEach(g -> tagVos.add(obj("tagId", g, "tagName", str(tags.get(g), "tagName"))));
        if (t != null) topicList.add(topicView(t, viewer));
        return obj("messageId", id, "id", id, "type", str(m, "type"), "status", str(m, "status"),
                "title", str(m, "title"), "content", str(m, "content"), "contentHtml", str(m, "contentHtml"),
                "summary", str(m, "summary"), "source", str(m, "source"), "sourceLink", "",
                "pubTime", time, "pubTimeStr", time, "createTime", time,
                "userId", str(m, "userId"), "userName", str(a, "userName"), "photo", url(str(a, "photo")), "userLevel", num(a, "userLevel"),
                "picUrls", pics, "pictureUrl", pics.isEmpty() ? "" : pics.get(0).getAsString(), "iyiouBiMessagePictureDBOS", picDbos,
                "topicId", str(m, "topicId"), "name", str(t, "name"), "topicType", num(t, "type"), "topicList", topicList,
                "topicSquareList", new JsonArray(), "scrollerpos", 0, "side", num(m, "side"),
                "hits", num(m, "readCount"), "readCount", num(m, "readCount"), "shareCount", num(m, "shareCount"),
                "commentCount", comments.values().stream().filter(c -> id.equals(str(c, "mainId"))).count(),
                "likeCount", likes.size(), "unLikeCount", unlikes.size(),
                "praiseStatus", likes.has(vid) ? 1 : unlikes.has(vid) ? 2 : 0, "praiseTime", str(likes, vid),
                "favourite", collects.has(vid), "favouriteTime", str(collects, vid),
                "feedback", ratings.has(vid) ? ratings.get(vid).getAsInt() : -2,
                "iyiouBiIntelligenceCompanyDBOS", coms, "iyiouMessageTagPVOS", tagVos, "reportFile", url(str(m, "reportFile")));
    }

    /** CommentListBean / CommentReply; a top-level comment carries its replies. */
    private JsonObject commentView(JsonObject c) {
        String id = str(c, "commentId");
        JsonObject u = user(str(c, "userId")), tu = user(str(c, "targetUserId"));
        JsonArray replies = new JsonArray();
        if (num(c, "level") == 1)
            comments.values().stream().filter(x -> id.equals(str(x, "rootId")) && num(x, "level") > 1).forEach(x -> replies.add(commentView(x)));
        return obj("commentId", id, "mainId", str(c, "mainId"), "target", num(c, "target"), "targetId", str(c, "targetId"),
                "level", num(c, "level"), "content", str(c, "content"), "time", str(c, "time"), "createdAt", str(c, "time"),
                "updatedAt", str(c, "time"), "status", 1, "userId", str(c, "userId"), "userName", str(u, "userName"),
                "userPhoto", url(str(u, "photo")), "targetUserId", str(c, "targetUserId"), "targetUserName", str(tu, "userName"),
                "commentReplies", replies);
    }

    /** MyCommentBean: the comment plus what it points at. */
    private JsonObject myCommentView(JsonObject c, JsonObject viewer) {
        JsonObject v = commentView(c), m = messages.get(str(c, "mainId")), t = comments.get(str(c, "targetId"));
        boolean gone = num(c, "target") == 2 ? t == null : m == null || !"1".equals(str(m, "status"));
        v.addProperty("isOfficial", "0");
        v.add("message", m == null ? obj("title", "", "content", "") : msgView(m, viewer));
        v.add("targetComment", t == null ? obj("content", "") : commentView(t));
        v.addProperty("targetStatus", gone ? 1 : 0);
        v.addProperty("targetHit", gone ? "该内容已删除" : "");
        v.addProperty("targetUserDeleted", false);
        return v;
    }

    private JsonObject noticeView(JsonObject n, int unread) {
        JsonObject v = n.deepCopy();
        for (String k : List.of("content", "title", "type", "messageId", "topicId", "name", "contentMessage", "contentHtml", "pictureUrl", "result", "status", "displayTime"))
            if (!v.has(k)) v.addProperty(k, "");
        for (String k : List.of("picUrls", "iyiouBiIntelligenceCompanyDBOS", "iyiouMessageTagPVOS")) arr(v, k);
        v.addProperty("id", str(n, "noticeId"));
        v.addProperty("createdAt", str(n, "displayTime"));
        v.addProperty("noticeCounts", unread);
        return v;
    }

    private JsonArray tagView(JsonArray nodes, JsonObject parent) {
        JsonArray out = new JsonArray();
        // Below the first level the list opens with the parent's "all" row, which the industry picker returns as the parent.
        if (parent != null && nodes.size() > 0) out.add(obj("tagId", str(parent, "tagId"), "tagName", "全部", "parentTagId", str(parent, "tagId"),
                "parentTagName", str(parent, "tagName"), "biTagPVOS", new JsonArray()));
        for (JsonElement e : nodes) {
            JsonObject t = e.getAsJsonObject();
            out.add(obj("tagId", str(t, "tagId"), "tagName", str(t, "tagName"), "parentTagId", str(parent, "tagId"),
                    "parentTagName", str(parent, "tagName"), "biTagPVOS", tagView(arr(t, "children"), t)));
        }
        return out;
    }

    private List<JsonObject> noticesOf(String uid) {
        List<JsonObject> l = new ArrayList<>(notices.values());
        l.removeIf(n -> !uid.equals(str(n, "receiveId")));
        l.sort(Comparator.comparing((JsonObject n) -> str(n, "displayTime")).reversed());
        return l;
    }

    private int unread(String uid) { return (int) noticesOf(uid).stream().filter(n -> !n.has("read")).count(); }

    // ---------------------------------------------------------------- routes

    private void on(String method, String path, Handler h) { routes.add(new Route(method, path.split("/", -1), h)); }

    private void routes() {
        // account
        on("GET", "/api/1.0/user/getcode", r -> {
            String phone = r.s("phoneNumber").trim();
            if (phone.isEmpty()) throw new Fail(2, "请输入手机号");
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return true;
        });
        on("POST", "/api/1.0/user/login", r -> {
            String phone = r.s("phone").trim(), code = codes.get(phone);
            if (code == null || !code.equals(r.s("captcha").trim())) throw new Fail(2, "验证码错误");
            codes.remove(phone);
            JsonObject u = users.values().stream().filter(x -> phone.equals(str(x, "phone"))).findFirst().orElse(null);
            if (u == null) {
                u = obj("userId", next("u"), "phone", phone, "userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                        "photo", "", "intro", "", "gender", 0, "userLevel", 0);
                users.put(str(u, "userId"), u);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, str(u, "userId"));
            return obj("userPhone", phone, "userName", str(u, "userName"), "userId", str(u, "userId"), "token", token,
                    "isFocus", map(u, "coms").size() > 0 ? 1 : 0);
        });
        on("POST", "/api/1.0/user/logout", r -> { tokens.remove(r.token); return true; });
        on("GET", "/api/1.0/app/mainproduct/user/info/new", r -> {
            JsonObject u = userOr(r);
            String id = str(u, "userId");
            return obj("user", person(u, r.me), "isAdministrator", num(u, "admin"), "noticeCounts", unread(id),
                    "toBeModifiedMessageCounts", mods.values().stream().filter(m -> mine(id, str(m, "userId"))).count());
        });
        on("POST", "/api/1.0/app/mainproduct/user/info", r -> {
            JsonObject me = need(r);
            for (String k : List.of("userName", "intro", "gender")) if (r.p.containsKey(k)) me.addProperty(k, r.s(k));
            r.parts.stream().filter(p -> p.name().equals("photoFile")).findFirst().ifPresent(p -> me.addProperty("photo", store(p)));
            return person(me, me);
        });
        on("GET", "/api/1.1/user/vestuser/ids", r ->
                users.values().stream().filter(u -> r.me != null && vid(r).equals(str(u, "owner"))).map(u -> str(u, "userId")).toList());
        on("GET", "/api/1.1/user/vestuser/stats", r -> {
            String v = str(need(r), "userId"), kw = r.s("keyword");
            return views(users.values().stream().filter(u -> (v.equals(str(u, "userId")) || v.equals(str(u, "owner")))
                    && str(u, "userName").contains(kw)).toList(), u -> person(u, r.me));
        });

        // people
        on("GET", "/api/1.1/user/homepage/info", r -> person(userOr(r), r.me));
        on("POST", "/api/1.1/user/follow", r -> followUser(r, true));
        on(null, "/api/1.1/user/unfollow", r -> followUser(r, false));
        on("GET", "/api/1.1/user/fans/list", r -> {
            JsonObject u = userOr(r);
            String id = str(u, "userId");
            List<JsonObject> fans = views(users.values().stream().filter(x -> map(x, "follows").has(id)).toList(), x -> person(x, r.me));
            Env e = paged(fans, r.i("pageCurrent", 1), r.i("pageLimit", 10));
            e.body().add("data", obj("fansCount", String.valueOf(fans.size()), "userName", str(u, "userName"), "fansList", e.body().get("data")));
            return e;
        });
        on("GET", "/api/1.1/user/follow/list", r -> paged(views(map(userOr(r), "follows").keySet().stream()
                .filter(users::containsKey).toList(), id -> person(users.get(id), r.me)), r.i("pageCurrent", 1), r.i("pageLimit", 10)));
        on("GET", "/api/1.1/user/follow/company/list", r -> paged(views(map(userOr(r), "coms").keySet().stream()
                .filter(companies::containsKey).toList(), id -> companyView(companies.get(id), r.me)), r.i("pageCurrent", 1), r.i("pageLimit", 10)));

        // companies
        on("GET", "/api/1.1/app/company/list", r -> {
            String q = r.s("briefName").toLowerCase();
            return paged(views(companies.values().stream().filter(c -> str(c, "briefName").toLowerCase().contains(q)
                    && tagged(c, r.s("tagId"))).toList(), c -> companyView(c, r.me)), r.i("pageCurrent", 1), r.i("pageLimit", 10));
        });
        on("GET", "/api/1.1/app/company/record", r -> paged(views(list(need(r), "records").stream()
                .filter(companies::containsKey).toList(), c -> companyView(companies.get(c), r.me)), r.i("pageCurrent", 1), r.i("pageLimit", 10)));
        on("POST", "/api/1.1/app/company/record", r -> {
            JsonObject me = need(r);
            String c = str(company(r.s("comId")), "comId");
            JsonArray a = new JsonArray();
            a.add(c);
            list(me, "records").stream().filter(x -> !x.equals(c)).forEach(a::add);
            me.add("records", a);
            return true;
        });
        on("DELETE", "/api/1.1/app/company/record", r -> {
            JsonObject me = need(r);
            if ("1".equals(r.s("isDeleteAll"))) me.add("records", new JsonArray());
            else arr(me, "records").remove(new JsonPrimitive(r.s("comId")));
            return true;
        });
        on("GET", "/api/1.1/app/company/info", r -> companyView(company(r.s("comId")), r.me));
        on("GET", "/api/1.1/app/company/news/list", r ->
                feed(r, newest(pub("news", "brief").and(m -> list(m, "comIds").contains(r.s("comId"))))));
        on("GET", "/api/1.1/app/company/report/list", r ->
                feed(r, newest(pub("report").and(m -> list(m, "comIds").contains(r.s("comId"))))));
        on("GET", "/api/1.1/app/company/list/topic", r -> {
            Set<String> ids = new LinkedHashSet<>();
            newest(pub("news", "point", "brief").and(m -> r.s("topicId").equals(str(m, "topicId")))).forEach(m -> ids.addAll(list(m, "comIds")));
            return paged(views(ids.stream().filter(companies::containsKey).toList(), c -> companyView(companies.get(c), r.me)),
                    r.i("pageCurrent", 1), r.i("pageLimit", 10));
        });
        on("GET", "/api/1.1/app/tag/com/used", r -> {
            Set<String> used = new LinkedHashSet<>();
            companies.values().forEach(c -> used.addAll(list(c, "tagIds")));
            return views(tags.values().stream().filter(t -> used.contains(str(t, "tagId"))).toList(),
                    t -> obj("tagId", str(t, "tagId"), "tagName", str(t, "tagName")));
        });
        on("POST", "/api/1.1/userfocus", r -> {
            JsonObject me = need(r);
            for (JsonElement e : arr(r.json, "comIdList")) map(me, "coms").addProperty(str(company(e.getAsString()), "comId"), now());
            return true;
        });
        on("PUT", "/api/1.1/userfocus", r -> {
            JsonObject me = need(r);
            String c = str(company(r.s("comId")), "comId");
            if (r.i("isFocusOn", 0) == 1) map(me, "coms").addProperty(c, now());
            else map(me, "coms").remove(c);
            return obj("isExist", map(me, "coms").size() > 0 ? 1 : 0);
        });
        on("GET", "/api/1.1/userfocus/*", r -> {
            JsonObject me = byToken(r.seg[4]);
            return views(new ArrayList<>(companies.values()), c -> companyView(c, me));
        });
        on("GET", "/api/1.1/app/tag/list", r -> tagView(tagTree, null));

        // feeds
        on("GET", "/api/1.1/app/message/news/withtopic/list", r -> {
            Env e = feed(r, newest(pub("news")));
            JsonArray data = e.body().getAsJsonArray("data");
            if (r.i("pageCurrent", 1) == 1 && data.size() >= 2 && !topics.isEmpty()) {
                JsonArray strip = new JsonArray(), withStrip = new JsonArray();
                topics.values().forEach(t -> strip.add(topicView(t, r.me)));
                for (int i = 0; i < data.size(); i++) {
                    if (i == 2) withStrip.add(obj("messageId", "", "id", "", "title", "", "content", "", "userName", "", "photo", "",
                            "picUrls", new JsonArray(), "iyiouBiIntelligenceCompanyDBOS", new JsonArray(), "iyiouMessageTagPVOS", new JsonArray(),
                            "topicList", new JsonArray(), "topicSquareList", strip, "scrollerpos", 0));
                    withStrip.add(data.get(i));
                }
                e.body().add("data", withStrip);
            }
            return e;
        });
        on("GET", "/api/1.1/app/message/briefing/list", r -> feed(r, newest(pub("brief"))));
        on("GET", "/api/1.1/app/message/user/follow/newslist", r -> {
            JsonObject follows = r.me == null ? new JsonObject() : map(r.me, "follows");
            return feed(r, newest(pub("news").and(m -> follows.has(str(m, "userId")))));
        });
        on("GET", "/api/1.1/app/message/tag/news/list", r -> feed(r, newest(pub("news").and(m -> tagged(m, r.s("tagId"))))));
        on("GET", "/api/1.1/app/message/user/list", r -> feed(r, newest(pub("news", "point").and(m -> r.s("userId").equals(str(m, "userId"))))));
        on("GET", "/api/1.1/app/message/user/hot/list", r -> feed(r, hot(newest(pub("news", "point").and(m -> r.s("userId").equals(str(m, "userId")))))));
        on("GET", "/api/1.1/app/message/user/newslist", r -> {
            String v = r.s("userId").isEmpty() ? str(need(r), "userId") : r.s("userId");
            String status = r.i("ispublish", 1) == 0 ? "-1" : "1";
            return feed(r, newest(m -> status.equals(str(m, "status")) && List.of("news", "point").contains(str(m, "kind")) && mine(v, str(m, "userId"))));
        });
        on("GET", "/api/1.1/message/search", r -> {
            String kw = r.s("keyword").toLowerCase(), uid = r.s("userId");
            return paged(views(newest(pub("news", "brief", "point").and(m -> (str(m, "title") + str(m, "content")).toLowerCase().contains(kw)
                    && (uid.isEmpty() || uid.equals(str(m, "userId"))))), m -> msgView(m, r.me)), r.i("start", 1), r.i("limit", 10));
        });
        on("GET", "/api/user/message/like/list", r -> marked(r, "likes"));
        on("GET", "/api/user/message/collect/list", r -> marked(r, "collects"));

        // one message
        on("GET", "/api/1.1/app/message/news/info", r -> {
            JsonObject m = msg(r.s("messageId"));
            m.addProperty("readCount", num(m, "readCount") + 1);
            return msgView(m, r.me);
        });
        on("GET", "/api/1.1/app/message/company/report/list", r -> {
            List<String> coms = list(msg(r.s("messageId")), "comIds");
            return views(newest(pub("report").and(m -> list(m, "comIds").stream().anyMatch(coms::contains))), m -> msgView(m, r.me));
        });
        on("POST", "/api/1.0/app/mainproduct/news/update", r -> {
            JsonObject m = msg(r.s("messageId"));
            m.addProperty("shareCount", num(m, "shareCount") + r.i("shareCount", 1));
            return num(m, "shareCount");
        });
        on("GET", "/api/1.0/app/mainproduct/news/del", r -> {
            JsonObject m = msg(r.s("messageId"));
            if (!mine(str(need(r), "userId"), str(m, "userId"))) throw new Fail(2, "只能删除自己发布的内容");
            m.addProperty("status", "-1");
            return true;
        });
        for (String[] a : new String[][]{{"like", "likes"}, {"unlike", "unlikes"}, {"collect", "collects"}}) {
            on("POST", "/api/user/message/" + a[0], r -> react(r, a[1], true));
            on("POST", "/api/user/message/" + a[0] + "/cancel", r -> react(r, a[1], false));
        }
        on("GET", "/api/1.1/message/*/feedback/stats", r -> {
            JsonObject f = map(msg(r.seg[4]), "ratings");
            int[] c = new int[3];
            f.entrySet().forEach(e -> c[e.getValue().getAsInt() + 1]++);
            return obj("positive", c[2], "neutral", c[1], "negative", c[0], "userFeedback", f.has(vid(r)) ? f.get(vid(r)).getAsInt() : -2);
        });
        on("POST", "/api/1.1/message/*/feedback/*", r -> {
            String v = str(need(r), "userId");
            int t = Integer.parseInt(r.seg[6]);
            if (t == 2) t = -1;
            if (t < -1 || t > 1) throw new Fail(2, "评价类型不正确");
            map(msg(r.seg[4]), "ratings").addProperty(v, t);
            return t;
        });

        // comments
        on("GET", "/api/1.1/message/*/comments/*/*", r -> {
            List<JsonObject> tops = new ArrayList<>(comments.values());
            Collections.reverse(tops);
            tops.removeIf(c -> !r.seg[4].equals(str(c, "mainId")) || num(c, "level") != 1);
            return paged(views(tops, this::commentView), Integer.parseInt(r.seg[6]), Integer.parseInt(r.seg[7]));
        });
        on("POST", "/api/1.1/comment", r -> {
            String v = str(need(r), "userId"), author = mine(v, r.s("userId")) ? r.s("userId") : v;
            if (r.s("content").isBlank()) throw new Fail(2, "评论内容不能为空");
            JsonObject c = obj("commentId", next("k"), "mainId", r.s("mainId"), "target", r.i("target", 1), "targetId", r.s("targetId"),
                    "level", 1, "userId", author, "content", r.s("content"), "time", now());
            if (r.i("target", 1) == 2) {
                JsonObject t = comments.get(r.s("targetId"));
                if (t == null) throw new Fail(2, "评论已删除");
                boolean top = num(t, "level") == 1;
                c.addProperty("level", top ? 2 : 3);
                c.addProperty("rootId", top ? str(t, "commentId") : str(t, "rootId"));
                c.addProperty("mainId", str(t, "mainId"));
            } else msg(r.s("mainId"));
            c.addProperty("targetUserId", targetUser(c));
            comments.put(str(c, "commentId"), c);
            return commentView(c);
        });
        on("DELETE", "/api/1.1/comment/*", r -> {
            JsonObject c = comments.get(r.seg[4]);
            if (c == null) throw new Fail(2, "评论不存在");
            if (!mine(str(need(r), "userId"), str(c, "userId"))) throw new Fail(2, "只能删除自己的评论");
            int before = comments.size();
            comments.remove(r.seg[4]);
            comments.values().removeIf(x -> r.seg[4].equals(str(x, "rootId")));
            return before - comments.size();
        });
        on("GET", "/api/1.1/comment/my", r -> myComments(r, (v, c) -> mine(v, str(c, "userId"))));
        on("GET", "/api/1.1/comment/my/replies", r -> myComments(r, (v, c) -> !mine(v, str(c, "userId")) && mine(v, str(c, "targetUserId"))));

        // topics
        on("GET", "/api/1.4/topic/all/*/*/*", r -> paged(views(topics.values().stream()
                        .filter(t -> str(t, "name").toLowerCase().contains(r.seg[7].toLowerCase())).toList(), t -> topicView(t, r.me)),
                Integer.parseInt(r.seg[5]), Integer.parseInt(r.seg[6])));
        on("GET", "/api/1.4/topic/info", r -> topicView(topic(r.s("topicId")), r.me));
        on("POST", "/api/1.4/topic/feedback", r -> {
            String v = str(need(r), "userId");
            int t = r.i("type", 0);
            if (t != 1 && t != -1) throw new Fail(2, "参与类型不正确");
            JsonObject topic = topic(r.s("topicId"));
            map(topic, "votes").addProperty(v, t);
            return topicView(topic, r.me);
        });
        on("GET", "/api/1.1/app/message/topic/newslist", r -> feed(r, topicNews(r)));
        on("GET", "/api/1.1/app/message/topic/hot/newslist", r -> feed(r, hot(topicNews(r))));

        // publishing, drafts, uploads, modification prompts
        on("POST", "/api/1.1/app/message/news/publish", r -> { save(r, "1"); return true; });
        on("POST", "/api/1.1/app/message/news/savedraft", r -> { save(r, "0"); return true; });
        on("GET", "/api/1.1/app/message/draft/list", r -> {
            String v = str(need(r), "userId"), type = r.s("type");
            return feed(r, newest(m -> "0".equals(str(m, "status")) && mine(v, str(m, "userId")) && (type.isEmpty() || type.equals(str(m, "type")))));
        });
        on("GET", "/api/1.1/app/message/draft/del", r -> {
            JsonObject m = msg(r.s("messageId"));
            if (!"0".equals(str(m, "status")) || !mine(str(need(r), "userId"), str(m, "userId"))) throw new Fail(2, "草稿不存在");
            messages.remove(r.s("messageId"));
            return true;
        });
        on("POST", "/api/1.1/app/message/pic/upload", r -> { need(r); return r.parts.stream().map(this::store).toList(); });
        on("POST", "/helper/api/1.2/app/helper/modifymessageprompt", r -> {
            need(r);
            JsonObject m = msg(r.s("messageId")), mod = m.deepCopy();
            apply(mod, r);
            mods.put(str(m, "messageId"), mod);
            String author = str(m, "userId"), owner = str(user(author), "owner");
            JsonObject n = msgView(mod, null);
            n.addProperty("contentMessage", str(mod, "content"));
            n.addProperty("content", "你发布的《" + (str(m, "title").isEmpty() ? str(m, "content") : str(m, "title")) + "》有修改建议，请修改后重新发布。");
            n.add("noticeId", new JsonPrimitive(next("n")));
            n.add("receiveId", new JsonPrimitive(owner.isEmpty() ? author : owner));
            n.add("displayTime", new JsonPrimitive(now()));
            n.addProperty("target", 1);
            n.addProperty("result", "-2");
            n.addProperty("status", "-2");
            notices.put(str(n, "noticeId"), n);
            return true;
        });
        on("GET", "/api/1.2/message/*/*/*", r -> {
            String v = str(byToken(r.seg[4]), "userId");
            List<JsonObject> l = new ArrayList<>(mods.values());
            Collections.reverse(l);
            l.removeIf(m -> !mine(v, str(m, "userId")));
            return paged(views(l, m -> msgView(m, r.me)), Integer.parseInt(r.seg[5]), Integer.parseInt(r.seg[6]));
        });
        on("DELETE", "/api/1.2/usermodifiedmessage/*", r -> {
            String v = str(byToken(r.seg[4]), "userId");
            JsonObject m = mods.get(r.s("messageId"));
            if (m == null || !mine(v, str(m, "userId"))) throw new Fail(2, "改稿不存在");
            mods.remove(r.s("messageId"));
            return true;
        });

        // reports
        on("GET", "/api/1.1/app/message/report/list", r -> feed(r, newest(pub("report"))));
        on("GET", "/api/1.1/app/message/report/info", r -> {
            JsonObject m = msg(r.s("messageId"));
            if (!"report".equals(str(m, "kind"))) throw new Fail(2, "报告不存在");
            return msgView(m, r.me);
        });

        // notices
        on("GET", "/api/1.2/notice/*/*/*", r -> {
            String v = str(byToken(r.seg[4]), "userId");
            List<JsonObject> l = noticesOf(v);
            Env e = paged(views(l, n -> noticeView(n, 0)), Integer.parseInt(r.seg[5]), Integer.parseInt(r.seg[6]));
            l.forEach(n -> n.addProperty("read", true));
            return e;
        });
        on("GET", "/api/1.2/firstnotice/*", r -> {
            String v = str(byToken(r.seg[4]), "userId");
            return views(noticesOf(v).stream().limit(1).toList(), n -> noticeView(n, unread(v)));
        });

        // files (uploads and the report PDF)
        on("GET", "/files/*", r -> {
            byte[] data = files.get(r.seg[2]);
            if (data == null) throw new Fail(404, "no such file");
            String type = URLConnection.guessContentTypeFromName(r.seg[2]);
            return new Raw(data, r.seg[2].endsWith(".pdf") ? "application/pdf" : type == null ? "application/octet-stream" : type);
        });
    }

    // ---------------------------------------------------------------- handlers used by several routes

    private Object followUser(Req r, boolean follow) {
        JsonObject me = need(r);
        String id = r.p.containsKey("followId") ? r.s("followId") : r.s("userId");
        if (!users.containsKey(id)) throw new Fail(2, "用户不存在");
        if (follow) map(me, "follows").addProperty(id, now());
        else map(me, "follows").remove(id);
        return obj("followId", id, "userId", str(me, "userId"), "followType", 2, "id", 0, "isExist", follow ? 1 : 0,
                "createdAt", now(), "updatedAt", now());
    }

    private Object react(Req r, String set, boolean add) {
        String v = str(need(r), "userId");
        JsonObject m = msg(r.s("messageId"));
        if (add) {
            map(m, set).addProperty(v, now());
            if (set.equals("likes")) map(m, "unlikes").remove(v);
            if (set.equals("unlikes")) map(m, "likes").remove(v);
        } else map(m, set).remove(v);
        return set.equals("collects") ? (Object) add : obj("likeCount", map(m, "likes").size(), "unLikeCount", map(m, "unlikes").size());
    }

    private Env marked(Req r, String set) {
        String v = str(need(r), "userId");
        List<JsonObject> l = newest(m -> map(m, set).has(v) && "1".equals(str(m, "status")));
        l.sort(Comparator.comparing((JsonObject m) -> str(map(m, set), v)).reversed());
        return feed(r, l);
    }

    private Env myComments(Req r, BiPredicate<String, JsonObject> f) {
        String v = str(need(r), "userId"), kw = r.s("keyword");
        List<JsonObject> l = new ArrayList<>(comments.values());
        Collections.reverse(l);
        l.removeIf(c -> !f.test(v, c) || !str(c, "content").contains(kw));
        return paged(views(l, c -> myCommentView(c, r.me)), r.i("pageCurrent", 1), r.i("pageLimit", 10));
    }

    private JsonObject topic(String id) {
        JsonObject t = topics.get(id);
        if (t == null) throw new Fail(2, "话题不存在");
        return t;
    }

    private List<JsonObject> topicNews(Req r) {
        String side = r.s("feedback");
        return newest(pub("news", "point", "brief").and(m -> r.s("topicId").equals(str(m, "topicId"))
                && (side.isEmpty() || side.equals(String.valueOf(num(m, "side"))))));
    }

    /** Publish (status "1") or save a draft (status "0"); an own draft or own message named by messageId is updated. */
    private void save(Req r, String status) {
        String v = str(need(r), "userId"), id = r.s("messageId");
        JsonObject m = messages.get(id);
        if (m == null || !mine(v, str(m, "userId")) || status.equals("0") && !"0".equals(str(m, "status"))) {
            m = obj("messageId", next("m"), "kind", r.s("side").isEmpty() ? "news" : "point");
            messages.put(str(m, "messageId"), m);
        }
        apply(m, r);
        if (!r.s("side").isEmpty()) m.addProperty("side", r.i("side", 0));
        m.addProperty("userId", mine(v, r.s("userId")) ? r.s("userId") : m.has("userId") ? str(m, "userId") : v);
        m.addProperty("status", status);
        if (status.equals("1")) mods.remove(str(m, "messageId"));
    }
}
