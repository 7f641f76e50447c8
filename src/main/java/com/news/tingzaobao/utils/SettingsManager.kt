/*
 * A process-wide singleton over a private SharedPreferences file that stores the player settings.
 * Each property reads its key on every get, returning a fixed default when the key is absent, and
 * writes the key on every set. Nothing is cached in the object, so reads always reflect the
 * preferences. The companion holds the key names, the rate and pitch presets, and the lazily
 * created instance.
 */
package com.news.tingzaobao.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * 设置管理工具类，用于保存和读取播放设置
 */
class SettingsManager private constructor(context: Context) {
    
    /**
     * Always built from the application context supplied by getInstance, so the singleton never
     * holds an Activity.
     */
    private val sharedPreferences: SharedPreferences = 
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    
    // 自动播放下一段设置
    var autoPlayNextEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_AUTO_PLAY_NEXT, true)
        set(value) = sharedPreferences.edit { putBoolean(KEY_AUTO_PLAY_NEXT, value) }
    
    // 是否开启自动息屏
    var autoScreenTimeoutEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_AUTO_SCREEN_TIMEOUT, false)
        set(value) = sharedPreferences.edit { putBoolean(KEY_AUTO_SCREEN_TIMEOUT, value) }
    
    // 是否强制保持屏幕常亮
    var screenOn: Boolean
        get() = sharedPreferences.getBoolean(KEY_SCREEN_ON, true)
        set(value) = sharedPreferences.edit { putBoolean(KEY_SCREEN_ON, value) }
    
    // 语速设置（默认标准语速1.1）
    var speechRate: Float
        get() = sharedPreferences.getFloat(KEY_SPEECH_RATE, SPEECH_RATE_STANDARD)
        set(value) = sharedPreferences.edit { putFloat(KEY_SPEECH_RATE, value) }
    
    // 音调设置（默认标准音调0.95）
    var pitch: Float
        get() = sharedPreferences.getFloat(KEY_PITCH, PITCH_NORMAL)
        set(value) = sharedPreferences.edit { putFloat(KEY_PITCH, value) }
    
    companion object {
        private const val PREFS_NAME = "player_settings"
        
        // 设置键名
        private const val KEY_AUTO_PLAY_NEXT = "auto_play_next"
        private const val KEY_AUTO_SCREEN_TIMEOUT = "auto_screen_timeout"
        private const val KEY_SCREEN_ON = "screen_on"
        private const val KEY_SPEECH_RATE = "speech_rate"
        private const val KEY_PITCH = "pitch"
        
        // 语速选项
        const val SPEECH_RATE_FASTEST = 1.6f  // 最快语速
        /**
         * Rate presets run 1.6, 1.3, 1.1 and pitch presets 1.6 down to 0.45; only the standard and
         * normal values serve as defaults.
         */
        const val SPEECH_RATE_FASTER = 1.3f  // 较快语速
        const val SPEECH_RATE_STANDARD = 1.1f  // 标准语速
        
        // 音调选项
        const val PITCH_HIGHER = 1.6f  // 更高音调
        const val PITCH_HIGH = 1.2f  // 较高音调
        const val PITCH_NORMAL = 0.95f  // 标准音调
        const val PITCH_SLIGHTLY_DEEP = 0.75f  // 微微深沉
        const val PITCH_DEEP = 0.45f  // 深沉/更低音调
        
        /**
         * Volatile makes the published reference visible to every thread for the unlocked first
         * check in getInstance.
         */
        @Volatile
        private var instance: SettingsManager? = null
        
        fun getInstance(context: Context): SettingsManager {
            // This is double-checked locking. The second null check inside synchronized stops two
            // racing threads from each creating an instance. The context matters only on the first
            // call; later arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: SettingsManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
