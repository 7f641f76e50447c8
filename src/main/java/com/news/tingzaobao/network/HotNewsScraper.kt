package com.news.tingzaobao.network

import com.news.tingzaobao.model.NewsItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup

/**
 * 栏目页新闻列表与文章正文抓取
 */
class HotNewsScraper {

    suspend fun fetchCategoryNews(url: String, selector: String): List<NewsItem> =
        withContext(Dispatchers.IO) {
            // The blocking fetch runs on the IO dispatcher. Network errors and non-success HTTP
            // statuses from jsoup are not caught, so they reach the caller.
            NewsWebScraper.parseNewsList(Jsoup.connect(url).get(), selector)
        }

    /**
     * Returns Triple(content, title, releaseTime): paragraphs joined with newlines, and the time
     * text as the page shows it, "发布：" prefix included.
     */
    suspend fun fetchArticleContent(url: String): Triple<String, String, String> =
        withContext(Dispatchers.IO) {
            val document = Jsoup.connect(url).get()
            // If no paragraph matches, content is "" rather than an error. A missing title or time
            // also gives "".
            val content = document.select("div.article-content p").joinToString("\n") { it.text() }
            val title = document.selectFirst("h1.article-title")?.text() ?: ""
            val releaseTime = document.selectFirst(".article-time")?.text() ?: ""
            Triple(content, title, releaseTime)
        }
}
