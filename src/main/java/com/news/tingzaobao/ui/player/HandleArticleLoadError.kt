/*
 * Puts the player fragment into its load-failed state: it shows a failure status, a reload button
 * and a network-error toast, disables auto-play and clears the loading flags. It then arms a retry
 * timer while retryCount is below 2.
 */
package com.news.tingzaobao.ui.player

import android.util.Log
import android.view.View
import android.widget.Toast
import com.news.tingzaobao.R

/**
 * 处理文章加载失败路径
 */
internal fun handleArticleLoadError(fragment: PlayerFragment) {
    fragment.binding.playProgress.visibility = View.GONE
    fragment.binding.currentNewsStatus.text =
        fragment.getString(R.string.load_failed)
    fragment.binding.reloadButton.visibility = View.VISIBLE
    Toast.makeText(
        fragment.requireContext(),
        R.string.network_error,
        Toast.LENGTH_SHORT
    ).show()
    // 取消自动播放
    fragment.shouldAutoPlay = false

    // 重置加载标志
    fragment.isLoadingContent = false
    // 重置处理标志
    fragment.isProcessingAutoPlay = false

    // 在到达最大次数前启动重试定时器
    if (fragment.retryCount < 2) { // 最多重试2次
        // With retryCount at 0 or 1 a timer is set; at 2 or more only a log line is written.
        fragment.setupRetryTimer()
    } else {
        Log.d(
            "PlayerFragment",
            "已达到最大重试次数(${fragment.retryCount})，不再自动重试"
        )
    }
}
