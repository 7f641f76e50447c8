/*
 * Loads one section of news through NewsWebScraper and publishes the items, a loading flag and an
 * error flag as LiveData. The section comes from a HomeFragment type constant, which loadNews maps
 * to the CSS selector handed to the scraper. Each call starts its own coroutine in viewModelScope.
 */
package com.news.tingzaobao.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.network.NewsWebScraper

import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    /**
     * Fixed title text, set once at construction.
     */
    private val _text = MutableLiveData<String>().apply {
        value = "听早报"
    }
    val text: LiveData<String> = _text

    private val _newsList = MutableLiveData<List<NewsItem>>()
    val newsList: LiveData<List<NewsItem>> = _newsList

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<Boolean>()
    val error: LiveData<Boolean> = _error

    private val newsWebScraper = NewsWebScraper()

    /**
     * 加载新闻
     * @param newsType 新闻类型：0=普通新闻列表，1=突发新闻，2=人气排行
     */
    fun loadNews(newsType: Int = HomeFragment.NEWS_TYPE_FOCUS) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = false

            try {
                // Any unrecognised type falls back to the same selector as the focus list.
                val selector = when (newsType) {
                    HomeFragment.NEWS_TYPE_FOCUS -> "div.clearfix.ovh"  // 普通新闻列表
                    HomeFragment.NEWS_TYPE_INSTANT -> "div.pdl20.pdr20.carousel-item.breaking-news.active"  // 突发新闻
                    HomeFragment.NEWS_TYPE_HOT -> "div.carousel.carousel-news-rank-aside.slide"  // 人气排行
                    else -> "div.clearfix.ovh"
                }

                val newsItems = newsWebScraper.fetchNews(selector)
                _newsList.value = newsItems
                // An empty result counts as an error, even though the empty list is still
                // published.
                _error.value = newsItems.isEmpty()
            } catch (e: Exception) {
                e.printStackTrace()
                _error.value = true
            } finally {
                // Runs after both success and an exception, so the loading flag always returns to
                // false.
                _isLoading.value = false
            }
        }
    }
}
