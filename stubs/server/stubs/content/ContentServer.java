/*
 * Stand-in for the publisher's content server (titles, issues, teasers, issue files, sign-in,
 * messages, push registration, RSS, audio lists, videos, help/info pages), on localhost,
 * answering from the data folder stubs/data as stubs/API.md describes. Sign-in and paid issues
 * stay in force: accounts exist only through a test's own registerAccount call. Not part of the
 * app.
 */
package stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import stubs.content.ContentData.Issue;

public final class ContentServer {
    private final HttpServer server;
    private final ContentData data;
    /** Registered accounts: user → password, user → held titles "customer/folderId". */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> holdings = new ConcurrentHashMap<>();
    /** Live sessions → user; issue tokens → "customer/catalog". */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> pushRegistrations = new ConcurrentHashMap<>();

    private ContentServer(int port, File dataDir) throws IOException {
        data = new ContentData(dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on port (0 = a free one) with the data folder stubs/data. */
    public static ContentServer start(int port) throws IOException {
        return start(port, new File("stubs/data"));
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        return new ContentServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server stand-in on " + s.baseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The prefix that replaces http://localhost:8080 in the app's settings. */
    public String baseUrl() {
        return "http://localhost:" + port();
    }

    /**
     * A test's own call: an account that may sign in and holds the given titles ("customer/folderId")
     * and books ("customer-N": that customer's issues numbered up to N).
     */
    public void registerAccount(String user, String password, String... titles) {
        passwords.put(user, password);
        holdings.put(user, new HashSet<>(Arrays.asList(titles)));
    }

    /** A test's own call: a new teaser/content version for an issue. */
    public void setContentVersion(String customer, int catalog, int version) {
        data.contentVersions.put(customer + "/" + catalog, version);
    }

    /** The last push registration of a device token (titles, states, categories), or null. */
    public Map<String, String> pushRegistration(String token) {
        return pushRegistrations.get(token);
    }

    private static final class Reply extends Exception {
        final int status;
        Reply(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port());
            if (path.startsWith("/api/")) {
                json(ex, 200, api(path.substring(5), q, base));
            } else if (path.startsWith("/content/")) {
                content(ex, path.substring(9).split("/"), q, base);
            } else if (path.startsWith("/rss/") && path.endsWith(".xml")) {
                send(ex, 200, "application/rss+xml; charset=utf-8", rss(path.substring(5, path.length() - 4), base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", Media.silentWav());
            } else {
                throw new Reply(404, "Not found: " + path);
            }
        } catch (Reply r) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("message", r.getMessage());
            json(ex, r.status, m);
        } catch (RuntimeException e) {
            json(ex, 400, Collections.singletonMap("message", String.valueOf(e.getMessage())));
        }
    }

    private Object api(String path, Map<String, String> q, String base) throws Reply {
        switch (path) {
            case "provisionals": {
                List<Issue> list = data.issues(titles(q));
                String date = q.get("date");
                if (date != null && !date.isEmpty()) {
                    LocalDate last = "tomorrow".equals(date) ? ContentData.today().plusDays(1) : LocalDate.parse(date);
                    list.removeIf(i -> i.date.isAfter(last));
                }
                return provisionals(limit(list, 0, q.containsKey("count") ? Integer.parseInt(q.get("count")) : list.size()), base);
            }
            case "provisionals/direction": {
                LocalDate date = LocalDate.parse(need(q, "date"));
                boolean future = "future".equals(need(q, "direction"));
                List<Issue> list = data.issues(titles(q));
                list.removeIf(i -> future ? !i.date.isAfter(date) : !i.date.isBefore(date));
                if (future) Collections.reverse(list);
                int count = Integer.parseInt(need(q, "count"));
                int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
                List<Issue> out = limit(list, page * count, count);
                if (future) Collections.reverse(out);
                return provisionals(out, base);
            }
            case "provisionals/related": {
                List<String> keys = split(q.get("titles"));
                List<String> exclude = split(q.get("exclude"));
                List<String> tags = split(q.get("tags"));
                List<String> match = split(q.get("match_tags"));
                boolean all = "all".equals(q.get("mode"));
                List<Issue> list = new ArrayList<>();
                for (Map<String, Object> t : data.titles) {
                    String key = ContentData.str(t, "customer") + "/" + ContentData.str(t, "folderId");
                    List<String> own = ContentData.strings(t, "tags");
                    boolean tagged = tags.isEmpty() || (all ? own.containsAll(tags) : !Collections.disjoint(own, tags));
                    boolean matched = match.isEmpty() || !Collections.disjoint(own, match);
                    if ((keys.isEmpty() || keys.contains(key)) && !exclude.contains(key) && tagged && matched) {
                        for (Issue i : data.issues(t)) {
                            if (!i.demo) { list.add(i); break; }
                        }
                    }
                }
                list.sort((a, b) -> b.date.compareTo(a.date));
                return provisionals(limit(list, 0, q.containsKey("count") ? Integer.parseInt(q.get("count")) : list.size()), base);
            }
            case "provisionals/demo": {
                List<Issue> list = new ArrayList<>();
                for (Issue i : data.issues(Collections.singletonList(need(q, "title")))) if (i.demo) list.add(i);
                return provisionals(list, base);
            }
            case "titles": {
                List<Object> list = new ArrayList<>();
                for (String key : titles(q)) {
                    Map<String, Object> t = data.title(key);
                    if (t == null) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("edition", ContentData.str(t, "name"));
                    Issue latest = null;
                    for (Issue i : data.issues(t)) if (!i.demo) { latest = i; break; }
                    item.put("provisional", latest == null ? null : provisional(latest, base));
                    list.add(item);
                }
                return Collections.singletonMap("titles", list);
            }
            case "available": {
                List<Issue> list = data.issues(titles(q));
                if (list.isEmpty()) throw new Reply(404, "No issues");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("min", list.get(list.size() - 1).date.toString());
                m.put("max", list.get(0).date.toString());
                return m;
            }
            case "search": {
                String word = need(q, "query").toLowerCase(Locale.ROOT);
                int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 50;
                List<Object> hits = new ArrayList<>();
                for (Issue i : data.issues(titles(q))) {
                    for (Map<String, Object> a : data.articles(i, base)) {
                        String text = a.get("title") + " " + a.get("intro");
                        if (hits.size() >= count || !text.toLowerCase(Locale.ROOT).contains(word)) continue;
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("customer", i.customer());
                        m.put("catalog", i.catalog);
                        m.put("pageNumber", a.get("pageNumber"));
                        m.put("articleRef", a.get("articleRef"));
                        m.put("text", text);
                        m.put("provisional", provisional(i, base));
                        hits.add(m);
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("query", q.get("query"));
                m.put("results", hits);
                return m;
            }
            case "teasers":
                return teasers(issue(q), base);
            case "teasers/version":
                return Collections.singletonMap("version", data.contentVersion(issue(q)));
            case "login": {
                String user = need(q, "username");
                String password = passwords.get(user);
                if (password == null || !password.equals(q.get("password"))) throw new Reply(401, "Wrong user name or password");
                String session = UUID.randomUUID().toString();
                sessions.put(session, user);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("session", session);
                m.put("username", user);
                m.put("titles", new ArrayList<>(holdings.get(user)));
                // The held titles' customers, in data order, are the account's magazines; its books
                // ("customer-N") are listed as held.
                Set<String> magazines = new LinkedHashSet<>();
                for (Map<String, Object> t : data.titles) {
                    if (holdings.get(user).contains(ContentData.str(t, "customer") + "/" + ContentData.str(t, "folderId"))) magazines.add(ContentData.str(t, "customer"));
                }
                m.put("book_list", holdings.get(user).stream().filter(h -> !h.contains("/")).sorted().collect(Collectors.joining(",")));
                m.put("magasin_list", String.join(",", magazines));
                return m;
            }
            case "authenticate": {
                Issue i = issue(q);
                if (!i.free()) {
                    String user = sessions.get(q.getOrDefault("session", ""));
                    if (user == null) throw new Reply(403, "Please log in to read " + ContentData.str(i.title, "name") + " " + i.number());
                    if (!holdings.get(user).contains(i.key()) && holdings.get(user).stream().noneMatch(h -> h.startsWith(i.customer() + "-")
                            && i.number() <= Integer.parseInt(h.substring(i.customer().length() + 1)))) throw new Reply(403, "Your account has no subscription to " + ContentData.str(i.title, "name"));
                }
                String token = UUID.randomUUID().toString();
                if (!"true".equals(q.get("forcenew"))) {
                    for (Map.Entry<String, String> e : tokens.entrySet()) {
                        if (e.getValue().equals(i.customer() + "/" + i.catalog)) token = e.getKey();
                    }
                }
                tokens.put(token, i.customer() + "/" + i.catalog);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("token", token);
                m.put("customer", i.customer());
                m.put("catalog", i.catalog);
                return m;
            }
            case "validate":
            case "validateUser": {
                String user = sessions.get(q.getOrDefault("session", ""));
                if (user == null) throw new Reply(401, "");
                if (path.equals("validateUser") && holdings.get(user).isEmpty()) throw new Reply(403, "Your account has no subscription");
                return Collections.singletonMap("valid", true);
            }
            case "pull": {
                String id = q.getOrDefault("id", "");
                int after = id.isEmpty() ? 0 : Integer.parseInt(id);
                for (Map<String, Object> m : data.messages) {
                    if (ContentData.num(m, "id", 0) > after) {
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("id", ContentData.num(m, "id", 0));
                        r.put("message", ContentData.str(m, "message"));
                        return r;
                    }
                }
                Map<String, Object> none = new LinkedHashMap<>();
                none.put("id", null);
                none.put("message", "");
                return none;
            }
            case "push/register": {
                String token = need(q, "token");
                Map<String, String> reg = new HashMap<>();
                for (String k : new String[] {"titles", "states", "categories"}) reg.put(k, q.getOrDefault(k, ""));
                pushRegistrations.put(token, reg);
                return Collections.singletonMap("registered", true);
            }
            case "audio/narrated": {
                List<String> refs = new ArrayList<>();
                for (Map<String, Object> a : data.articles(issue(q), base)) if (Boolean.TRUE.equals(a.get("narrated"))) refs.add((String) a.get("articleRef"));
                return refs;
            }
            case "audio/teasers": {
                Issue i = issue(q);
                List<Object> list = new ArrayList<>();
                int n = 0;
                for (Map<String, Object> a : data.articles(i, base)) {
                    if (!Boolean.TRUE.equals(a.get("narrated"))) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    String mediaId = i.customer() + "-" + i.catalog + "-" + a.get("articleRef");
                    m.put("title", a.get("title"));
                    m.put("number", ++n);
                    m.put("subtitle", a.get("section"));
                    m.put("description", a.get("intro"));
                    m.put("duration", Media.CLIP_SECONDS);
                    m.put("unit", "SECONDS");
                    m.put("imageUrl", ContentData.frontUrl(base, i, ((Integer) a.get("pageNumber") - 1) % i.sections() + 1));
                    m.put("imageSignature", String.valueOf(data.contentVersion(i)));
                    m.put("mediaId", mediaId);
                    m.put("url", base + "/audio/" + mediaId + ".wav");
                    list.add(m);
                }
                return list;
            }
            case "audio/podcasts":
                return podcasts(q.getOrDefault("kiosk", ""), q.getOrDefault("region", ""), base);
            case "youtube": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> v : data.videos) {
                    if (!ContentData.str(v, "channel").equals(need(q, "id"))) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String k : new String[] {"videoId", "title", "category"}) m.put(k, v.get(k));
                    m.put("description", v.get("title") + " (" + v.get("category") + ")");
                    m.put("thumbnailUrl", base + "/content/video/" + v.get("videoId") + ".png");
                    m.put("thumbnailWidth", ContentData.PAGE_HEIGHT);
                    m.put("thumbnailHeight", ContentData.PAGE_WIDTH);
                    m.put("date", ContentData.today().minusDays(ContentData.num(v, "daysAgo", 0)).toString());
                    list.add(m);
                }
                return list;
            }
            default:
                throw new Reply(404, "Not found: /api/" + path);
        }
    }

    private void content(HttpExchange ex, String[] p, Map<String, String> q, String base) throws IOException, Reply {
        if (p.length == 1 && p[0].equals("ads.json")) {
            File ads = new File(data.dir, "ads.json");
            if (!ads.exists()) throw new Reply(404, "No ads");
            send(ex, 200, "application/json", Files.readAllBytes(ads.toPath()));
            return;
        }
        if (p.length == 1 && p[0].endsWith(".html")) {
            File page = new File(data.dir, "pages/" + p[0]);
            if (!page.isFile()) throw new Reply(404, "No page " + p[0]);
            send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
            return;
        }
        if (p.length == 2 && p[1].equals("branding_image.php")) {
            Map<String, Object> t = data.titles.stream().filter(x -> ContentData.str(x, "customer").equals(q.get("customer")))
                    .findFirst().orElseThrow(() -> new Reply(404, "Unknown customer"));
            String[] size = q.getOrDefault("size", "").split("x");
            send(ex, 200, "image/png", Media.png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), ContentData.color(t), ContentData.color(t)));
            return;
        }
        if (p.length == 2 && p[0].equals("video")) {
            send(ex, 200, "image/png", Media.png(ContentData.PAGE_HEIGHT, ContentData.PAGE_WIDTH, 0x212121, 0xE53935));
            return;
        }
        Issue i = p.length >= 3 ? data.issue(p[0], Integer.parseInt(p[1])) : null;
        if (i == null) throw new Reply(404, "Unknown issue");
        int color = ContentData.color(i.title);
        if (p.length == 3 && p[2].equals("cover.png")) {
            send(ex, 200, "image/png", Media.png(ContentData.PAGE_WIDTH, ContentData.PAGE_HEIGHT, color, 0xFFFFFF));
            return;
        }
        if (p.length == 4 && p[2].equals("front") && p[3].matches("\\d+\\.png")) {
            int n = Integer.parseInt(p[3].substring(0, p[3].length() - 4));
            if (n < 1 || n > i.sections()) throw new Reply(404, "No front page " + n);
            send(ex, 200, "image/png", Media.png(ContentData.PAGE_WIDTH, ContentData.PAGE_HEIGHT, 0xFAFAFA, color));
            return;
        }
        if (!i.free() && !(i.customer() + "/" + i.catalog).equals(tokens.get(q.getOrDefault("token", "")))) {
            throw new Reply(403, "Not authenticated for this issue");
        }
        // an article page is one of the issue's files, behind its token too
        if (p.length == 4 && p[2].equals("articles")) {
            for (Map<String, Object> a : data.articles(i, base)) {
                if (a.get("articleRef").equals(p[3])) {
                    send(ex, 200, "text/html; charset=utf-8", ((String) a.get("html")).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            throw new Reply(404, "No article " + p[3]);
        }
        if (p.length == 3 && p[2].equals("issue.json")) {
            Map<String, Object> m = provisional(i, base);
            List<Object> pages = new ArrayList<>();
            for (int n = 1; n <= i.pages(); n++) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("pageNumber", n);
                page.put("url", ContentData.pageUrl(base, i, n));
                page.put("width", ContentData.PAGE_WIDTH);
                page.put("height", ContentData.PAGE_HEIGHT);
                pages.add(page);
            }
            m.put("pages", pages);
            m.put("articles", data.articles(i, base));
            json(ex, 200, m);
        } else if (p.length == 4 && p[2].equals("pages") && p[3].endsWith(".png")) {
            int n = Integer.parseInt(p[3].substring(0, p[3].length() - 4));
            if (n < 1 || n > i.pages()) throw new Reply(404, "No page " + n);
            send(ex, 200, "image/png", Media.png(ContentData.PAGE_WIDTH, ContentData.PAGE_HEIGHT, 0xFAFAFA, color));
        } else {
            throw new Reply(404, "Not found");
        }
    }

    private Map<String, Object> provisionals(List<Issue> issues, String base) {
        List<Object> list = new ArrayList<>();
        for (Issue i : issues) list.add(provisional(i, base));
        return Collections.singletonMap("provisionalItems", list);
    }

    private Map<String, Object> provisional(Issue i, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        String name = ContentData.str(i.title, "name");
        String page1 = ContentData.frontUrl(base, i, 1);
        m.put("customer", i.customer());
        m.put("catalog", i.catalog);
        m.put("folderId", ContentData.num(i.title, "folderId", 0));
        m.put("title", name + " " + i.number());
        m.put("titleWithNoDate", name);
        m.put("publicationDate", i.date.toString());
        m.put("formattedPublicationDate", i.date.format(DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.ENGLISH)));
        m.put("coverImageUrl", ContentData.issueBase(base, i) + "/cover.png");
        m.put("largestFrontPage", image(page1));
        // one front page per section: the first page the section has (sections take pages in turn)
        List<Object> fronts = new ArrayList<>();
        for (int p = 1; p <= i.sections(); p++) {
            Map<String, Object> front = new LinkedHashMap<>();
            front.put("pageNumber", p);
            front.put("images", Collections.singletonList(image(ContentData.frontUrl(base, i, p))));
            fronts.add(front);
        }
        m.put("frontPages", fronts);
        m.put("articlesImported", ContentData.num(i.title, "articlesPerPage", 1) > 0);
        m.put("spreadVersion", spreadVersion(i));
        m.put("contentVersion", data.contentVersion(i));
        m.put("showNewBadge", i.date.equals(ContentData.today()));
        List<Object> replaced = replaceList(i);
        m.put("canThisReplaceAnExistingCatalog", !replaced.isEmpty());
        m.put("replaceList", replaced);
        if (!Boolean.FALSE.equals(i.title.get("topStory"))) m.put("topStory", size());
        m.put("free", i.free());
        m.put("tags", ContentData.strings(i.title, "tags"));
        return m;
    }

    /** 1, or the newer version the title's "spreadVersions" ({"days ago": version}) names for the issue. */
    @SuppressWarnings("unchecked")
    private static int spreadVersion(Issue i) {
        Object versions = i.title.get("spreadVersions");
        String daysAgo = String.valueOf(ChronoUnit.DAYS.between(i.date, ContentData.today()));
        return versions instanceof Map ? ContentData.num((Map<String, Object>) versions, daysAgo, 1) : 1;
    }

    /** The same-day issues of the titles that the issue's title "replaces" (["customer/folderId"]). */
    private List<Object> replaceList(Issue i) {
        List<Object> list = new ArrayList<>();
        for (Issue other : data.issues(ContentData.strings(i.title, "replaces"))) {
            if (other.date.equals(i.date) && !other.demo && !i.demo) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("customer", other.customer());
                r.put("catalog", other.catalog);
                list.add(r);
            }
        }
        return list;
    }

