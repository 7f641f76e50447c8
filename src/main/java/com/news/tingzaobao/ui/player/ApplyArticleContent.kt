/*
 * Finishes an article load on the player fragment by hiding the progress bar and branching on
 * whether currentArticleContent is empty. Empty content shows the failure state and may arm a
 * retry timer; otherwise the article fields go into the view model, the preview is refreshed and
 * playback may start.
 */
package com.news.tingzaobao.ui.player

import android.util.Log
import android.view.View
import android.widget.Toast
import com.news.tingzaobao.R

/**
 * 处理文章加载完成：根据 currentArticleContent 应用内容并可能启动 TTS
 */
internal fun applyArticleContent(fragment: PlayerFragment) {
    fragment.binding.playProgress.visibility = View.GONE
    // Empty content counts as a failed load, so the status text, reload button and toast match the
    // error path, and auto-play is turned off.
    if (fragment.currentArticleContent.isEmpty()) {
        fragment.binding.currentNewsStatus.text =
            fragment.getString(R.string.content_load_failed)
        fragment.binding.reloadButton.visibility = View.VISIBLE
        Toast.makeText(
            fragment.requireContext(),
            R.string.content_load_failed,
            Toast.LENGTH_SHORT
        ).show()
        // 不自动播放
        fragment.shouldAutoPlay = false

        // 内容为空也视为加载失败，只有在 retryCount 为 0 时才设置重试定时器
        if (fragment.retryCount == 0) {
            // 最多重试2次
            if (fragment.retryCount < 2) {
                // This is reached only when retryCount is 0, so an empty result arms the retry
                // timer only on the first attempt.
                fragment.setupRetryTimer()
            } else {
                Log.d(
                    "PlayerFragment",
                    "已达到最大重试次数(${fragment.retryCount})，不再自动重试"
                )
            }
        }
    } else {
        // 无论TTS是否准备好，都预加载文章内容以便稍后可以播放
        fragment.retryCount = 0

        // The article is stored in the view model before the TTS check, so it is kept even when
        // playback cannot start yet.
        fragment.playerViewModel.setCurrentArticleContent(fragment.currentArticleContent)
        fragment.playerViewModel.setCurrentArticleTitle(fragment.currentArticleTitle)
        fragment.playerViewModel.setReleaseTime(fragment.releaseTime)
        fragment.playerViewModel.setCachedSource(fragment.cachedSource)

        fragment.updateContentPreview(
            fragment.currentArticleContent,
            fragment.currentArticleTitle,
            fragment.releaseTime
        )

        // 只有在TTS已准备好且需要自动播放时播放，否则只显示内容但不播放
        Log.d("PlayerFragment", "loadArticleContent() called, shouldAutoPlay: ${fragment.shouldAutoPlay}")
        // With TTS ready and auto-play on, the receiver is registered and speaking starts. With
        // TTS not ready, the preparing status is shown and shouldAutoPlay is left as it is. With
        // TTS ready but auto-play off, only ready-to-play is shown.
        if (fragment.isTtsReady && fragment.shouldAutoPlay) {
            // 注册自动播放接收器后开始朗读
            fragment.registerAutoPlayReceiver()
            fragment.startSpeaking()
        } else if (!fragment.isTtsReady) {
            fragment.binding.currentNewsStatus.text =
                fragment.getString(R.string.tts_preparing)
            Log.d(
                "PlayerFragment",
                "TTS未准备好，设置等待状态，shouldAutoPlay仍保持为: ${fragment.shouldAutoPlay}"
            )
        } else {
            fragment.binding.currentNewsStatus.text =
                fragment.getString(R.string.ready_to_play)
            Log.d(
                "PlayerFragment",
                "TTS已准备但不应自动播放，shouldAutoPlay=${fragment.shouldAutoPlay}"
            )
        }
    }

    // 标记加载完成
    fragment.isLoadingContent = false
    // Both flags are cleared on the empty and non-empty paths alike.
    fragment.isProcessingAutoPlay = false
}
