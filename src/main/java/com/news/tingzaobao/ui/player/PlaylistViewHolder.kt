package com.news.tingzaobao.ui.player

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 播放列表条目的 ViewHolder
 */
class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view)
