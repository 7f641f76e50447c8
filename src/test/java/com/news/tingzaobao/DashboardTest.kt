/*
 * Drives the dashboard screen, reached through the bottom bar, against data that StandIn edits. It
 * checks that the first category loads by itself, that each category button loads its own list,
 * that a late reply for an earlier category is dropped, that empty and failed loads show their
 * errors, and that a row tap opens the player.
 */
package com.news.tingzaobao

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.news.tingzaobao.ui.dashboard.DashboardFragment
import com.news.tingzaobao.ui.player.PlayerFragment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : AppTestBase() {

    /**
     * Looked up on each use, because the views change as the screens are rebuilt.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.news_recycler_view)
    private fun text(id: Int) = activity.findViewById<TextView>(id)

    private fun openDashboard() {
        startApp()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        idle()
        assertTrue(currentFragment() is DashboardFragment)
    }

    /**
     * Polls until the titles of the laid-out rows equal, in order, the titles of the given article
     * ids in StandIn's data. A mismatch keeps it waiting until the timeout rather than failing at
     * once.
     */
    private fun waitForRows(ids: List<Int>) =
        waitUntil("rows $ids") { rowTitles(list) == ids.map { StandIn.title(it) } }

    @Test
    fun theFirstCategoryLoadsAndEachButtonLoadsItsOwn() {
        openDashboard()
        // The first category opens by itself with articles 401 to 403, and its title is "观点".
        waitForRows(listOf(401, 402, 403))
        assertEquals("观点", text(R.id.category_title).text)
        assertEquals(View.GONE, text(R.id.error_text).visibility)

        text(R.id.category_button5).performClick()
        waitForRows(listOf(801, 802, 803))
        assertEquals("中国", text(R.id.category_title).text)
        assertEquals("中国", text(R.id.category_button5).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_indicator).visibility)
    }

    @Test
    fun aLateReplyForAnEarlierCategoryDoesNotReplaceTheChosenOne() {
        // The first category, key "4", now answers 1.5 s late. Button5 is pressed before that
        // reply arrives, and runFor(2500) lets the late reply land. The rows, title and hidden
        // indicator must still belong to the chosen category.
        StandIn.edit { getJSONObject("categories").getJSONObject("4").put("delay", 1.5) }
        openDashboard()
        text(R.id.category_button5).performClick()
        waitForRows(listOf(801, 802, 803))
        runFor(2500)
        assertEquals(listOf(801, 802, 803).map { StandIn.title(it) }, rowTitles(list))
        assertEquals("中国", text(R.id.category_title).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_indicator).visibility)
    }

    @Test
    fun aCategoryWithoutEntriesShowsTheErrorDetailAndDebugTexts() {
        // Category "2" gets an empty article list. Its button must show the "not found" detail,
        // plus a debug text that names that category's list page, and no rows.
        StandIn.edit { getJSONObject("categories").getJSONObject("2").put("articles", JSONArray()) }
        openDashboard()
        text(R.id.category_button2).performClick()
        waitUntil("error") { text(R.id.error_text).visibility == View.VISIBLE }
        assertEquals("未找到新闻数据，请检查网络连接或选择其他栏目", text(R.id.error_detail_text).text)
        assertEquals(View.VISIBLE, text(R.id.debug_info_text).visibility)
        assertTrue(text(R.id.debug_info_text).text.contains("https://www.zaochenbao.com/plus/list.php?tid=2"))
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aFailedLoadShowsTheErrorMessage() {
        // Removing category "8" makes its request fail. Button4 loads it, so the detail text must
        // carry the 404 status.
        StandIn.edit { getJSONObject("categories").remove("8") }
        openDashboard()
        text(R.id.category_button4).performClick()
        waitUntil("error") { text(R.id.error_detail_text).text.contains("404") }
        assertEquals(View.VISIBLE, text(R.id.error_text).visibility)
        assertEquals(View.VISIBLE, text(R.id.error_detail_text).visibility)
    }

    @Test
    fun aRowOpensThePlayerOnThatItem() {
        openDashboard()
        waitForRows(listOf(401, 402, 403))
        // The third row: the player receives its index, 2, as the position argument.
        list.getChildAt(2).performClick()
        idle()
        val player = currentFragment() as PlayerFragment
        assertEquals(2, player.requireArguments().getInt("position"))
    }
}
