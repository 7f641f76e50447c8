/*
 * Sets up the TtsManager when the process starts and tracks whether any activity is visible. It
 * counts activities between onStart and onStop. Only the edges of that count, 0 to 1 and back to
 * 0, notify TtsManager of a foreground or background change.
 */
package com.news.tingzaobao.ui.player

import android.app.Activity
import android.app.Application
import android.os.Bundle

class TingZaoBaoApplication : Application() {
    
    /**
     * Number of activities currently started; when A opens B, B's start makes it 2 and A's stop
     * makes it 1, so no transition is reported.
     */
    private var activityReferences = 0
    private var isAppInForeground = false
    
    override fun onCreate() {
        super.onCreate()
        
        // 设置TTS管理器为应用级别初始化
        val ttsManager = TtsManager.getInstance(this)
        // Uses the application context as the active context at process start, with auto-play
        // switched on.
        ttsManager.updateActiveContext(this)
        ttsManager.setAutoPlayEnabled(true)
        
        // 注册Activity生命周期回调，监听应用是否在前台
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            
            override fun onActivityStarted(activity: Activity) {
                // The check runs before the increment, so only the first started activity sees a
                // count of zero.
                if (activityReferences == 0 && !isAppInForeground) {
                    isAppInForeground = true
                    // 应用从后台回到前台，通知TtsManager
                    if (TtsManager.hasInstance()) {
                        TtsManager.getInstance(applicationContext).setApplicationForegroundState(true, false)
                    }
                }
                activityReferences++
            }
            
            override fun onActivityResumed(activity: Activity) {}
            
            override fun onActivityPaused(activity: Activity) {}
            
            override fun onActivityStopped(activity: Activity) {
                // The decrement runs first, so the last stopped activity brings the count to zero
                // and triggers the background notice.
                activityReferences--
                if (activityReferences == 0) {
                    isAppInForeground = false
                    // 应用进入后台，通知TtsManager
                    if (TtsManager.hasInstance()) {
                        TtsManager.getInstance(applicationContext).setApplicationForegroundState(false, false)
                    }
                }
            }
            
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
    
    override fun onTerminate() {
        super.onTerminate()
        // 应用终止时释放资源
        if (TtsManager.hasInstance()) {
            TtsManager.getInstance(this).shutdown()
        }
    }
}
