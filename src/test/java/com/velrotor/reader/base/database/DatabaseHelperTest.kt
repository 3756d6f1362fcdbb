/*
 * Checks DatabaseHelper's queries against its singleton under Robolectric. The tests store
 * catalogs, articles and teasers through the helper, then read them back by filter, order, key,
 * search term or version. The catalog() and article() helpers fill every other constructor field
 * with fixed values. Only customer, id, dates, content state, and each article's ref, page, title
 * and HTML vary.
 */
package com.velrotor.reader.base.database

import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library's queries: filters, order, search and the stored catalog found again. */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    private val db = DatabaseHelper.getInstance()

    private fun catalog(customer: String, id: Int, date: String, content: PartialContent) =
        Catalog(0, customer, id, 1, "Title $id", date, date, content, 1, 1, 0, 100, 150, false, 0)

    private fun article(customer: String, id: Int, ref: String, page: Int, title: String, html: String) =
        Article(customer, id, ref, page, "Front", title, null, "A. Writer", null, html, emptyList())

    @Test
    fun fullCatalogsNewestFirstAndOneFoundAgain() {
        // The dates are ISO strings, so comparing them as text gives chronological order.
        db.storeCatalog(catalog("north", 1, "2024-03-01", PartialContent.Full))
        db.storeCatalog(catalog("north", 2, "2024-03-03", PartialContent.Partial))
        db.storeCatalog(catalog("valley", 7, "2024-03-02", PartialContent.Full))
        db.storeCatalog(catalog("north", 3, "2024-02-20", PartialContent.Full))

        // Only the three Full catalogs pass the filter, ordered by published date descending: 7
        // (03-02), 1 (03-01), 3 (02-20). Catalog 2 is the newest but Partial, so it is left out.
        val library = db.queryCatalogs(null, "published DESC", "partialcontent = 'Full'")
        assertEquals(listOf(7, 1, 3), library.map { it.catalogId })

        val stored = db.getCatalog("valley", 7)!!
        assertEquals("2024-03-02", stored.date)
        assertEquals(PartialContent.Full, stored.partialContent)
        // A lookup needs both customer and id. North has no catalog 7.
        assertNull(db.getCatalog("north", 7))

        stored.isFavorite = true
        // updateCatalog returns true for a stored catalog, and the favourite flag is read back.
        assertTrue(db.updateCatalog(stored))
        assertTrue(db.getCatalog("valley", 7)!!.isFavorite)
        // Updating a catalog that was never stored returns false.
        assertFalse(db.updateCatalog(catalog("south", 9, "2024-01-01", PartialContent.Full)))
    }

    @Test
    fun searchFindsOnlyTheCatalogsMatchingArticlesByPage() {
        val north = catalog("north", 1, "2024-03-01", PartialContent.Full)
        db.storeCatalog(north)
        // The trailing "b" is the ref that getTopStoryArticle returns for this catalog below.
        db.storeArticles("north", 1, listOf(
            article("north", 1, "b", 2, "Harbour news", "<p>The ferry is late</p>"),
            article("north", 1, "a", 1, "Ferry strike", "<p>No boats today</p>"),
            article("north", 1, "c", 3, "Weather", "<p>Rain, 100% sure</p>")), "b")
        // This article also mentions a ferry but belongs to catalog 2, so searching catalog 1
        // ignores it.
        db.storeArticles("north", 2, listOf(article("north", 2, "x", 1, "Ferry again", "")), null)

        // The match ignores case and covers both titles and HTML: "a" matches on its title, "b" on
        // its text. Results come in page order (1, 2), not the order they were stored in.
        assertEquals(listOf("a", "b"), db.searchArticles("ferry", north).map { it.refId })
        // % and _ in the query are matched literally, not as wildcards
        assertEquals(listOf("c"), db.searchArticles("100%", north).map { it.refId })
        // No article contains the literal "0_%". Read as wildcards, the pattern would match the
        // "00%" in "100%".
        assertTrue(db.searchArticles("0_%", north).isEmpty())
        assertEquals("b", db.getTopStoryArticle(north)!!.refId)
    }

    @Test
    fun teaserVersionIsZeroUntilTeasersAreStored() {
        // With no teasers stored, the version reads 0.
        assertEquals(0, db.getTeaserVersion("north", 1))
        db.saveTeasers("north", 1, 4, emptyList())
        assertEquals(4, db.getTeaserVersion("north", 1))
        // The version is held per catalog, so catalog 2 still reads 0.
        assertEquals(0, db.getTeaserVersion("north", 2))
    }
}
