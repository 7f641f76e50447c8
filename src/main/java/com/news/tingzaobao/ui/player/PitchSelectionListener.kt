/*
 * Listens to a spinner and turns the chosen position into a pitch float. The value is stored in
 * the view model and settings and is applied to the TTS engine only when the fragment reports TTS
 * ready.
 */
package com.news.tingzaobao.ui.player

import android.view.View
import android.widget.AdapterView

/**
 * 音调选择监听器
 */
class PitchSelectionListener(
    private val pitchValues: Array<String>,
    private val fragment: PlayerFragment
) : AdapterView.OnItemSelectedListener {

    /**
     * 当音调被选中时触发
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes pitchValues directly, so the adapter must list the same entries in
        // the same order. A non-numeric entry throws NumberFormatException.
        val selectedPitch = pitchValues[position].toFloat()
        // 更新ViewModel中的值
        fragment.playerViewModel.setPitch(selectedPitch)
        
        // 保存到SettingsManager
        fragment.settingsManager.pitch = selectedPitch
        
        // 应用到TTS
        if (fragment.isTtsReady) {
            fragment.ttsManager.setPitch(selectedPitch)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // 不做处理
    }
}
