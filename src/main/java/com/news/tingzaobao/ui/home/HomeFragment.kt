/*
 * Shows a news list for the category of the selected tab and opens the player screen with the
 * whole list and the index of the chosen item. onCreateView sets up the RecyclerView, the tab
 * listener and observers on a fragment-scoped HomeViewModel. onViewCreated then observes an
 * activity-scoped PlayerViewModel, whose playback flags show or hide the floating button and the
 * spinning disc, and starts the first load based on the hour of day. Each newsList emission
 * replaces the whole adapter instead of updating the old one.
 */
package com.news.tingzaobao.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.news.tingzaobao.R
import com.news.tingzaobao.adapter.NewsAdapter
import com.news.tingzaobao.databinding.FragmentHomeBinding
import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.ui.player.PlayerViewModel
import java.util.Calendar

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if it is read after
     * onDestroyView sets _binding to null.
     */
    private val binding get() = _binding!!
    
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Obtained from the activity in onCreateView, so its playback state is shared with any other
     * screen that gets PlayerViewModel from the same activity.
     */
    private lateinit var playerViewModel: PlayerViewModel
    /**
     * Created in onViewCreated; onDestroyView checks isInitialized before releasing it.
     */
    private lateinit var rotatingProgressHelper: RotatingProgressHelper
    private lateinit var newsAdapter: NewsAdapter
    
    // 新闻类型常量
    companion object {
        /**
         * These values are also tab positions: the tab listener matches tab.position against them
         * and afternoon startup selects tab NEWS_TYPE_INSTANT, so the tabs in the layout must stay
         * in the order focus, instant, hot.
         */
        const val NEWS_TYPE_FOCUS = 0    // 焦点新闻
        const val NEWS_TYPE_INSTANT = 1  // 即时新闻
        const val NEWS_TYPE_HOT = 2      // 热点新闻
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 初始化ViewModel
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)
        
        // 加载布局
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        val appTitle: TextView = binding.appTitle
        
        // 观察应用标题变化
        homeViewModel.text.observe(viewLifecycleOwner) {
            appTitle.text = it
        }
        
        // 设置空的适配器（稍后再更新数据）
        val recyclerView: RecyclerView = binding.newsRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Starts empty until newsList emits; a tap passes the item to navigateToPlayer, which
        // finds it again in the ViewModel's current list.
        newsAdapter = NewsAdapter(emptyList()) { navigateToPlayer(it) }
        recyclerView.adapter = newsAdapter
        
        // 设置TabLayout
        setupTabLayout()
        
        // 设置开始听新闻按钮点击事件
        binding.startListeningButton.setOnClickListener {
            // 获取当前新闻列表
            homeViewModel.newsList.value?.let { newsList ->
                if (newsList.isNotEmpty()) {
                    // 导航到播放页并传递第一条新闻
                    navigateToPlayer(newsList[0])
                }
            }
        }
        
        // 设置FAB点击事件
        binding.fabANovelInfo.setOnClickListener {
            navigateToPlayer(null)
        }
        
        // 观察新闻列表变化
        homeViewModel.newsList.observe(viewLifecycleOwner) { newsList ->
            // 重新创建适配器以更新数据
            newsAdapter = NewsAdapter(newsList) { navigateToPlayer(it) }
            // A new adapter is built for each emission, so scroll position and item state are not
            // carried across reloads.
            recyclerView.adapter = newsAdapter
        }
        
        // 观察加载状态
        homeViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        
        // 观察错误状态
        homeViewModel.error.observe(viewLifecycleOwner) { hasError ->
            binding.errorText.visibility = if (hasError) View.VISIBLE else View.GONE
        }

        return root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化唱片旋转辅助类
        rotatingProgressHelper = RotatingProgressHelper()
        
        // 获取必要的视图引用
        val fabANovelInfo = binding.fabANovelInfo
        val vinylDiscContainer = binding.vinylDiscContainer
        val vinylDiscIcon = binding.vinylDiscIcon.root
        
        // 观察播放状态变化
        playerViewModel.hasStartedPlaying.observe(viewLifecycleOwner) { hasStartedPlaying ->
            if (hasStartedPlaying) {
                // 已开始播放，展示播放按钮和旋转的唱片
                fabANovelInfo.visibility = View.VISIBLE
                
                // Reads the other flag's current value because either LiveData may emit first;
                // both observers combine hasStartedPlaying and isPaused, so the result does not
                // depend on order. For example, started=true and paused=true hides the disc and
                // starts no rotation.
                if (playerViewModel.isPaused.value == true) {
                    // 暂停状态，唱片不旋转且隐藏
                    vinylDiscContainer.visibility = View.INVISIBLE
                } else {
                    // 播放状态，唱片旋转显示
                    vinylDiscContainer.visibility = View.VISIBLE
                    rotatingProgressHelper.startRotation(vinylDiscIcon)
                }
            } else {
                // 未开始播放，隐藏播放按钮和唱片
                fabANovelInfo.visibility = View.INVISIBLE
                vinylDiscContainer.visibility = View.INVISIBLE
                // Stops any rotation left over from an earlier playing state.
                rotatingProgressHelper.stopRotation()
            }
        }
        
        // 观察暂停状态
        playerViewModel.isPaused.observe(viewLifecycleOwner) { isPaused ->
            if (playerViewModel.hasStartedPlaying.value == true) {
                // isPaused changes are ignored until playback has started, so the button and the
                // disc stay hidden before then.
                fabANovelInfo.visibility = View.VISIBLE
                if (isPaused) {
                    // 暂停时停止旋转并隐藏唱片容器
                    vinylDiscContainer.visibility = View.INVISIBLE
                    rotatingProgressHelper.stopRotation()
                } else {
                    // 播放时开始旋转并显示唱片
                    vinylDiscContainer.visibility = View.VISIBLE
                    rotatingProgressHelper.startRotation(vinylDiscIcon)
                }
            }
        }
        
        // 设置FAB点击事件，点击后跳转到播放页
        fabANovelInfo.setOnClickListener {
            // 导航到播放页
            val bundle = Bundle()
            // This listener replaces the one set in onCreateView; the empty Bundle gives the
            // player neither a newsList nor a position key.
            findNavController().navigate(R.id.navigation_player, bundle)
        }
        
        // 根据时间自动选择新闻类型
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // HOUR_OF_DAY runs from 0 to 23 in the device time zone: at 12:59 the hour is 12, so focus
        // news loads; at 13:00 the hour is 13, so instant news loads.
        if (currentHour < 13) {
            // 上午，选择焦点新闻
            homeViewModel.loadNews(NEWS_TYPE_FOCUS) // 显示焦点新闻
        } else {
            // 下午，切换到即时新闻标签
            binding.tabLayout.getTabAt(NEWS_TYPE_INSTANT)?.select()
            homeViewModel.loadNews(NEWS_TYPE_INSTANT) // 显示即时新闻
        }
    }
    
    // 设置Tab布局，监听选择变化
    private fun setupTabLayout() {
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // 清空当前列表
                newsAdapter = NewsAdapter(emptyList()) { navigateToPlayer(it) }
                binding.newsRecyclerView.adapter = newsAdapter
                
                // 显示加载指示器
                binding.loadingIndicator.visibility = View.VISIBLE
                
                // 根据选中的标签加载对应类型的新闻
                when (tab.position) {
                    NEWS_TYPE_FOCUS -> {
                        updateNewsHeader(R.drawable.ic_fire, getString(R.string.focus_news))
                        homeViewModel.loadNews(NEWS_TYPE_FOCUS)
                    }
                    NEWS_TYPE_INSTANT -> {
                        updateNewsHeader(R.drawable.ic_instant, getString(R.string.instant_news))
                        homeViewModel.loadNews(NEWS_TYPE_INSTANT)
                    }
                    NEWS_TYPE_HOT -> {
                        updateNewsHeader(R.drawable.ic_focus, getString(R.string.popular_news))
                        homeViewModel.loadNews(NEWS_TYPE_HOT)
                    }
                }
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            
            // Reloads the same type but leaves the header as it is, because the header already
            // matches this tab.
            override fun onTabReselected(tab: TabLayout.Tab) {
                // 清空当前列表并重新加载
                newsAdapter = NewsAdapter(emptyList()) { navigateToPlayer(it) }
                binding.newsRecyclerView.adapter = newsAdapter
                
                // 显示加载指示器
                binding.loadingIndicator.visibility = View.VISIBLE
                
                when (tab.position) {
                    NEWS_TYPE_FOCUS -> homeViewModel.loadNews(NEWS_TYPE_FOCUS)
                    NEWS_TYPE_INSTANT -> homeViewModel.loadNews(NEWS_TYPE_INSTANT)
                    NEWS_TYPE_HOT -> homeViewModel.loadNews(NEWS_TYPE_HOT)
                }
            }
        })
    }
    
    // 更新新闻标题栏
    private fun updateNewsHeader(iconResId: Int, title: String) {
        binding.fireIcon.setImageResource(iconResId)
        binding.popularNewsTitle.text = title
    }
    
    // 导航到播放页
    internal fun navigateToPlayer(newsItem: NewsItem?) {
        // 获取当前新闻列表
        val newsList = homeViewModel.newsList.value ?: return
        
        // 找到当前点击的新闻在列表中的位置
        val position = newsList.indexOf(newsItem)
        
        if (position == -1) return // 如果找不到该新闻，返回
        
        // 创建传递数据的Bundle
        val bundle = Bundle().apply {
            // 传递整个新闻列表
            putParcelableArrayList("newsList", ArrayList(newsList))
            // 传递当前点击的新闻在列表中的位置
            putInt("position", position)
        }
        
        // 导航到播放页
        findNavController().navigate(R.id.navigation_player, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 清理唱片动画资源
        if (::rotatingProgressHelper.isInitialized) {
            // The isInitialized check covers a view destroyed before onViewCreated created the
            // helper; the animation is released before the binding is cleared.
            rotatingProgressHelper.release()
        }
        _binding = null
    }
}
