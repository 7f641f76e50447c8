/*
 * Spins a view without end by animating its rotation property from 0 to 360 degrees, one linear
 * turn every five seconds, restarting after each turn. The isAnimating flag stops a second
 * animator from being created while one is active. stopRotation cancels the animator and clears
 * the flag, and release also drops the animator reference.
 */
package com.news.tingzaobao.ui.home

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 旋转进度指示器辅助类
 * 用于管理圆形进度条的旋转动画
 */
class RotatingProgressHelper {

    private var rotationAnimator: ObjectAnimator? = null
    private var isAnimating = false

    /**
     * 启动旋转动画
     * @param view 要旋转的View
     */
    fun startRotation(view: View?) {
        if (view == null) return
        // Further starts are ignored while the flag is set, even if a different view is passed.
        if (isAnimating) return

        rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).apply {
            duration = 5000 // 5秒一圈
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            start()
        }

        isAnimating = true
    }

    /**
     * 停止旋转动画
     */
    fun stopRotation() {
        // The flag is cleared only when the animator is actually running.
        if (rotationAnimator?.isRunning == true) {
            rotationAnimator?.cancel()
            isAnimating = false
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        stopRotation()
        // Dropping the reference lets the next startRotation build a fresh animator.
        rotationAnimator = null
    }
}
