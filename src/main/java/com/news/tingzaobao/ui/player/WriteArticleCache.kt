/*
 * Overwrites a cache file with one metadata line, which joins the title, news source, release time
 * and a fixed trailer with ###, followed by the article body.
 */
package com.news.tingzaobao.ui.player

import com.news.tingzaobao.model.NewsItem
import java.io.File

/**
 * 缓存文章内容：第一行写入元数据，随后写入正文
 */
internal fun writeArticleCache(
    title: String,
    currentNews: NewsItem,
    fragment: PlayerFragment,
    cacheFile: File,
    content: String
) {
    // 添加来源信息到缓存文件的第一行，包括标题、来源、发布时间和其他元数据
    val sourceInfo = "$title###${currentNews.source}###${fragment.releaseTime}###其他元数据"
    cacheFile.bufferedWriter().use { writer ->
        writer.write(sourceInfo)
        // The newline keeps the metadata alone on the first line, apart from the body.
        writer.newLine()
        writer.write(content)
    }
}
