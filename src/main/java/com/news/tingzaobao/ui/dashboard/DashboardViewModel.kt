/*
 * Keeps a fixed list of news categories and loads the headlines of whichever one is chosen,
 * publishing the categories, the current choice, the items, a loading flag, an error flag and an
 * error message as LiveData. initialize() chooses the first category. selectCategory records the
 * choice before the coroutine fetch through HotNewsScraper runs in viewModelScope, because each
 * fetch later compares its own category against that recorded choice.
 */
package com.news.tingzaobao.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.news.tingzaobao.R
import com.news.tingzaobao.model.Category
import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.network.HotNewsScraper

import kotlinx.coroutines.launch

class DashboardViewModel : ViewModel() {

    /**
     * Filled during construction, so initialize() already finds the five default categories.
     */
    private val _categories = MutableLiveData<List<Category>>().apply {
        value = createDefaultCategories()
    }
    val categories: LiveData<List<Category>> = _categories

    private val _selectedCategory = MutableLiveData<Category>()
    val selectedCategory: LiveData<Category> = _selectedCategory

    private val _newsList = MutableLiveData<List<NewsItem>>()
    val newsList: LiveData<List<NewsItem>> = _newsList

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<Boolean>()
    val error: LiveData<Boolean> = _error

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    private val hotNewsScraper = HotNewsScraper()

    /**
     * All five entries share one selector. Each entry pairs a label and an icon with the list page
     * to scrape.
     */
    private fun createDefaultCategories(): List<Category> {
        val selector = "div.row.reset-row-margin"
        return listOf(
            Category("观点", R.drawable.ic_focus, "https://www.zaochenbao.com/plus/list.php?tid=4", selector),
            Category("人物", R.drawable.ic_instant, "https://www.zaochenbao.com/plus/list.php?tid=2", selector),
            Category("台海", R.drawable.ic_fire, "https://www.zaochenbao.com/plus/list.php?tid=3", selector),
            Category("港澳", R.drawable.ic_focus, "https://www.zaochenbao.com/plus/list.php?tid=8", selector),
            Category("中国", R.drawable.ic_instant, "https://www.zaochenbao.com/plus/list.php?tid=1", selector)
        )
    }

    fun selectCategory(category: Category) {
        // This must be set before loading starts, since the coroutine checks its category against
        // this value to decide whether its result still applies.
        _selectedCategory.value = category
        loadCategoryNews(category)
    }

    /**
     * Each selection starts its own coroutine and earlier ones are not cancelled; a fetch that
     * ends after another category was selected leaves the list and the loading state alone.
     */
    private fun loadCategoryNews(category: Category) {
        viewModelScope.launch {
            // Clears the error flag and message at the start, so a message left by an earlier
            // category does not stay on screen while the new one loads.
            _isLoading.value = true
            _error.value = false
            _errorMessage.value = ""

            try {
                val newsItems = hotNewsScraper.fetchCategoryNews(category.url, category.selector)
                if (category != _selectedCategory.value) return@launch
                _newsList.value = newsItems
                // An empty result still replaces the list with an empty one, but it is also
                // reported as an error with a message.
                if (newsItems.isEmpty()) {
                    _error.value = true
                    _errorMessage.value = "未找到新闻数据，请检查网络连接或选择其他栏目"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (category != _selectedCategory.value) return@launch
                _error.value = true
                // Uses a fixed fallback text when the exception carries no message.
                _errorMessage.value = e.message ?: "未知错误"
            } finally {
                // Runs on success and on failure, so the selected category's loading indicator
                // always ends.
                if (category == _selectedCategory.value) _isLoading.value = false
            }
        }
    }

    fun initialize() {
        // Does nothing if the list is null or empty. With the defaults, it selects and loads the
        // first category.
        _categories.value?.firstOrNull()?.let { selectCategory(it) }
    }
}
