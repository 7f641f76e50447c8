/*
 * Holds the player screen's state in a ViewModel so it outlives activity recreation. The state
 * covers playback flags, the current article's text, title, release time and source, the news list
 * with the current index, and the playback settings. Each field pairs a private MutableLiveData
 * with a read-only LiveData view, and the setters assign value, so callers must be on the main
 * thread. hasNewData stays true after a list is supplied until resetHasNewData clears it. The
 * settings start at fixed defaults; stored preferences take effect only when pushed in through the
 * setters.
 */
package com.news.tingzaobao.ui.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.utils.SettingsManager

/**
 * 播放页ViewModel - 用于在ViewModel中保存播放状态和数据
 * 这样可以确保即使Activity被销毁和重建，数据也不会丢失
 */
class PlayerViewModel : ViewModel() {
    
    // 播放状态相关
    private val _hasStartedPlaying = MutableLiveData<Boolean>(false)
    val hasStartedPlaying: LiveData<Boolean> = _hasStartedPlaying
    
    private val _isPaused = MutableLiveData<Boolean>(false)
    val isPaused: LiveData<Boolean> = _isPaused
    
    // 当前文章数据
    private val _currentArticleContent = MutableLiveData<String>("")
    val currentArticleContent: LiveData<String> = _currentArticleContent
    
    private val _currentArticleTitle = MutableLiveData<String>("")
    val currentArticleTitle: LiveData<String> = _currentArticleTitle
    
    private val _releaseTime = MutableLiveData<String>("")
    val releaseTime: LiveData<String> = _releaseTime
    
    private val _cachedSource = MutableLiveData<String>("")
    val cachedSource: LiveData<String> = _cachedSource
    
    // 新闻列表和位置信息
    private val _newsList = MutableLiveData<ArrayList<NewsItem>>(ArrayList())
    val newsList: LiveData<ArrayList<NewsItem>> = _newsList
    
    private val _currentPosition = MutableLiveData<Int>(0)
    val currentPosition: LiveData<Int> = _currentPosition
    
    // 标记是否已经设置了列表数据，避免重复设置
    private val _hasNewData = MutableLiveData<Boolean>(false)
    /**
     * Set to true by both list setters and cleared only by resetHasNewData, so an observer can
     * tell a fresh list from one it has already handled.
     */
    val hasNewData: LiveData<Boolean> = _hasNewData
    
    // 更新方法
    fun setHasStartedPlaying(value: Boolean) {
        _hasStartedPlaying.value = value
    }
    
    fun setIsPaused(value: Boolean) {
        _isPaused.value = value
    }
    
    fun setCurrentArticleContent(content: String) {
        _currentArticleContent.value = content
    }
    
    fun setCurrentArticleTitle(title: String) {
        _currentArticleTitle.value = title
    }
    
    fun setReleaseTime(time: String) {
        _releaseTime.value = time
    }
    
    fun setCachedSource(source: String) {
        _cachedSource.value = source
    }
    
    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * through newsList; position is not checked against the list size.
     */
    fun setNewsListAndPosition(newsList: ArrayList<NewsItem>, position: Int) {
        _newsList.value = newsList
        _currentPosition.value = position
        _hasNewData.value = true
    }
    
    fun setPlaylist(newsList: List<NewsItem>, position: Int) {
        // Copies into a new ArrayList, so the caller's list can change afterwards without
        // affecting the stored playlist.
        _newsList.value = ArrayList(newsList)
        _currentPosition.value = position
        _hasNewData.value = true
    }
    
    fun setCurrentPosition(position: Int) {
        _currentPosition.value = position
    }
    
    /**
     * Must be called once the new list has been consumed, otherwise hasNewData remains true
     * indefinitely.
     */
    fun resetHasNewData() {
        _hasNewData.value = false
    }
    
    /**
     * 检查是否有已保存的播放数据
     */
    fun hasSavedPlaybackData(): Boolean {
        val newsList = _newsList.value
        val content = _currentArticleContent.value
        
        // Both parts must be non-empty: a list of three items with content "" returns false, and
        // so does the initial state, whose defaults are an empty list and an empty string.
        return !newsList.isNullOrEmpty() && !content.isNullOrEmpty()
    }
    
    // 播放设置
    private val _autoPlayNextEnabled = MutableLiveData<Boolean>(true)
    /**
     * These defaults (true, false, true) match the defaults SettingsManager returns when a key has
     * never been stored.
     */
    val autoPlayNextEnabled: LiveData<Boolean> = _autoPlayNextEnabled
    
    private val _autoScreenTimeoutEnabled = MutableLiveData<Boolean>(false)
    val autoScreenTimeoutEnabled: LiveData<Boolean> = _autoScreenTimeoutEnabled
    
    private val _screenOn = MutableLiveData<Boolean>(true)
    val screenOn: LiveData<Boolean> = _screenOn
    
    /**
     * Starts at SettingsManager's default. Persisted settings must be pushed in through
     * setSpeechRate to override it.
     */
    private val _speechRate = MutableLiveData<Float>(SettingsManager.SPEECH_RATE_STANDARD)
    val speechRate: LiveData<Float> = _speechRate
    
    /**
     * Starts at PITCH_NORMAL, 0.95, until a stored pitch is pushed in through setPitch.
     */
    private val _pitch = MutableLiveData<Float>(SettingsManager.PITCH_NORMAL)
    val pitch: LiveData<Float> = _pitch
    
    fun setAutoPlayNextEnabled(enabled: Boolean) {
        _autoPlayNextEnabled.value = enabled
    }
    
    fun setAutoScreenTimeoutEnabled(enabled: Boolean) {
        _autoScreenTimeoutEnabled.value = enabled
    }
    
    fun setScreenOn(on: Boolean) {
        _screenOn.value = on
    }
    
    /**
     * The rate is stored as given, with no range check or snapping to the SettingsManager presets.
     */
    fun setSpeechRate(rate: Float) {
        _speechRate.value = rate
    }
    
    fun setPitch(pitch: Float) {
        _pitch.value = pitch
    }
}
