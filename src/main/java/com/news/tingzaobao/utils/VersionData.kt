package com.news.tingzaobao.utils

/**
 * 版本数据类
 */
data class VersionData(
    val hasUpdate: Boolean,
    val latestVersion: String,
    val currentVersion: String,
    val updateDescription: String,
    val forceUpdate: Boolean,
    val downloadUrl: String
)
