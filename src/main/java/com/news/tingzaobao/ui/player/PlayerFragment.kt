/*
 * Plays a list of news articles aloud, one at a time, through a shared TtsManager, and shows the
 * current article with the next three in the list. The list and position come from the fragment
 * arguments or from an activity-scoped PlayerViewModel. loadArticleContent reads a cached text
 * file or scrapes the article, fills the article fields, shows them and calls startSpeaking when
 * shouldAutoPlay is set and TTS is ready. Both the TTS completion callback and the AUTO_PLAY_NEXT
 * broadcast advance the position and reload; isProcessingAutoPlay guards them, and a finished or
 * failed load clears it. Screen handling combines a keep-screen-on window flag with dimmed
 * brightness and, only on Huawei/Honor devices, a dim wake lock. onDestroyView saves the article
 * state to the ViewModel, and onViewCreated restores it.
 */
package com.news.tingzaobao.ui.player

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.news.tingzaobao.R
import com.news.tingzaobao.databinding.FragmentPlayerBinding
import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.network.HotNewsScraper
import com.news.tingzaobao.utils.SettingsManager

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerFragment : Fragment() {

    private var _binding: FragmentPlayerBinding? = null
    /**
     * Throws when _binding is null, which is before onCreateView and after onDestroyView.
     * Callbacks that can run outside that window test _binding before they touch any view.
     */
    internal val binding get() = _binding!!

    // ViewModel
    internal lateinit var playerViewModel: PlayerViewModel

    // 共享的TTS管理器
    internal lateinit var ttsManager: TtsManager
    /**
     * Holds one text file per article, named from the URL hash and written by loadArticleContent.
     * onViewCreated creates the directory.
     */
    private lateinit var audioCacheDir: File

    internal lateinit var settingsManager: SettingsManager

    // 状态变量
    private var currentPosition = 0
    /**
     * isPlaying is set only by updatePlayingStatus and by onResume from the TTS manager. isPaused
     * is separate, so both are false when an article is loaded but not started or has been
     * stopped.
     */
    private var isPlaying = false
    private var isPaused = false
    /**
     * Set from the manager at view creation and by the initialization listener. startSpeaking and
     * resumeSpeaking only show a "preparing" status while it is false.
     */
    var isTtsReady = false
    private var isContentExpanded = false
    /**
     * The back button sets it and onResume clears it. onStop reads it to tell in-app navigation
     * from the app going to the background.
     */
    private var isNavigatingInApp = false // 追踪是否在应用内的导航状态
    private var autoPlayReceiver: BroadcastReceiver? = null // 广播接收器
    private var screenWakeLock: PowerManager.WakeLock? = null // 屏幕唤醒锁
    /**
     * Set when a completion callback or broadcast moves to the next article. loadArticleContent
     * clears it when that load succeeds or fails. While it is set, further completion events and
     * broadcasts are ignored, so one finished article advances the position by one only.
     */
    var isProcessingAutoPlay = false // 是否正在处理自动播放，防止重复处理

    // 网络和播放控制
    private val hotNewsScraper = HotNewsScraper()

    // 播放控制状态
    var shouldAutoPlay = false // 控制是否应该自动播放
    /**
     * Incremented per scheduled retry and reset to 0 by a successful load; it is used only in log
     * lines.
     */
    var retryCount = 0 // 记录重试次数
    /**
     * The pending delayed retry. Cancelled by a new retry, by reloadContent, by loadArticleContent
     * and in onDestroy.
     */
    private var retryJob: Job? = null // 用于管理重试任务

    // 状态变量
    private var newsList: ArrayList<NewsItem> = arrayListOf()
    /**
     * The coroutine of the load in progress; starting another load cancels it first.
     */
    private var loadingJob: Job? = null

    // 数据
    var currentArticleContent: String = ""
    /**
     * Filled by loadArticleContent from the cache header or the scrape result, and saved to the
     * ViewModel in onDestroyView. cachedSource is assigned only when the article is read from a
     * cache file.
     */
    var currentArticleTitle: String = ""
    var releaseTime: String = ""
    var cachedSource: String = ""

    /**
     * Drives the look of the screen toggle button. The toggle itself, startSpeaking,
     * resumeSpeaking, pauseSpeaking, stopSpeaking and onResume all rewrite it.
     */
    private var isScreenOn: Boolean = true // 默认屏幕是开启状态
    /**
     * Set once per view by checkDeviceManufacturer; it gates acquireScreenWakeLock and
     * wakeUpScreenIfNeeded.
     */
    private var isHuaweiDevice: Boolean = false

    companion object {
        private const val TAG = "PlayerFragment"

        /**
         * Stores the list and start index under the keys "newsList" and "position", which
         * onViewCreated reads back. For example, newInstance(list of 5, 2) opens on the third
         * article.
         */
        fun newInstance(newsList: ArrayList<NewsItem>, position: Int): PlayerFragment {
            val fragment = PlayerFragment()
            val args = Bundle().apply {
                putParcelableArrayList("newsList", newsList)
                putInt("position", position)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The ViewModel is obtained from the activity, so it outlives this fragment's view and keeps
     * the list and article across view recreation. The ViewModel and settingsManager are set here
     * because onViewCreated uses both at once.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 使用Activity级别的ViewModel
        playerViewModel = ViewModelProvider(requireActivity())[PlayerViewModel::class.java]

        // 初始化设置管理器
        settingsManager = SettingsManager.getInstance(requireContext())

        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)

        Log.d(TAG, "onCreateView - 创建Fragment")

        return binding.root
    }

    /**
     * Order matters here. The TTS manager and stored settings are set up before the listeners that
     * use them, and the list and position are settled from the arguments or the ViewModel before
     * setupUI reads them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d(TAG, "onViewCreated - Fragment视图已创建")

        // 初始化TTS管理器
        ttsManager = TtsManager.getInstance(requireContext())

        // 初始化上下文引用
        ttsManager.updateActiveContext(requireContext())

        // 加载设置
        loadSettingsFromPreferences()

        // 初始化屏幕状态
        isScreenOn = playerViewModel.screenOn.value ?: true
        // The button state comes from the ViewModel's screenOn value, which
        // loadSettingsFromPreferences has just set from stored settings.
        updateScreenToggleButton() // 更新屏幕开关按钮

        checkDeviceManufacturer()

        // 初始化屏幕唤醒锁
        initScreenWakeLock()

        // TTS初始化检查
        isTtsReady = ttsManager.isTtsReady()
        Log.d(TAG, "onViewCreated - TTS状态: isTtsReady=$isTtsReady")

        // 设置屏幕开关按钮监听器
        binding.screenToggleButton.setOnClickListener {
            // Each tap flips the state. toggleScreenState then sets or clears the keep-screen-on
            // flag and the dim brightness, whatever the stored screen setting is.
            isScreenOn = !isScreenOn

            // 更新UI
            updateScreenToggleButton()

            toggleScreenState(isScreenOn)

            // 显示提示
            val message = if (isScreenOn) {
                "已自动降低亮度..."
            } else {
                "已关闭自动调节亮度..."
            }
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }

        // 设置自动连播状态
        ttsManager.setAutoPlayEnabled(settingsManager.autoPlayNextEnabled)
        // setupTtsListeners, called next, sets auto-play in the manager to true, and applySettings
        // in onResume sets it again from the stored value.
        Log.d(TAG, "onViewCreated: TTS auto-play enabled: ${ttsManager.isAutoPlayEnabled()}")

        // 设置TTS监听器
        setupTtsListeners()

        // 初始化缓存目录
        audioCacheDir = File(requireContext().cacheDir, "audio_cache")
        // mkdirs creates any missing parent directories. Its boolean result is ignored, so a
        // failure only shows later as failed cache reads or writes.
        if (!audioCacheDir.exists()) {
            audioCacheDir.mkdirs()
        }

        // 设置重新加载按钮点击事件
        binding.reloadButton.setOnClickListener {
            // While a load runs, taps on reload are dropped, so one request is in flight at a
            // time.
            if (!isLoadingContent) {
                reloadContent()
            }
        }

        // The list is read twice, once to test that it is non-empty and once to use it; the
        // Tiramisu branch uses the typed getter.
        // A recreated screen (rotation, a restored back stack) keeps the ViewModel's article; its
        // arguments count again only when the ViewModel has no list.
        val hasNewData = arguments?.let { safeArgs ->
            if ((savedInstanceState == null || playerViewModel.newsList.value.isNullOrEmpty()) &&
                safeArgs.containsKey("newsList") &&
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    safeArgs.getParcelableArrayList<NewsItem>("newsList", NewsItem::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    safeArgs.getParcelableArrayList<NewsItem>("newsList")
                })?.isNotEmpty() == true) {

                // The same list is read a second time. A null here becomes an empty list, although
                // the condition above has already ruled out null.
                val newsList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    safeArgs.getParcelableArrayList<NewsItem>("newsList", NewsItem::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    safeArgs.getParcelableArrayList<NewsItem>("newsList")
                } ?: arrayListOf()

                // A missing "position" key gives 0. The index is not range-checked here; the check
                // before the load below skips loading when it lies beyond the list.
                val position = safeArgs.getInt("position", 0)
                // New arguments overwrite the ViewModel.
                playerViewModel.setNewsListAndPosition(newsList, position)
                // The local copies mirror the ViewModel. setupUI and loadArticleContent read only
                // these fields.
                this.newsList = newsList
                currentPosition = position
                true
            } else false
        } ?: false

        Log.d(TAG, "onViewCreated: 是否加载了新数据: $hasNewData")

        // 如果没有新数据，从ViewModel恢复状态
        if (!hasNewData) {
            // Restore path. The previous article's text, title, time, source and pause state are
            // copied back, and shouldAutoPlay is cleared so a recreated view never starts speaking
            // by itself.
            val savedNewsList = playerViewModel.newsList.value
            if (!savedNewsList.isNullOrEmpty()) {
                newsList = savedNewsList
                currentPosition = playerViewModel.currentPosition.value ?: 0
                currentArticleContent = playerViewModel.currentArticleContent.value ?: ""
                currentArticleTitle = playerViewModel.currentArticleTitle.value ?: ""
                releaseTime = playerViewModel.releaseTime.value ?: ""
                cachedSource = playerViewModel.cachedSource.value ?: ""
                isPaused = playerViewModel.isPaused.value ?: false
                shouldAutoPlay = false
            }
        }

        // 设置UI
        setupUI()
        setupListeners()

        // 只有在有有效数据的情况下才加载内容
        if (newsList.isNotEmpty() && currentPosition < newsList.size) {
            // A restored article that already has text is shown without a network or cache read.
            // Otherwise the article is loaded, and it auto-plays only when it came from fresh
            // arguments (shouldAutoPlay = hasNewData).
            if (!hasNewData && currentArticleContent.isNotEmpty()) {
                // 如果是从缓存恢复的内容，直接显示
                updateContentPreview(currentArticleContent, currentArticleTitle, releaseTime)
                binding.currentNewsStatus.text = if (isPaused) {
                    getString(R.string.re_pause)
                } else {
                    getString(R.string.ready_to_play)
                }
                // The spinner is hidden here because no load runs on this path to hide it.
                binding.playProgress.visibility = View.GONE
            } else {
                // 加载新数据
                shouldAutoPlay = hasNewData
                loadArticleContent()
            }
        }
    }

    /* 用于判断是否为华为/荣耀设备*/
    private fun checkDeviceManufacturer() {
        // The lowercase manufacturer string is matched by substring. For example, "HUAWEI" becomes
        // "huawei" and matches. Any of the three names sets the flag.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        isHuaweiDevice = (manufacturer.contains("huawei") || manufacturer.contains("honor") ||
                manufacturer.contains("harmonyos"))

        Log.d(TAG, "设备制造商: $manufacturer, 是否为华为/荣耀设备: $isHuaweiDevice")
    }

    /*用于让屏幕常亮*/
    private fun initScreenWakeLock() {
        // Creates the lock without acquiring it. If creation throws, screenWakeLock stays null and
        // every later ?. call on it does nothing.
        try {
            val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            screenWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "TingZaoBao:PlayerScreenWakeLock"
            )
            // 不使用引用计数，一次释放即可解除唤醒锁
            screenWakeLock?.setReferenceCounted(false)
            Log.d(TAG, "屏幕唤醒锁初始化成功")
        } catch (e: Exception) {
            Log.e(TAG, "无法创建屏幕唤醒锁: ${e.message}")
        }
    }

    /*用于点亮屏幕的用法*/
    private fun acquireScreenWakeLock() {
        // Only Huawei/Honor devices take the wake lock. Other devices rely on the window
        // keep-screen-on flag alone.
        if (!isHuaweiDevice) return

        // 只有在设置中开启了自动控制屏幕时，才保持屏幕唤醒
        val screenOn = playerViewModel.screenOn.value == true

        if (screenOn) {
            try {
                // isHeld == false is false when the lock is null, so a missing lock is skipped.
                // The timeout is 10 × 60 × 1000 = 600000 ms, after which the system releases the
                // lock even if nothing calls release.
                if (screenWakeLock?.isHeld == false) {
                    // 超时时间设置为10分钟，防止永久锁定
                    screenWakeLock?.acquire(10 * 60 * 1000L)
                    Log.d(TAG, "已获取屏幕唤醒锁，保持屏幕点亮")
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取屏幕唤醒锁失败: ${e.message}")
            }
        }
    }

    /*用于释放屏幕常亮的*/
    private fun releaseScreenWakeLock() {
        try {
            // Because the lock is not reference-counted, one release frees it no matter how many
            // acquire calls preceded it.
            if (screenWakeLock?.isHeld == true) {
                screenWakeLock?.release()
                Log.d(TAG, "已释放屏幕唤醒锁")
            }
        } catch (e: Exception) {
            Log.e(TAG, "释放屏幕唤醒锁失败: ${e.message}")
        }
    }

    /**
     * Registers the four callbacks on the shared manager. Each callback's UI work runs through
     * activity.runOnUiThread and is skipped when the fragment has no activity.
     */
    private fun setupTtsListeners() {
        // 1. TTS 初始化完成监听
        ttsManager.setOnTtsInitializedListener { success ->
            isTtsReady = success
            if (success) {
                // Auto-play at initialization happens only when the article text is already
                // loaded. When it is not, loadArticleContent calls startSpeaking itself after
                // loading, because isTtsReady is then true.
                if (shouldAutoPlay && currentArticleContent.isNotEmpty()) {
                    Log.d(TAG, "TTS初始化完成，开始自动播放，当前位置: $currentPosition")
                    registerAutoPlayReceiver()
                    startSpeaking()
                } else {
                    activity?.runOnUiThread {
                        binding.currentNewsStatus.text = getString(R.string.ready_to_play)
                        Log.d(TAG, "TTS初始化完成，等待用户播放，shouldAutoPlay=$shouldAutoPlay")
                    }
                }
            } else {
                activity?.runOnUiThread {
                    binding.currentNewsStatus.text = getString(R.string.tts_not_available)
                    Toast.makeText(requireContext(), R.string.tts_init_failed, Toast.LENGTH_SHORT).show()
                    Log.e(TAG, "TTS初始化失败")
                }
            }
        }

        // 2. 播放开始监听（更新状态显示）
        ttsManager.setOnPlayStartListener {
            activity?.runOnUiThread {
                // Speech goes on after the user leaves the player; its callbacks then find no view.
                if (_binding == null) return@runOnUiThread
                updatePlayingStatus(true)
                // Marks playback as started in the ViewModel so the play button can resume after a
                // pause instead of restarting.
                playerViewModel.setHasStartedPlaying(true)
                isPaused = false
                keepScreenOn(true)

                // 从TTS管理器获取段落进度信息
                val progressInfo = ttsManager.getPlaybackProgressInfo()

                // 检查是否有有效的进度信息
                if (progressInfo != null) {
                    // The pair is (current segment, total segments). For example, (2, 3) shows
                    // tts_chunk_playing formatted with 2 and 3, while (1, 1) shows the plain
                    // now_playing text.
                    val (currentSegment, totalSegments) = progressInfo

                    // 只有当总段数大于1时才显示分段进度
                    if (totalSegments > 1) {
                        binding.currentNewsStatus.text = getString(
                            R.string.tts_chunk_playing,
                            currentSegment,
                            totalSegments
                        )
                    } else {
                        // 单段播放，显示正常状态
                        binding.currentNewsStatus.text = getString(R.string.now_playing)
                    }
                } else {
                    // 无进度信息，显示默认状态
                    binding.currentNewsStatus.text = getString(R.string.now_playing)
                }
            }
        }

        // 3. 播放完成监听（处理自动播放）
        ttsManager.setOnPlayCompletedListener {
            // Called when the manager finishes an article. It either moves to the next article
            // with auto-play or, at the end of the list or with auto-play off, drops the screen
            // flag and wake lock.
            try {
                activity?.runOnUiThread {
                    if (_binding == null) return@runOnUiThread
                    // 更新播放状态UI
                    updatePlayingStatus(false)
                    isPaused = false

                    // 首先检查是否已经有新闻正在处理，如果是则直接返回，避免重复处理
                    if (isProcessingAutoPlay) {
                        Log.d(TAG, "onPlayCompletedListener: 已有自动播放处理进行中，跳过")
                        return@runOnUiThread
                    }

                    // 获取自动播放设置
                    val autoPlayEnabled = playerViewModel.autoPlayNextEnabled.value ?: true

                    // 如果启用了自动播放并且不是最后一条新闻
                    if (autoPlayEnabled && currentPosition < newsList.size - 1) {
                        // 设置处理标志，防止重复处理
                        isProcessingAutoPlay = true

                        // 尝试唤醒设备屏幕
                        wakeUpScreenIfNeeded()

                        // 准备播放下一条新闻
                        currentPosition += 1
                        // Position moves forward only while a later item exists. With 5 articles,
                        // position 3 becomes 4 and loads with auto-play; at position 4, 4 < 4 is
                        // false and playback stops. A null ViewModel value counts as enabled here.
                        shouldAutoPlay = true

                        // 保存新位置到ViewModel
                        playerViewModel.setCurrentPosition(currentPosition)
                        Log.d(TAG, "Auto-playing next article at position: $currentPosition")

                        // 更新UI并加载内容
                        setupUI()
                        // setupUI redraws the titles and upcoming list for the new position, and
                        // loadArticleContent fetches it and starts speaking because shouldAutoPlay
                        // is true.
                        loadArticleContent()

                        // 重新注册广播接收器
                        registerAutoPlayReceiver()
                    } else {
                        // 已到达播放列表末尾或禁用自动播放
                        keepScreenOn(false)
                        releaseScreenWakeLock()

                        // Clearing shouldAutoPlay lets onPause and onStop release the wake lock.
                        shouldAutoPlay = false
                        Log.d(TAG, "Reached the end of playlist or auto-play disabled, stopping auto-play")
                    }
                }
            } catch (e: Exception) {
                // This recovery path only moves the position and updates the ViewModel. It neither
                // loads nor speaks the next article.
                Log.e(TAG, "Error in play completed callback: ${e.message}")

                // 错误处理：尝试继续下一条
                val autoPlayEnabled = playerViewModel.autoPlayNextEnabled.value ?: true
                if (autoPlayEnabled && currentPosition < newsList.size - 1) {
                    currentPosition += 1
                    playerViewModel.setCurrentPosition(currentPosition)
                    shouldAutoPlay = true
                    Log.d(TAG, "Updated position to $currentPosition after error")
                }

                // 重要：即使出错，也要重置处理标志，解锁后续操作
                isProcessingAutoPlay = false
            }
        }

        // 4. TTS 自动播放状态同步
        ttsManager.setAutoPlayEnabled(true)

        // 5. 播放错误监听
        ttsManager.setOnPlayErrorListener { errorMessage ->
            activity?.runOnUiThread {
                if (_binding == null) return@runOnUiThread
                updatePlayingStatus(false)
                binding.currentNewsStatus.text = getString(R.string.play_error)
                // The error text replaces both the preview and full text views and is tinted
                // magenta_accent. clearErrorState, called before the next display or start,
                // restores black.
                val errorInfo = "播放出错: ${errorMessage ?: "未知错误"}\n\n" +
                        "内容长度: ${currentArticleContent.length}字符\n" +
                        "请尝试重新播放，或者刷新内容。如果问题持续，请尝试选择其他新闻。"

                binding.newsContentPreview.text = errorInfo
                binding.newsContentFull.text = errorInfo
                binding.newsContentPreview.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.magenta_accent)
                )
                binding.newsContentFull.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.magenta_accent)
                )

                Log.e(TAG, "TTS播放错误: $errorMessage")

                Toast.makeText(
                    requireContext(),
                    "播放出错: ${errorMessage ?: "未知错误"}",
                    Toast.LENGTH_LONG
                ).show()

                // Auto-play is cleared so a later load does not start speaking by itself. The
                // reload button is shown, and reloadContent sets auto-play again.
                shouldAutoPlay = false
                binding.reloadButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Redraws the screen for currentPosition and rebinds the three upcoming-item click handlers,
     * so each call refreshes the offsets they jump by. It ends with the status set to loading and
     * the play state reset. loadArticleContent usually follows it.
     */
    private fun setupUI() {
        updateCurrentNewsUI()

        // Each upcoming slot is shown only when its index exists. With 5 articles at position 2,
        // slot 1 shows index 3 (2 < 4), slot 2 shows index 4 (2 < 3), and slot 3 is hidden (2 < 2
        // is false). At the last position the whole card is hidden.
        if (currentPosition < newsList.size - 1) {
            val nextItem = newsList[currentPosition + 1]
            binding.nextNewsTitleText1.text = nextItem.title
            binding.nextNewsSourceText1.text = nextItem.source
            // A tap stops current speech, jumps forward by the slot's offset and loads that
            // article with auto-play.
            binding.nextNewsItem1.setOnClickListener {
                stopSpeaking()
                currentPosition++
                shouldAutoPlay = true
                setupUI()
                loadArticleContent()
            }

            if (currentPosition < newsList.size - 2) {
                val nextNextItem = newsList[currentPosition + 2]
                binding.nextNewsTitleText2.text = nextNextItem.title
                binding.nextNewsSourceText2.text = nextNextItem.source
                binding.nextNewsItem2.visibility = View.VISIBLE
                binding.nextNewsItem2.setOnClickListener {
                    stopSpeaking()
                    currentPosition += 2
                    shouldAutoPlay = true
                    setupUI()
                    loadArticleContent()
                }
            } else {
                binding.nextNewsItem2.visibility = View.GONE
            }

            if (currentPosition < newsList.size - 3) {
                val thirdNextItem = newsList[currentPosition + 3]
                binding.nextNewsTitleText3.text = thirdNextItem.title
                binding.nextNewsSourceText3.text = thirdNextItem.source
                binding.nextNewsItem3.visibility = View.VISIBLE
                binding.nextNewsItem3.setOnClickListener {
                    stopSpeaking()
                    currentPosition += 3
                    shouldAutoPlay = true
                    setupUI()
                    loadArticleContent()
                }
            } else {
                binding.nextNewsItem3.visibility = View.GONE
            }

            binding.nextNewsCard.visibility = View.VISIBLE
        } else {
            binding.nextNewsCard.visibility = View.GONE
        }

        setupContentUI()
        // This loading text is replaced by article_ready when updateContentPreview runs after the
        // load.
        binding.currentNewsStatus.text = getString(R.string.loading)

        // 确保播放状态正确恢复
        resetPlaybackState()
    }

    /**
     * Sets the ViewModel's started flag and clears only the local isPaused, then redraws the play
     * button. The ViewModel's paused flag is left unchanged.
     */
    private fun resetPlaybackState() {
        // 确保播放状态被正确重置
        playerViewModel.setHasStartedPlaying(true)
        isPaused = false
        updatePlayPauseButton()
    }

    /**
     * Empties both text views and collapses the article before the new one loads. The expand
     * button swaps which text view is visible, and updateContentPreview later keeps that choice
     * through isContentExpanded.
     */
    private fun setupContentUI() {
        binding.newsContentPreview.text = ""
        binding.newsContentFull.text = ""
        binding.newsContentFull.visibility = View.GONE
        binding.newsContentPreview.visibility = View.VISIBLE
        binding.expandCollapseButton.setImageResource(R.drawable.ic_arrow_down)
        isContentExpanded = false

        // Without a valid position the URL line is blank instead of throwing on the index.
        if (newsList.isNotEmpty() && currentPosition < newsList.size) {
            binding.newsSourceUrl.text = newsList[currentPosition].url
        } else {
            binding.newsSourceUrl.text = ""
        }

        binding.expandCollapseButton.setOnClickListener {
            if (binding.newsContentFull.visibility == View.VISIBLE) {
                binding.newsContentFull.visibility = View.GONE
                binding.newsContentPreview.visibility = View.VISIBLE
                binding.expandCollapseButton.setImageResource(R.drawable.ic_arrow_down)
                isContentExpanded = false
            } else {
                binding.newsContentFull.visibility = View.VISIBLE
                binding.newsContentPreview.visibility = View.GONE
                binding.expandCollapseButton.setImageResource(R.drawable.ic_arrow_up)
                isContentExpanded = true
            }
        }
    }

    private fun updateCurrentNewsUI() {
        if (newsList.isNotEmpty() && currentPosition < newsList.size) {
            val currentNews = newsList[currentPosition]
            binding.currentNewsTitle.text = currentNews.title
            binding.currentNewsSource.text = currentNews.source
        } else {
            binding.currentNewsTitle.text = "暂无新闻"
            binding.currentNewsSource.text = "未知来源"
        }
    }

    private fun setupListeners() {
        binding.backButton.setOnClickListener {
            isNavigatingInApp = true
            findNavController().navigateUp()
        }

        // While playing, a tap pauses. Otherwise it resumes only when the ViewModel records both a
        // started and a paused article; in every other case speech starts from the beginning of
        // the article.
        binding.playPauseButton.setOnClickListener {
            if (isPlaying) {
                pauseSpeaking()
            } else {
                val hasStartedPlaying = playerViewModel.hasStartedPlaying.value ?: false
                val isPausedFromViewModel = playerViewModel.isPaused.value ?: false

                if (hasStartedPlaying && isPausedFromViewModel) {
                    resumeSpeaking()
                } else {
                    startSpeaking()
                }
            }
        }

        // Previous and next do nothing at the first and last positions, so the index stays within
        // the list.
        binding.prevButton.setOnClickListener {
            if (currentPosition > 0) {
                stopSpeaking()
                currentPosition--
                shouldAutoPlay = true
                setupUI()
                loadArticleContent()
            }
        }

        binding.nextButton.setOnClickListener {
            if (currentPosition < newsList.size - 1) {
                stopSpeaking()
                currentPosition++
                shouldAutoPlay = true
                setupUI()
                loadArticleContent()
            }
        }

        binding.settingsButton.setOnClickListener {
            showSettingsDialog()
        }

        binding.playlistButton.setOnClickListener {
            showPlaylistDialog()
        }
    }

    /**
     * Shows the player settings. Speech rate and pitch take effect as soon as an item is picked;
     * Save stores the two switches and then persists everything through applySettings. Cancel only
     * closes the dialog and does not undo a rate or pitch already picked.
     */
    private fun showSettingsDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_player_settings, null)

        val autoPlayNextSwitch = dialogView.findViewById<Switch>(R.id.auto_play_next_switch)
        val screenControlSwitch = dialogView.findViewById<Switch>(R.id.screen_control_switch)
        val speechRateSpinner = dialogView.findViewById<Spinner>(R.id.speech_rate_spinner)
        val pitchSpinner = dialogView.findViewById<Spinner>(R.id.pitch_spinner)

        autoPlayNextSwitch.isChecked = playerViewModel.autoPlayNextEnabled.value ?: true
        screenControlSwitch.isChecked = playerViewModel.screenOn.value ?: true

        val speechRateAdapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.speech_rate_options,
            android.R.layout.simple_spinner_item
        )
        speechRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        speechRateSpinner.adapter = speechRateAdapter

        val currentSpeechRate = playerViewModel.speechRate.value ?: settingsManager.speechRate
        val speechRateValues = resources.getStringArray(R.array.speech_rate_values)
        // Each options array is matched by index with a values array of numeric strings. The
        // current value is found by exact float equality; for example, "1.0".toFloat() equals
        // 1.0f. When nothing matches, rate falls back to index 0 and pitch to index 2.
        val speechRateIndex = speechRateValues.indexOfFirst {
            it.toFloat() == currentSpeechRate
        }
        speechRateSpinner.setSelection(if (speechRateIndex != -1) speechRateIndex else 0)

        val pitchAdapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.pitch_options,
            android.R.layout.simple_spinner_item
        )
        pitchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        pitchSpinner.adapter = pitchAdapter

        val currentPitch = playerViewModel.pitch.value ?: settingsManager.pitch
        val pitchValues = resources.getStringArray(R.array.pitch_values)
        val pitchIndex = pitchValues.indexOfFirst {
            it.toFloat() == currentPitch
        }
        pitchSpinner.setSelection(if (pitchIndex != -1) pitchIndex else 2)

        // Android calls onItemSelected once when the listener is first attached; that report
        // repeats the value in use, so only a changed value restarts speech.
        speechRateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newSpeechRate = speechRateValues[position].toFloat()
                // A null ViewModel value never equals the new value, so in that case the first
                // report is applied.
                if (newSpeechRate == playerViewModel.speechRate.value) return
                playerViewModel.setSpeechRate(newSpeechRate)

                ttsManager.setSpeechRate(newSpeechRate)

                // Active speech is restarted 300 ms later through the preview view's message
                // queue, so it continues at the new rate but from the start of the article.
                if (isPlaying || isPaused) {
                    stopSpeaking()
                    binding.newsContentPreview.postDelayed({ startSpeaking() }, 300)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        pitchSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newPitch = pitchValues[position].toFloat()
                if (newPitch == playerViewModel.pitch.value) return
                playerViewModel.setPitch(newPitch)

                ttsManager.setPitch(newPitch)

                if (isPlaying || isPaused) {
                    stopSpeaking()
                    binding.newsContentPreview.postDelayed({ startSpeaking() }, 300)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val alertDialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView)
            .setPositiveButton(R.string.save) { _, _ ->
                playerViewModel.setAutoPlayNextEnabled(autoPlayNextSwitch.isChecked)
                playerViewModel.setScreenOn(screenControlSwitch.isChecked)
                // Automatic screen timeout is stored as the opposite of the screen-control switch.
                playerViewModel.setAutoScreenTimeoutEnabled(!screenControlSwitch.isChecked)

                applySettings()

                Toast.makeText(requireContext(), R.string.settings_saved, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()

        alertDialog.show()
    }

    /**
     * Copies the ViewModel's settings into SettingsManager for storage and into the TTS manager.
     * Null ViewModel values fall back to enabled for the switches and to the stored value for rate
     * and pitch.
     */
    private fun applySettings() {
        val autoPlayNext = playerViewModel.autoPlayNextEnabled.value ?: true
        val screenControl = playerViewModel.screenOn.value ?: true
        val speechRate = playerViewModel.speechRate.value ?: settingsManager.speechRate
        val pitch = playerViewModel.pitch.value ?: settingsManager.pitch

        settingsManager.autoPlayNextEnabled = autoPlayNext
        settingsManager.autoScreenTimeoutEnabled = !screenControl
        settingsManager.screenOn = screenControl
        settingsManager.speechRate = speechRate
        settingsManager.pitch = pitch

        // The first two branches both keep the screen on, so the outcome depends only on
        // screenControl and not on isPlaying.
        if (isPlaying && screenControl) {
            keepScreenOn(true)
        } else if (!isPlaying && screenControl) {
            keepScreenOn(true)
        } else {
            keepScreenOn(false)
        }

        ttsManager.setAutoPlayEnabled(autoPlayNext)
        ttsManager.setSpeechRate(speechRate)
        ttsManager.setPitch(pitch)

        Log.d(TAG, "Settings applied: autoPlayNext=$autoPlayNext, " +
                "screenControl=$screenControl, speechRate=$speechRate, pitch=$pitch")
    }

    var isLoadingContent = false  // 防止重复加载
    /**
     * The position of the load in progress; -1 means none has started yet.
     */
    private var loadingPosition = -1

    private fun loadArticleContent() {
        // A second load of the same article while it runs is dropped; a load for another position
        // replaces the running one, whose job is cancelled below.
        if (isLoadingContent && loadingPosition == currentPosition) return

        // An empty list or out-of-range position shows no_news and returns before the loading
        // flags are set.
        if (newsList.isEmpty() || currentPosition >= newsList.size) {
            binding.currentNewsStatus.text = getString(R.string.no_news)
            return
        }

        isLoadingContent = true
        loadingPosition = currentPosition
        // Pending retries are dropped because this load supersedes them.
        retryJob?.cancel()  // 取消之前的重试任务

        val currentNews = newsList[currentPosition]
        val url = currentNews.url

        binding.currentNewsSource.text = currentNews.source
        binding.playProgress.visibility = View.VISIBLE
        binding.currentNewsStatus.text = getString(R.string.loading)
        binding.reloadButton.visibility = View.GONE

        loadingJob?.cancel()
        loadingJob = lifecycleScope.launch {
            try {
                // The file name is the URL's hashCode in decimal plus ".txt", so the same URL
                // always maps to the same file. A negative hash gives a name starting with "-".
                val cacheFile = File(audioCacheDir, "${url.hashCode()}.txt")

                if (cacheFile.exists()) {
                    val lines = withContext(Dispatchers.IO) { cacheFile.readLines() }

                    if (lines.isNotEmpty()) {
                        // 首行格式: 标题###来源###发布时间，其余为正文
                        val headerParts = lines[0].split("###")
                        currentArticleTitle = if (headerParts.size > 0) headerParts[0] else ""
                        cachedSource = if (headerParts.size > 1) headerParts[1] else ""
                        releaseTime = if (headerParts.size > 2) headerParts[2] else ""
                        currentArticleContent = if (lines.size > 1) lines.subList(1, lines.size).joinToString("\n") else ""
                    } else {
                        // An empty cache file produces placeholder error text instead of a load
                        // failure, so no retry is scheduled for it.
                        currentArticleContent = "缓存错误..."
                        currentArticleTitle = "缓存错误.."
                        cachedSource = ""
                        releaseTime = ""
                    }

                } else {
                    val result = hotNewsScraper.fetchArticleContent(url)

                    // The scraper returns (content, title, release time). The "发布：" prefix is
                    // stripped from the time before it is shown or cached.
                    currentArticleContent = result.first
                    currentArticleTitle = result.second
                    releaseTime = result.third
                    releaseTime = releaseTime.replace("发布：", "")

                    // Only non-empty content is cached, so an empty scrape is fetched again next
                    // time instead of being served from the file.
                    if (currentArticleContent.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            cacheFile.writeText(
                                "${result.second}###${currentNews.source}###$releaseTime\n${result.first}"
                            )
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    // The flags are reset even when the view is gone, so a later load with a new
                    // view is not blocked.
                    isLoadingContent = false
                    retryCount = 0
                    isProcessingAutoPlay = false
                    // The load runs in the fragment's scope and can outlive its view; the loaded
                    // article stays in the fields.
                    if (_binding == null) return@withContext
                    binding.playProgress.visibility = View.GONE
                    updateContentPreview(currentArticleContent, currentArticleTitle, releaseTime)
                    // Speech starts only when the load was meant to auto-play. If TTS is not ready
                    // yet, the initialization listener starts it later instead.
                    if (shouldAutoPlay && isTtsReady) {
                        startSpeaking()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    isLoadingContent = false
                    isProcessingAutoPlay = false
                    if (_binding == null) return@withContext
                    binding.playProgress.visibility = View.GONE
                    binding.reloadButton.visibility = View.VISIBLE
                    // A failed load schedules another attempt in 3 seconds, and each failure
                    // schedules the next, so retries repeat until one succeeds or the view is
                    // gone.
                    setupRetryTimer()
                }
            }
        }
    }

    // 设置自动重试
    fun setupRetryTimer() {
        // 取消之前的重试任务
        retryJob?.cancel()

        // 增加重试计数
        retryCount++
        Log.d(TAG, "安排第 $retryCount 次自动重试")

        // 在3秒后执行重试
        retryJob = lifecycleScope.launch {
            // The pending retry waits 3000 ms and then reloads, but only while the fragment is
            // attached, not being removed and still has a view. Exceptions in the delayed work are
            // logged and end this chain of retries.
            try {
                delay(3000)

                // 检查Fragment是否仍然存在并且没有被销毁
                if (isAdded && !isRemoving && _binding != null) {
                    Log.d(TAG, "执行第 $retryCount 次自动重试")
                    reloadContent()
                }
            } catch (e: Exception) {
                Log.e(TAG, "自动重试出错", e)
            }
        }
    }

    /**
     * Manual and automatic reloads share this path. It returns while a load runs and otherwise
     * sets shouldAutoPlay, so a successful reload starts speaking.
     */
    private fun reloadContent() {
        // 防止重复加载
        if (isLoadingContent) return

        binding.currentNewsStatus.text = getString(R.string.reloading)
        binding.reloadButton.visibility = View.GONE
        binding.playProgress.visibility = View.VISIBLE

        // 取消可能存在的自动重试任务
        retryJob?.cancel()

        // 重置播放相关状态，但保持内容和标题
        shouldAutoPlay = true
        isProcessingAutoPlay = false

        // 直接调用加载文章内容（已包含防重复加载逻辑）
        loadArticleContent()

        // 注意：不清除内容显示，保持原有内容
        // 注意：loadArticleContent() 已经有 isLoadingContent 检查
    }


    /**
     * Undoes the magenta error styling from the error listener and hides the reload button.
     */
    private fun clearErrorState() {
        binding.newsContentPreview.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.black)
        )
        binding.newsContentFull.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.black)
        )
        binding.reloadButton.visibility = View.GONE
    }

    /**
     * Shows the article while keeping the expand or collapse state the user chose, and sets the
     * status to article_ready.
     */
    fun updateContentPreview(content: String, title: String, releaseTime: String) {
        // 清除所有可能的错误状态
        clearErrorState()

        binding.currentNewsTitle.text = title
        binding.currentNewsDate.text = releaseTime
        binding.newsContentPreview.text = content
        binding.newsContentFull.text = content
        binding.currentNewsStatus.text = getString(R.string.article_ready)

        binding.newsContentPreview.visibility = if (isContentExpanded) View.GONE else View.VISIBLE
        binding.newsContentFull.visibility = if (isContentExpanded) View.VISIBLE else View.GONE
        binding.expandCollapseButton.visibility = View.VISIBLE
        binding.expandCollapseButton.setImageResource(
            if (isContentExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        )

    }

    fun startSpeaking() {
        if (!isTtsReady) {
            binding.currentNewsStatus.text = getString(R.string.tts_preparing)
            return
        }

        // 开始播放前清除可能的错误状态
        clearErrorState()

        // 检查文本长度，过长内容需要提示用户
        val textLength = currentArticleContent.length
        // Text over 3000 characters gets a notice. The status text set here is overwritten by
        // now_playing at the end of this method.
        if (textLength > 3000) {
            val longTextMessage = "文本较长(${textLength}字符)，将分段朗读..."
            Toast.makeText(requireContext(), longTextMessage, Toast.LENGTH_SHORT).show()
            Log.d(TAG, longTextMessage)

            // 更新播放状态提示
            binding.currentNewsStatus.text = "准备朗读长文本..."
        }

        val contentText = getString(R.string.listen_source) +
                currentArticleTitle + getString(R.string.type_name)

        // The spoken text is the listen_source string, the title and type_name, followed by the
        // body and transition_text separated by spaces. With an empty body only the intro part is
        // spoken.
        val textToSpeak = if (currentArticleContent.isNotEmpty()) {
            contentText + " " + currentArticleContent + " " + getString(R.string.transition_text)
        } else {
            contentText
        }

        // 让 TtsManager 处理分块逻辑
        ttsManager.speak(textToSpeak)

        // With screen control enabled, speaking keeps the window on and dimmed, shows the toggle
        // as on and, on Huawei/Honor devices, takes the wake lock.
        if (playerViewModel.screenOn.value == true) {
            keepScreenOn(true)
            isScreenOn = true
            updateScreenToggleButton()
            acquireScreenWakeLock()
        }

        binding.currentNewsStatus.text = getString(R.string.now_playing)
    }

    private fun resumeSpeaking() {
        if (!isTtsReady) {
            binding.currentNewsStatus.text = getString(R.string.tts_preparing)
            return
        }

        // The article text is passed to the manager together with the resume request.
        ttsManager.resume(currentArticleContent)

        if (playerViewModel.screenOn.value == true) {
            keepScreenOn(true)
            isScreenOn = true
            updateScreenToggleButton()
            acquireScreenWakeLock()
        }

        binding.currentNewsStatus.text = getString(R.string.now_playing)
    }

    /**
     * updatePlayingStatus runs before isPaused is set, so it writes ready_to_play and a not-paused
     * state. The lines after it record the pause in the ViewModel and replace the status with
     * re_pause, which lets the play button resume.
     */
    private fun pauseSpeaking() {
        ttsManager.pause()
        updatePlayingStatus(false)
        isPaused = true

        playerViewModel.setIsPaused(true)

        keepScreenOn(false)
        releaseScreenWakeLock()
        isScreenOn = false
        updateScreenToggleButton()

        shouldAutoPlay = false
        binding.currentNewsStatus.text = getString(R.string.re_pause)
    }

    /**
     * Ends speech and drops every screen hold. updatePlayingStatus runs while isPaused still has
     * its old value, and only afterwards is isPaused cleared.
     */
    private fun stopSpeaking() {
        ttsManager.stop()

        keepScreenOn(false)
        releaseScreenWakeLock()
        isScreenOn = false
        updateScreenToggleButton()

        updatePlayingStatus(false)
        isPaused = false
        shouldAutoPlay = false
    }

    /**
     * When playing, the ViewModel is marked as started and not paused. When not playing, it stores
     * whatever isPaused holds, so callers set isPaused first when the stop is a pause.
     */
    private fun updatePlayingStatus(playing: Boolean) {
        isPlaying = playing

        if (playing) {
            playerViewModel.setHasStartedPlaying(true)
            playerViewModel.setIsPaused(false)
        } else {
            playerViewModel.setIsPaused(isPaused)
        }

        updatePlayPauseButton()

        // 暂停状态下不覆盖状态文本
        if (!isPaused) {
            binding.currentNewsStatus.text = getString(
                if (playing) R.string.now_playing else R.string.ready_to_play
            )
        }
    }

    /**
     * Only isPlaying selects the pause icon. Both other branches show the play icon.
     */
    private fun updatePlayPauseButton() {
        val hasStartedPlaying = playerViewModel.hasStartedPlaying.value ?: false
        val isPausedFromViewModel = playerViewModel.isPaused.value ?: false

        if (isPlaying) {
            binding.playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp)
        } else if (hasStartedPlaying && isPausedFromViewModel) {
            binding.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        } else {
            binding.playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        }
    }

    /**
     * Speech may have changed while the fragment was not in front, so the playing and paused state
     * is read back from the manager before the UI is redrawn. Settings are applied again and the
     * receiver is registered again, replacing any earlier one.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume called")
        ttsManager.updateActiveContext(requireContext())
        isPlaying = ttsManager.isPlaying()
        isPaused = ttsManager.isPaused()
        updatePlayingStatus(isPlaying)

        applySettings()

        // The toggle shows "on" only when speech is active and the screen setting is enabled.
        isScreenOn = isPlaying && (playerViewModel.screenOn.value == true)
        updateScreenToggleButton()

        registerAutoPlayReceiver()

        // Cleared on resume, so onStop sees false when the app leaves the foreground and true
        // only when the back button set it after resume.
        isNavigatingInApp = false

        ttsManager.setApplicationForegroundState(true, isNavigating = true)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause called")

        keepScreenOn(false)

        // The window flag is always cleared here, but the wake lock is kept while speaking or
        // while a next article is due to auto-play, so playback can go on with the screen dim on
        // Huawei/Honor devices.
        if (!isPlaying && !shouldAutoPlay) {
            releaseScreenWakeLock()
        } else {
            Log.d(TAG, "onPause: 当前正在播放或设置了自动播放，保持屏幕唤醒锁")
        }

        ttsManager.setApplicationForegroundState(false, isNavigating = true)
    }

    override fun onStop() {
        super.onStop()

        keepScreenOn(false)

        // Leaving for the background while idle releases the lock, while speaking or a pending
        // auto-play acquires it. Back navigation while idle touches neither: isNavigatingInApp is
        // true and both isPlaying and shouldAutoPlay are false, so no branch runs.
        if (!isNavigatingInApp && !isPlaying && !shouldAutoPlay) {
            releaseScreenWakeLock()
        } else if (isPlaying || shouldAutoPlay) {
            acquireScreenWakeLock()
            Log.d(TAG, "onStop: 保持屏幕唤醒锁以确保自动播放能继续")
        }

        // The manager is told the app is in the background only when this stop is not back
        // navigation.
        if (!isNavigatingInApp) {
            ttsManager.setApplicationForegroundState(false, isNavigating = false)
            Log.d(TAG, "onStop: Setting application to background state")
        }
    }

    /**
     * The article state is written to the ViewModel before the binding is dropped, so the next
     * onViewCreated can restore it without loading. The receiver is unregistered here, so
     * broadcasts sent after the view is gone are not received.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playerViewModel.setIsPaused(isPaused)
        playerViewModel.setCurrentArticleContent(currentArticleContent)
        playerViewModel.setCurrentArticleTitle(currentArticleTitle)
        playerViewModel.setReleaseTime(releaseTime)
        playerViewModel.setCachedSource(cachedSource)
        playerViewModel.setCurrentPosition(currentPosition)

        if (newsList.isNotEmpty()) {
            playerViewModel.setNewsListAndPosition(newsList, currentPosition)
        }

        unregisterAutoPlayReceiver()
        keepScreenOn(false)
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingJob?.cancel()
        retryJob?.cancel()
    }

    /**
     * Enabling takes effect only when the screen setting is on, with a null value counting as on.
     * screenBrightness runs from 0 to 1: Huawei/Honor get 0.03 and others 0.1. Disabling clears
     * the flag and returns brightness to the system value. Unlike checkDeviceManufacturer, this
     * check does not match "harmonyos".
     */
    private fun keepScreenOn(enable: Boolean) {
        activity?.let { activity ->
            val screenControl = playerViewModel.screenOn.value ?: true
            if (enable && screenControl) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // 保持常亮时降低亮度以尽量节能
                try {
                    val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
                    val isHuawei = manufacturer.contains("huawei") || manufacturer.contains("honor")

                    val layoutParams = activity.window.attributes
                    // 华为设备使用更低的亮度，其他设备保持0.1
                    layoutParams.screenBrightness = if (isHuawei) 0.03f else 0.1f
                    activity.window.attributes = layoutParams
                } catch (e: Exception) {
                    Log.e("BrightnessAdjust", "Error adjusting brightness: ${e.message}")
                }
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val layoutParams = activity.window.attributes
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                activity.window.attributes = layoutParams
            }
        }
    }

    // loadSettingsFromPreferences方法，确保加载设置后立即应用
    private fun loadSettingsFromPreferences() {
        // Pushes the stored settings into the ViewModel and the TTS manager. It runs in
        // onViewCreated before the screen state is read from the ViewModel.
        val autoPlayNext = settingsManager.autoPlayNextEnabled
        val screenControl = settingsManager.screenOn
        val speechRate = settingsManager.speechRate
        val pitch = settingsManager.pitch

        playerViewModel.setAutoPlayNextEnabled(autoPlayNext)
        playerViewModel.setScreenOn(screenControl)
        playerViewModel.setAutoScreenTimeoutEnabled(!screenControl)
        playerViewModel.setSpeechRate(speechRate)
        playerViewModel.setPitch(pitch)

        // 更新TTS管理器
        ttsManager.setAutoPlayEnabled(autoPlayNext)
        ttsManager.setSpeechRate(speechRate)
        ttsManager.setPitch(pitch)

        Log.d(TAG, "Settings loaded: autoPlayNext=$autoPlayNext, screenControl=$screenControl, " +
                "speechRate=$speechRate, pitch=$pitch")
    }

    /* 用于更新一下自动调节按钮的*/
    private fun updateScreenToggleButton() {
        // The on state uses the screen_off icon and the screen_on label in sun_yellow; the off
        // state uses the opposite icon and label in light_gray_yellow.
        if (isScreenOn) {
            binding.screenToggleIcon.setImageResource(R.drawable.ic_screen_off_24dp)
            binding.screenToggleIcon.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.sun_yellow)
            )
            binding.screenToggleText.text = getString(R.string.screen_on)
            binding.screenToggleText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.sun_yellow)
            )
        } else {
            binding.screenToggleIcon.setImageResource(R.drawable.ic_screen_on_24dp)
            binding.screenToggleIcon.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.light_gray_yellow)
            )
            binding.screenToggleText.text = getString(R.string.screen_off)
            binding.screenToggleText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.light_gray_yellow)
            )
        }
    }

    /* 用于实现自动调节屏幕亮度的部分*/
    private fun toggleScreenState(isScreenOn: Boolean) {
        // Unlike keepScreenOn, this ignores the stored screen setting and applies the on or off
        // state directly.
        this.isScreenOn = isScreenOn

        activity?.let { activity ->
            if (isScreenOn) {
                // 保持屏幕常亮并降低亮度
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                try {
                    val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
                    val isHuawei = manufacturer.contains("huawei") || manufacturer.contains("honor")

                    val layoutParams = activity.window.attributes
                    // 华为设备使用更低的亮度，其他设备保持0.1
                    layoutParams.screenBrightness = if (isHuawei) 0.03f else 0.1f
                    activity.window.attributes = layoutParams

                } catch (e: Exception) {
                    Log.e("BrightnessAdjust", "Error adjusting brightness: ${e.message}")
                }
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val layoutParams = activity.window.attributes
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                activity.window.attributes = layoutParams
            }
        }

        // 更新UI
        updateScreenToggleButton()
    }

    /* 用于显示播放列表对话框 */
    private fun showPlaylistDialog() {
        val dialog = Dialog(requireContext(), R.style.PlaylistDialog)
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_playlist, null)
        dialog.setContentView(dialogView)

        // 调整对话框大小为屏幕宽度的95%
        val window = dialog.window
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The dialog is 95% of the display width and placed at the bottom. For example, a
        // 1080-pixel-wide display gives int(1026.0) = 1026 pixels.
        val width = (displayMetrics.widthPixels * 0.95).toInt()

        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)

        dialogView.findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            dialog.dismiss()
        }

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.playlist_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // An inline adapter over newsList. Each bind looks up its views again because the holder
        // keeps no references to them.
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_playlist, parent, false)
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val newsItem = newsList[position]
                val titleTextView = holder.itemView.findViewById<TextView>(R.id.news_title)
                val playIcon = holder.itemView.findViewById<ImageView>(R.id.play_icon)

                titleTextView.text = newsItem.title
                titleTextView.textSize = 16f

                // The current article is marked with the play icon and magenta_text; every other
                // row is reset to black, because recycled rows may still carry the marking.
                if (position == currentPosition) {
                    playIcon.visibility = View.VISIBLE
                    titleTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.magenta_text))
                } else {
                    playIcon.visibility = View.GONE
                    titleTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                }

                // The row's bound position becomes the new current position. Speech stops, the
                // dialog closes, and the picked article loads with auto-play.
                holder.itemView.setOnClickListener {
                    stopSpeaking()
                    currentPosition = position
                    shouldAutoPlay = true
                    dialog.dismiss()
                    setupUI()
                    loadArticleContent()
                }
            }

            override fun getItemCount(): Int {
                return newsList.size
            }
        }

        dialog.show()
    }

    /* 注册自动播放下一条的广播接收器*/
    fun registerAutoPlayReceiver() {
        // 首先注销之前可能存在的接收器
        unregisterAutoPlayReceiver()

        // Does the same work as the completion listener, but a null auto-play setting counts as
        // disabled here. After advancing, it registers a fresh receiver, which first unregisters
        // this one.
        autoPlayReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.news.tingzaobao.AUTO_PLAY_NEXT") {
                    Log.d(TAG, "Received AUTO_PLAY_NEXT broadcast")

                    // 重复处理检查
                    if (isProcessingAutoPlay) {
                        Log.d(TAG, "广播接收器: 已有自动播放处理进行中，跳过")
                        return
                    }

                    val autoPlayEnabled = playerViewModel.autoPlayNextEnabled.value == true

                    if (autoPlayEnabled) {
                        // With 5 articles, a broadcast at position 3 moves to 4 and loads. At
                        // position 4 it only drops the screen holds and clears auto-play.
                        if (currentPosition < newsList.size - 1) {
                            // 设置处理标志
                            isProcessingAutoPlay = true

                            wakeUpScreenIfNeeded()

                            currentPosition += 1
                            shouldAutoPlay = true
                            playerViewModel.setCurrentPosition(currentPosition)
                            Log.d(TAG, "Auto-playing next article at position: $currentPosition from broadcast")

                            setupUI()
                            loadArticleContent()

                            registerAutoPlayReceiver()
                        } else {
                            keepScreenOn(false)
                            releaseScreenWakeLock()
                            shouldAutoPlay = false
                            Log.d(TAG, "Reached the end of playlist, stopping auto-play from broadcast")
                        }
                    } else {
                        Log.d(TAG, "Auto-play next is disabled in settings")
                    }
                }
            }
        }

        // The filter matches only the AUTO_PLAY_NEXT action. Both branches register with
        // RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered. Failures are
        // logged and leave the field holding the unregistered receiver.
        val filter = IntentFilter("com.news.tingzaobao.AUTO_PLAY_NEXT")
        try {
            // 标记为仅接收应用内广播
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+: 以 RECEIVER_NOT_EXPORTED 注册
                requireContext().registerReceiver(
                    autoPlayReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED // 只接收应用内广播
                )
            } else {
                // ContextCompat takes the same flag on older API levels.
                ContextCompat.registerReceiver(
                    requireContext(),
                    autoPlayReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            }
            Log.d(TAG, "成功注册AUTO_PLAY_NEXT广播接收器")
        } catch (e: Exception) {
            Log.e(TAG, "注册广播接收器失败: ${e.message}")
        }
    }

    /**
     * 注销广播接收器
     */
    private fun unregisterAutoPlayReceiver() {
        // The field is cleared even when unregistering throws, so the next registration starts
        // fresh.
        if (autoPlayReceiver != null) {
            try {
                requireContext().unregisterReceiver(autoPlayReceiver)
                Log.d(TAG, "已注销AUTO_PLAY_NEXT广播接收器")
            } catch (e: Exception) {
                Log.e(TAG, "注销广播接收器时出错: ${e.message}")
            }

            autoPlayReceiver = null
        }
    }

    /**
     * 尝试唤醒屏幕（华为设备）
     */
    private fun wakeUpScreenIfNeeded() {
        // Only on Huawei/Honor devices with auto-play explicitly enabled, this takes the wake lock
        // and adds the turn-screen-on and keep-screen-on window flags. keepScreenOn(false) later
        // clears the keep-screen-on flag.
        if (!isHuaweiDevice) return

        // 只有在开启了自动连播时，才唤醒屏幕
        val autoPlayEnabled = playerViewModel.autoPlayNextEnabled.value == true

        if (autoPlayEnabled) {
            try {
                // 临时获取唤醒锁来点亮屏幕
                acquireScreenWakeLock()

                // 尝试使用WindowManager来设置屏幕亮度和可见性
                activity?.window?.let { window ->
                    // 添加唤醒标志
                    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                    Log.d(TAG, "已尝试唤醒华为设备屏幕")
                }
            } catch (e: Exception) {
                Log.e(TAG, "唤醒屏幕失败: ${e.message}")
            }
        }
    }
}