    private static Map<String, Object> size() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("width", ContentData.PAGE_WIDTH);
        m.put("height", ContentData.PAGE_HEIGHT);
        return m;
    }

    private static Map<String, Object> image(String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", url);
        m.putAll(size());
        return m;
    }

    private List<Object> teasers(Issue i, String base) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : data.articles(i, base)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("customer", i.customer());
            m.put("catalogId", i.catalog);
            m.put("articleRef", a.get("articleRef"));
            m.put("title", a.get("title"));
            m.put("dateText", i.date.format(DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.ENGLISH)));
            m.put("date", i.date.toString());
            m.put("published", i.date.toString());
            m.put("pageNumber", a.get("pageNumber"));
            m.put("imageUrl", ((List<?>) a.get("images")).get(0));
            m.put("imageFit", "fit");
            m.put("imageWidth", ContentData.PAGE_WIDTH);
            m.put("imageHeight", ContentData.PAGE_HEIGHT);
            m.put("author", a.get("author"));
            m.put("intro", a.get("intro"));
            m.put("articleImage", ((List<?>) a.get("images")).get(0));
            m.put("provisionalImage", ContentData.issueBase(base, i) + "/cover.png");
            m.put("section", a.get("section"));
            m.put("read", false);
            list.add(m);
        }
        return list;
    }

    private List<Object> podcasts(String kiosk, String region, String base) {
        List<Object> list = new ArrayList<>();
        // A region that names a customer (the brand kiosk's feed of one magazine) also takes the
        // podcasts whose author is one of that customer's titles.
        List<String> magazine = new ArrayList<>();
        data.titles.stream().filter(t -> ContentData.str(t, "customer").equals(region)).forEach(t -> magazine.add(ContentData.str(t, "name")));
        for (Map<String, Object> p : data.podcasts) {
            boolean listed = ContentData.strings(p, "kiosks").contains(kiosk) && ContentData.strings(p, "regions").contains(region);
            if (!listed && !magazine.contains(ContentData.str(p, "author"))) continue;
            int id = ContentData.num(p, "id", 0);
            Map<String, Object> podcast = new LinkedHashMap<>();
            podcast.put("id", id);
            podcast.put("title", p.get("title"));
            List<Object> episodes = new ArrayList<>();
            for (int n = 0; n < ContentData.num(p, "episodes", 0); n++) {
                ZonedDateTime at = ContentData.today().minusDays((long) n * ContentData.num(p, "every", 1)).atTime(6, 0).atZone(ContentData.ZONE);
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("id", id * 1000 + n);
                e.put("podcastId", id);
                e.put("title", p.get("title") + " " + at.toLocalDate());
                e.put("author", p.get("author"));
                e.put("duration", ContentData.num(p, "duration", 60));
                e.put("progress", 0);
                e.put("imageUrl", base + "/content/video/podcast" + id + ".png");
                e.put("url", base + "/audio/podcast-" + id + "-" + n + ".wav");
                e.put("publishedAt", at.toInstant().toEpochMilli());
                e.put("date", at.toLocalDate().toString());
                episodes.add(e);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("podcast", podcast);
            m.put("episodes", episodes);
            list.add(m);
        }
        return list;
    }

    private String rss(String key, String base) throws Reply {
        Map<String, Object> t = data.title(key);
        if (t == null) throw new Reply(404, "Unknown title " + key);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>")
                .append(esc(ContentData.str(t, "name"))).append("</title>\n");
        DateTimeFormatter rfc = DateTimeFormatter.RFC_1123_DATE_TIME;
        for (Issue i : data.issues(t)) {
            if (i.demo) continue;
            for (Map<String, Object> a : data.articles(i, base)) {
                String url = ContentData.issueBase(base, i) + "/articles/" + a.get("articleRef");
                x.append("<item><guid>").append(i.customer()).append('-').append(i.catalog).append('-').append(a.get("articleRef"))
                        .append("</guid><link>").append(esc(url)).append("</link><title>").append(esc((String) a.get("title")))
                        .append("</title><category>").append(esc((String) a.get("section"))).append("</category><source>")
                        .append(esc(ContentData.str(t, "name"))).append("</source><pubDate>")
                        .append(i.date.atTime(6, (Integer) a.get("pageNumber")).atZone(ContentData.ZONE).format(rfc))
                        .append("</pubDate><media:content url=\"").append(esc((String) ((List<?>) a.get("images")).get(0)))
                        .append("\" width=\"").append(ContentData.PAGE_WIDTH).append("\" height=\"").append(ContentData.PAGE_HEIGHT)
                        .append("\"/><description>").append(esc((String) a.get("html"))).append("</description></item>\n");
            }
        }
        return x.append("</channel></rss>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Issue issue(Map<String, String> q) throws Reply {
        Issue i = data.issue(need(q, "customer"), Integer.parseInt(need(q, "catalog")));
        if (i == null) throw new Reply(404, "Unknown issue");
        return i;
    }

    private static List<String> titles(Map<String, String> q) throws Reply {
        return split(need(q, "titles"));
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<>();
        if (s != null) for (String part : s.split(",")) if (!part.trim().isEmpty()) list.add(part.trim());
        return list;
    }

    private static <T> List<T> limit(List<T> list, int from, int count) {
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + Math.max(count, 0), list.size())));
    }

    private static String need(Map<String, String> q, String key) throws Reply {
        String v = q.get(key);
        if (v == null) throw new Reply(400, "Missing parameter " + key);
        return v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", ContentData.JSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
