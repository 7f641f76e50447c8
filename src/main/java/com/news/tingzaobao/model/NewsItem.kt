/*
 * A news entry that can cross screens as a Parcelable. writeToParcel writes title, url, source and
 * date as four strings, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.news.tingzaobao.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 新闻条目：列表和播放页共用，按值比较，可放入导航参数
 */
data class NewsItem(
    val title: String,
    val url: String,
    val source: String = "",
    val date: String = ""
) : Parcelable {

    /**
     * A null string read from the parcel becomes empty, which matches the empty defaults of source
     * and date.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(source)
        parcel.writeString(date)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR, so the platform finds it when it rebuilds items, for example a list read back
     * with getParcelableArrayList.
     */
    companion object CREATOR : Parcelable.Creator<NewsItem> {
        override fun createFromParcel(parcel: Parcel): NewsItem = NewsItem(parcel)

        override fun newArray(size: Int): Array<NewsItem?> = arrayOfNulls(size)
    }
}
