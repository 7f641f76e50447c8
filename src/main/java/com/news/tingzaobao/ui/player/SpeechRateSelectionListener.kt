/*
 * Listens to a spinner and turns the chosen position into a speech-rate float. The value is saved
 * to the view model and settings and is pushed to the TTS engine only once the fragment reports
 * TTS ready.
 */
package com.news.tingzaobao.ui.player

import android.view.View
import android.widget.AdapterView

/**
 * 语速选择监听器
 */
class SpeechRateSelectionListener(
    private val speechRateValues: Array<String>,
    private val fragment: PlayerFragment
) : AdapterView.OnItemSelectedListener {

    /**
     * 当语速被选中时触发
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position maps one-to-one onto speechRateValues, so "1.5" at position 2 gives 1.5f. A
        // non-numeric entry throws NumberFormatException.
        val selectedRate = speechRateValues[position].toFloat()
        // 更新ViewModel中的值
        fragment.playerViewModel.setSpeechRate(selectedRate)
        
        // 保存到SettingsManager
        fragment.settingsManager.speechRate = selectedRate
        
        // 应用到TTS
        if (fragment.isTtsReady) {
            fragment.ttsManager.setSpeechRate(selectedRate)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // 不做处理
    }
}
