/*
 * Shows a fixed list of NewsItem values as item_news rows in a RecyclerView, each with its title,
 * date and source. A tap on a row hands that item to a callback the caller supplies.
 */
package com.news.tingzaobao.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.news.tingzaobao.databinding.ItemNewsBinding
import com.news.tingzaobao.model.NewsItem

/**
 * 新闻列表适配器：显示标题、日期和来源，点击条目或收听按钮时回调
 */
class NewsAdapter(
    private val newsList: List<NewsItem>,
    private val onItemClick: (NewsItem) -> Unit
) : RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {

    class NewsViewHolder(val binding: ItemNewsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder =
        NewsViewHolder(ItemNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Both the whole row and its listen button call the same callback with the same item, so the
     * callback cannot tell the two taps apart. Each bind sets the listeners again, which replaces
     * those left on a recycled row by its previous item.
     */
    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        /**
         * position comes from RecyclerView and lies in 0 until getItemCount, so indexing newsList
         * is in range.
         */
        val newsItem = newsList[position]
        holder.binding.newsTitle.text = newsItem.title
        holder.binding.newsDate.text = newsItem.date
        holder.binding.newsSourceName.text = newsItem.source
        holder.binding.root.setOnClickListener { onItemClick(newsItem) }
        holder.binding.listenButton.setOnClickListener { onItemClick(newsItem) }
    }

    override fun getItemCount(): Int = newsList.size
}
