/*
 * Fetches article and list pages from the site root held in `site`, with page content taken from
 * StandIn data. Article fetches are checked for title, release-time format and tag-free
 * paragraphs. List fetches are checked for which items a CSS selector yields, including after the
 * data is edited. The last two tests cover an empty selector and a missing page.
 */
package com.news.tingzaobao

import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.network.HotNewsScraper
import com.news.tingzaobao.network.NewsWebScraper
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.jsoup.HttpStatusException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The scrapers against the stand-in site. */
class ScraperTest {

    private val site = "https://www.zaochenbao.com/plus/"

    /**
     * Runs after every test, so the StandIn.edit in the list test does not carry over into later
     * tests.
     */
    @After
    fun restore() = StandIn.restore()

    @Test
    fun anArticlePageIsParsedIntoContentTitleAndTime() = runBlocking {
        val (content, title, releaseTime) =
            HotNewsScraper().fetchArticleContent("${site}view.php?aid=401")
        assertEquals(StandIn.title(401), title)
        // Release time must be the 发布： prefix, a four-digit year, two-digit month and day, then
        // hour and minute.
        assertTrue(releaseTime.matches(Regex("发布：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        val paragraphs = content.split("\n")
        assertEquals(2, paragraphs.size)
        // The content holds exactly two newline-separated paragraphs, and none is blank or keeps
        // leftover markup.
        assertTrue(paragraphs.none { it.isBlank() || it.contains("<") })
    }

    @Test
    fun listsHoldOneItemPerLinkOfTheSelectedBlocksAndFollowTheData() = runBlocking {
        val items = NewsWebScraper().fetchNews("div.carousel.carousel-news-rank-aside.slide")
        // The carousel block gives aids 301, 302 and 303 in that order, and their titles come from
        // StandIn.
        assertEquals(listOf(301, 302, 303).map { StandIn.title(it) }, items.map { it.title })
        assertEquals("${site}view.php?aid=301", items[0].url)
        assertTrue(items.all { it.source.isNotEmpty() && it.date.isNotEmpty() })

        // Category 3 is cut down to article 603 alone, which shows the category list follows the
        // data rather than fixed content.
        StandIn.edit { getJSONObject("categories").getJSONObject("3").put("articles", JSONArray(listOf(603))) }
        val category = HotNewsScraper().fetchCategoryNews("${site}list.php?tid=3", "div.row.reset-row-margin")
        assertEquals(listOf(StandIn.title(603)), category.map(NewsItem::title))
    }

    @Test
    fun aSelectorThatMatchesNothingGivesAnEmptyList() = runBlocking {
        assertEquals(emptyList<NewsItem>(), NewsWebScraper().fetchNews("div.no-such-block"))
    }

    /**
     * An aid absent from the data must surface as Jsoup's HttpStatusException, not as empty
     * content.
     */
    @Test(expected = HttpStatusException::class)
    fun aMissingPageThrows() {
        // runBlocking rethrows the exception from the coroutine, so the expected attribute can
        // catch it.
        runBlocking { HotNewsScraper().fetchArticleContent("${site}view.php?aid=999") }
    }
}
