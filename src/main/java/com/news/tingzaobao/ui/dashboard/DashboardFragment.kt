/*
 * Shows news categories and a list of news items, wiring five fixed category buttons and a
 * RecyclerView to a fragment-scoped DashboardViewModel. onCreateView gets the view models,
 * inflates the binding, fills the buttons and list, registers LiveData observers, and only then
 * calls initialize. Observers rebuild the buttons when categories change, swap in a new adapter
 * for each news list, and toggle the loading, error and debug views. Tapping an item sends the
 * whole current list plus that item's index to the player destination.
 */
package com.news.tingzaobao.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.news.tingzaobao.R
import com.news.tingzaobao.adapter.NewsAdapter
import com.news.tingzaobao.databinding.FragmentDashboardBinding
import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.ui.player.PlayerViewModel

class DashboardFragment : Fragment() {

    private var _binding: FragmentDashboardBinding? = null
    private lateinit var dashboardViewModel: DashboardViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private lateinit var newsAdapter: NewsAdapter

    /**
     * Throws if read outside the window between onCreateView and onDestroyView, because _binding
     * is null there.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
        // Scoped to the activity, so the same instance is shared with other fragments hosted by
        // that activity.
        playerViewModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)

        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Runs before the observers exist; if categories has no value yet it returns early and the
        // categories observer repeats it later.
        setupCategoryButtons()
        setupNewsRecyclerView()
        observeViewModel()

        // 初始化加载
        dashboardViewModel.initialize()

        return root
    }

    private fun setupCategoryButtons() {
        val categories = dashboardViewModel.categories.value ?: return

        // Buttons are filled by index: with three categories, buttons 4 and 5 keep their layout
        // text and get no listener. A click sets the title at once, and the selectedCategory
        // observer sets it again.
        if (categories.isNotEmpty()) {
            binding.categoryButton1.text = categories[0].name
            binding.categoryButton1.setOnClickListener {
                binding.categoryTitle.text = categories[0].name
                dashboardViewModel.selectCategory(categories[0])
            }
        }

        if (categories.size > 1) {
            binding.categoryButton2.text = categories[1].name
            binding.categoryButton2.setOnClickListener {
                binding.categoryTitle.text = categories[1].name
                dashboardViewModel.selectCategory(categories[1])
            }
        }

        if (categories.size > 2) {
            binding.categoryButton3.text = categories[2].name
            binding.categoryButton3.setOnClickListener {
                binding.categoryTitle.text = categories[2].name
                dashboardViewModel.selectCategory(categories[2])
            }
        }

        if (categories.size > 3) {
            binding.categoryButton4.text = categories[3].name
            binding.categoryButton4.setOnClickListener {
                binding.categoryTitle.text = categories[3].name
                dashboardViewModel.selectCategory(categories[3])
            }
        }

        if (categories.size > 4) {
            binding.categoryButton5.text = categories[4].name
            binding.categoryButton5.setOnClickListener {
                binding.categoryTitle.text = categories[4].name
                dashboardViewModel.selectCategory(categories[4])
            }
        }
    }

    private fun setupNewsRecyclerView() {
        binding.newsRecyclerView.layoutManager = LinearLayoutManager(context)
        // Starts with an empty list so the RecyclerView has an adapter before newsList first
        // emits.
        newsAdapter = NewsAdapter(emptyList()) { newsItem ->
            navigateToPlayer(newsItem)
        }
        binding.newsRecyclerView.adapter = newsAdapter
    }

    private fun observeViewModel() {
        dashboardViewModel.categories.observe(viewLifecycleOwner) { categories ->
            setupCategoryButtons()
        }

        dashboardViewModel.selectedCategory.observe(viewLifecycleOwner) { category ->
            binding.categoryTitle.text = category.name
            // 显示当前正在查看的分类和选择器
            binding.debugInfoText.text = "URL: ${category.url}\n选择器: ${category.selector}"
        }

        // Each emission builds a fresh adapter with the new list instead of updating the existing
        // one.
        dashboardViewModel.newsList.observe(viewLifecycleOwner) { newsList ->
            newsAdapter = NewsAdapter(newsList) { newsItem ->
                navigateToPlayer(newsItem)
            }
            binding.newsRecyclerView.adapter = newsAdapter

            // 如果新闻列表为空，则显示调试信息
            if (newsList.isEmpty()) {
                // The error observer also sets debugInfoText visibility, so whichever of the two
                // observers fires last decides it.
                binding.debugInfoText.visibility = View.VISIBLE
            } else {
                binding.debugInfoText.visibility = View.GONE
            }
        }

        dashboardViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        dashboardViewModel.error.observe(viewLifecycleOwner) { isError ->
            binding.errorText.visibility = if (isError) View.VISIBLE else View.GONE
            // The errorMessage observer below may override this: a non-empty message shows the
            // detail text even when error is false.
            binding.errorDetailText.visibility = if (isError) View.VISIBLE else View.GONE
            binding.debugInfoText.visibility = if (isError) View.VISIBLE else View.GONE
        }

        dashboardViewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            if (message.isNotEmpty()) {
                binding.errorDetailText.text = message
                binding.errorDetailText.visibility = View.VISIBLE
            } else {
                binding.errorDetailText.visibility = View.GONE
            }
        }
    }

    fun navigateToPlayer(newsItem: NewsItem) {
        // Looks the item up in the view model's current list; indexOf matches by equals, so the
        // first equal item wins, and an item no longer present gives -1 and no navigation.
        val newsList = dashboardViewModel.newsList.value ?: return
        val position = newsList.indexOf(newsItem)

        if (position != -1) {
            val bundle = Bundle().apply {
                // Copied into an ArrayList because the Bundle method accepts only that type.
                putParcelableArrayList("newsList", ArrayList(newsList))
                putInt("position", position)
            }

            findNavController().navigate(R.id.navigation_player, bundle)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // itself lives on.
        _binding = null
    }
}
