/*
 * Unit tests for parseDeepLink, a Kotlin top-level function that turns a URL path into a map of
 * string keys and values. The key "customer" is the first segment after /titles, and "title" joins
 * it with the second segment using a slash. Catalog ids, dates and pages stay strings.
 */
package com.velrotor.reader.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DeepLinkParserTest {

    /**
     * Builds the expected map from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    @Test
    public void publicationPathOpensCatalogAtPage() {
        assertEquals(map("argument", "open", "customer", "acme", "title", "acme/daily", "catalog", "123", "page", "4"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily/publications/123/pages/4"));
    }

    @Test
    public void datePathOpensArticle() {
        assertEquals(map("argument", "open", "customer", "acme", "title", "acme/daily", "date", "2026-12-01", "article", "a7"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily/dates/2026-12-01/articles/a7"));
    }

    @Test
    public void latestOfTitleWithAndWithoutRest() {
        // A trailing slash after "latest" is accepted. A "pages" segment after it adds only the
        // page.
        assertEquals(map("argument", "open", "customer", "acme", "title", "acme/daily"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily/latest/"));
        assertEquals(map("argument", "open", "customer", "acme", "title", "acme/daily", "page", "2"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily/latest/pages/2"));
    }

    @Test
    public void titleOnlyShowsAndTitleSearchSearches() {
        // A title alone gives "show", and a following "search" segment gives "search".
        assertEquals(map("argument", "show", "customer", "acme", "title", "acme/daily"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily"));
        assertEquals(map("argument", "search", "customer", "acme", "title", "acme/daily"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily/search"));
    }

    @Test
    public void barePublicationsLeavesNoArgument() {
        // A "publications" segment with no id leaves out the "argument" key entirely rather than
        // opening with no catalog.
        assertEquals(map("customer", "acme", "title", "acme/daily"),
                DeepLinkParserKt.parseDeepLink("/titles/acme/daily/publications/"));
    }

    @Test
    public void topLevelPaths() {
        assertEquals(map("argument", "open"), DeepLinkParserKt.parseDeepLink("/latest"));
        assertEquals(map("argument", "search"), DeepLinkParserKt.parseDeepLink("/search"));
        // The goto value is percent-decoded, so %3A, %2F and %20 become a colon, slashes and a
        // space.
        assertEquals(map("argument", "control", "goto", "https://a.example/x y"),
                DeepLinkParserKt.parseDeepLink("/control/goto/https%3A%2F%2Fa.example%2Fx%20y"));
        // A lone "%" with no hex digits after it is kept as it is, and no exception is thrown.
        assertEquals(map("argument", "control", "goto", "100%"), DeepLinkParserKt.parseDeepLink("/control/goto/100%"));
    }

    @Test
    public void unknownPathGivesEmptyMap() {
        // Both an unknown path and an empty string give an empty map, not null.
        assertTrue(DeepLinkParserKt.parseDeepLink("/nothing/here").isEmpty());
        assertTrue(DeepLinkParserKt.parseDeepLink("").isEmpty());
    }
}
