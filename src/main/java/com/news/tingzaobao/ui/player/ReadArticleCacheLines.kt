package com.news.tingzaobao.ui.player

import java.io.File

/**
 * 从缓存文件中读取文章内容
 */
internal fun readArticleCacheLines(cacheFile: File): List<String> {
    // 以 UTF-8 读取文件的所有行
    return cacheFile.bufferedReader().use { reader ->
        reader.readLines()
    }
}
