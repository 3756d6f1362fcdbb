/*
 * Stand-in for the publisher's content archive: the sample titles of stubs/data and the issues,
 * articles, podcasts and videos computed from them (dates relative to today, plus fixed demo
 * issues). Read by ContentServer; not part of the app.
 */
package stubs.content;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentData {
    static final ZoneId ZONE = ZoneId.of("Europe/Copenhagen");
    static final int PAGE_WIDTH = 120, PAGE_HEIGHT = 160;
    private static final long EPOCH_2020 = LocalDate.of(2020, 1, 1).toEpochDay();

    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();

    final File dir;
    final List<Map<String, Object>> titles;
    final List<Map<String, Object>> messages;
    final List<Map<String, Object>> podcasts;
    final List<Map<String, Object>> videos;
    /** contentVersion raised by a test's call, key "customer/catalog". */
    final Map<String, Integer> contentVersions = new HashMap<>();

    ContentData(File dir) throws IOException {
        this.dir = dir;
        titles = readList("titles.json");
        messages = readList("messages.json");
        podcasts = readList("podcasts.json");
        videos = readList("videos.json");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> readList(String name) throws IOException {
        File file = new File(dir, name);
        if (!file.exists()) return Collections.emptyList();
        return (List<Map<String, Object>>) JSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static int num(Map<String, ?> m, String key, int def) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    static String str(Map<String, ?> m, String key) {
        Object v = m.get(key);
        if (v instanceof Double && (Double) v % 1 == 0) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString();
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v instanceof List ? (List<String>) v : Collections.<String>emptyList();
    }

    Map<String, Object> title(String key) {
        for (Map<String, Object> t : titles) {
            if ((str(t, "customer") + "/" + str(t, "folderId")).equals(key)) return t;
        }
        return null;
    }

    /** One issue of a title. */
    static final class Issue {
        final Map<String, Object> title;
        final int catalog;
        final LocalDate date;
        final boolean demo;

        Issue(Map<String, Object> title, int catalog, LocalDate date, boolean demo) {
            this.title = title;
            this.catalog = catalog;
            this.date = date;
            this.demo = demo;
        }

        String customer() { return str(title, "customer"); }
        String key() { return customer() + "/" + str(title, "folderId"); }
        boolean free() { return demo || Boolean.TRUE.equals(title.get("free")); }
        int pages() { return num(title, "pages", 1); }
        /** Sections take pages in turn, so section s begins on page s: those are the front pages. */
        int sections() { return Math.max(1, Math.min(strings(title, "sections").size(), pages())); }
        int number() { return demo ? 1 : date.getDayOfYear(); }
    }

    /** The title's issues, newest first: one every "every" days back to "daysBack", and its demo. */
    List<Issue> issues(Map<String, Object> t) {
        List<Issue> list = new ArrayList<>();
        LocalDate today = today();
        int every = Math.max(1, num(t, "every", 1));
        for (int back = 0; back < num(t, "daysBack", 0); back += every) {
            LocalDate d = today.minusDays(back);
            list.add(new Issue(t, num(t, "firstCatalog", 1) + (int) (d.toEpochDay() - EPOCH_2020), d, false));
        }
        Object demo = t.get("demo");
        if (demo instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) demo;
            list.add(new Issue(t, num(m, "catalog", 1), LocalDate.parse(str(m, "date")), true));
        }
        list.sort(Comparator.comparing((Issue i) -> i.date).reversed());
        return list;
    }

    List<Issue> issues(List<String> keys) {
        List<Issue> list = new ArrayList<>();
        for (String key : keys) {
            Map<String, Object> t = title(key);
            if (t != null) list.addAll(issues(t));
        }
        list.sort(Comparator.comparing((Issue i) -> i.date).reversed());
        return list;
    }

    Issue issue(String customer, int catalog) {
        for (Map<String, Object> t : titles) {
            if (!str(t, "customer").equals(customer)) continue;
            for (Issue i : issues(t)) if (i.catalog == catalog) return i;
        }
        return null;
    }

    int contentVersion(Issue i) {
        Integer v = contentVersions.get(i.customer() + "/" + i.catalog);
        return v == null ? 1 : v;
    }

    /** Articles: articlesPerPage on each page, sections in turn; the first on a page is narrated. */
    List<Map<String, Object>> articles(Issue i, String base) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> sections = strings(i.title, "sections");
        int perPage = num(i.title, "articlesPerPage", 1);
        for (int p = 1; p <= i.pages(); p++) {
            for (int k = 1; k <= perPage; k++) {
                Map<String, Object> a = new LinkedHashMap<>();
                String ref = "p" + p + "a" + k;
                String headline = str(i.title, "name") + ": story " + k + " of page " + p;
                a.put("articleRef", ref);
                a.put("pageNumber", p);
                a.put("section", sections.isEmpty() ? "" : sections.get((p - 1) % sections.size()));
                a.put("title", headline);
                a.put("author", str(i.title, "name") + " desk");
                a.put("intro", "Issue " + i.number() + " of " + i.date + ", page " + p + ".");
                a.put("html", "<h1>" + headline + "</h1><p>" + a.get("intro") + "</p>");
                a.put("images", Collections.singletonList(pageUrl(base, i, p)));
                a.put("narrated", k == 1);
                list.add(a);
            }
        }
        return list;
    }

    static String issueBase(String base, Issue i) {
        return base + "/content/" + i.customer() + "/" + i.catalog;
    }

    static String pageUrl(String base, Issue i, int page) {
        return issueBase(base, i) + "/pages/" + page + ".png";
    }

    /** The kiosk's image of a front page, which needs no token. */
    static String frontUrl(String base, Issue i, int page) {
        return issueBase(base, i) + "/front/" + page + ".png";
    }

    /** Colour of a title as 0xRRGGBB. */
    static int color(Map<String, Object> t) {
        String c = str(t, "color");
        return c.startsWith("#") ? Integer.parseInt(c.substring(1), 16) : 0x607D8B;
    }
}
