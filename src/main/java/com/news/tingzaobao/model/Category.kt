package com.news.tingzaobao.model

/**
 * 栏目：名称、图标、列表页地址和新闻区块的选择器
 */
data class Category(
    val name: String,
    val iconResId: Int,
    val url: String,
    val selector: String
)
