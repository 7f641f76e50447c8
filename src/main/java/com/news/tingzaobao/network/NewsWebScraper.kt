/*
 * Downloads the fixed home page on the IO dispatcher. It turns every link inside the blocks that a
 * CSS selector matches into a NewsItem. HotNewsScraper calls the same parseNewsList on category
 * pages, so both lists are built by one rule.
 */
package com.news.tingzaobao.network

import com.news.tingzaobao.model.NewsItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * 首页新闻抓取：选择器选中的区块里，每个新闻链接生成一条 NewsItem
 */
class NewsWebScraper {

    /**
     * Both the download and the parsing run on Dispatchers.IO. If Jsoup's get fails, for example
     * on an error status, the exception reaches the caller.
     */
    suspend fun fetchNews(selector: String): List<NewsItem> = withContext(Dispatchers.IO) {
        parseNewsList(Jsoup.connect(HOME_URL).get(), selector)
    }

    companion object {
        private const val HOME_URL = "https://www.zaochenbao.com/"

        /**
         * Title and absolute URL come from the link; source and date from the link's entry.
         */
        internal fun parseNewsList(document: Document, selector: String): List<NewsItem> =
            document.select(selector).select("a[href]").map { link ->
                val entry = link.parent()
                // A link with no parent, or a parent without .source or .date children, gets an
                // empty source or date. absUrl resolves a relative href against the page address
                // and gives an empty string when it cannot.
                NewsItem(
                    title = link.text(),
                    url = link.absUrl("href"),
                    source = entry?.selectFirst(".source")?.text() ?: "",
                    date = entry?.selectFirst(".date")?.text() ?: ""
                )
            }
    }
}
