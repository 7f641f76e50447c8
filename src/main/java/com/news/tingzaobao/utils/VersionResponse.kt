package com.news.tingzaobao.utils

/**
 * 版本检查响应类
 */
data class VersionResponse(
    val code: Int,
    val message: String,
    val data: VersionData
)
