/*
 * Checks the home screen as the app starts. It covers the bottom bar and the list of the tab the
 * hour picks, each tab's list and header, reloading on reselect, the error on an empty list, and
 * how a row, its listen button and start listening open the player with the list. It also checks
 * how the disc button follows PlayerViewModel's playing and paused states.
 */
package com.news.tingzaobao

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.news.tingzaobao.model.NewsItem
import com.news.tingzaobao.ui.home.HomeFragment
import com.news.tingzaobao.ui.player.PlayerFragment
import com.news.tingzaobao.ui.player.PlayerViewModel
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTestBase() {

    private fun view(id: Int): View = activity.findViewById(id)
    private val list get() = activity.findViewById<RecyclerView>(R.id.news_recycler_view)

    private fun waitForRows(ids: List<Int>) =
        waitUntil("rows $ids") { rowTitles(list) == ids.map { StandIn.title(it) } }

    @Test
    fun startsIntoHomeWithBottomBarAndTheHoursList() {
        startApp()
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(bottomBar.isShown)
        // The bar has three items, and home is selected at start.
        assertEquals(3, bottomBar.menu.size())
        assertEquals(R.id.navigation_home, bottomBar.selectedItemId)
        assertTrue(currentFragment() is HomeFragment)
        waitForRows(blockIds[hourBlock])
        assertEquals(hourBlock, activity.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
        assertEquals(View.GONE, view(R.id.loading_indicator).visibility)
        assertEquals(View.GONE, view(R.id.error_text).visibility)
    }

    @Test
    fun eachTabLoadsItsListAndSetsTheHeaderAndReselectingReloads() {
        startApp()
        waitForRows(blockIds[hourBlock])
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        val titles = listOf(R.string.focus_news, R.string.instant_news, R.string.popular_news)
        // Visits the popular tab (2) and then the hour tab not picked at start. Before 13:00
        // hourBlock is 0, so the loop selects tabs 2 and then 1.
        for (tab in listOf(2, 1 - hourBlock)) {
            tabs.getTabAt(tab)!!.select()
            waitForRows(blockIds[tab])
            assertEquals(activity.getString(titles[tab]),
                activity.findViewById<android.widget.TextView>(R.id.popular_news_title).text)
        }
        // Cuts both hour lists to their third article. The following select hits the tab the loop
        // left selected, so the list must reload on reselect. After 13:00 that is tab 0, showing
        // only article 103.
        StandIn.edit { getJSONObject("home").put("focus", JSONArray(listOf(103))).put("instant", JSONArray(listOf(203))) }
        tabs.getTabAt(1 - hourBlock)!!.select()
        waitForRows(listOf(blockIds[1 - hourBlock][2]))
    }

    @Test
    fun anEmptyListShowsTheErrorText() {
        // Both hour lists are empty, so whichever tab the hour picks loads nothing.
        StandIn.edit { getJSONObject("home").put("focus", JSONArray()).put("instant", JSONArray()) }
        startApp()
        waitUntil("error text") { view(R.id.error_text).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.GONE, view(R.id.loading_indicator).visibility)

        // "Start listening" on the empty list does nothing, then or on a later load.
        view(R.id.start_listening_button).performClick()
        // With the data restored, choosing the popular tab must load its rows and stay on home.
        // This proves the earlier tap on start listening queued no navigation.
        StandIn.restore()
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        waitForRows(blockIds[2])
        assertTrue(currentFragment() is HomeFragment)
    }

    @Test
    fun aRowOrStartListeningOpensThePlayerOnThatItemWithTheList() {
        startApp()
        val ids = blockIds[hourBlock]
        waitForRows(ids)
        // Uses the listen button of the second row. The player must get position 1 and the whole
        // list, in order, under newsList.
        list.getChildAt(1).findViewById<View>(R.id.listen_button).performClick()
        idle()
        val player = currentFragment() as PlayerFragment
        assertEquals(1, player.requireArguments().getInt("position"))
        val passed = player.requireArguments()
            .getParcelableArrayList("newsList", NewsItem::class.java)!!
        assertEquals(ids.map { StandIn.title(it) }, passed.map { it.title })

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        waitForRows(ids)
        // Start listening opens the player at the first item, position 0.
        view(R.id.start_listening_button).performClick()
        idle()
        assertEquals(0, (currentFragment() as PlayerFragment).requireArguments().getInt("position"))
    }

    @Test
    fun theDiscButtonShowsWhilePlayingAndOpensThePlayer() {
        startApp()
        val fab = view(R.id.fab_a_novel_info)
        val disc = view(R.id.vinyl_disc_container)
        // Stays invisible until playback has started.
        assertEquals(View.INVISIBLE, fab.visibility)
        val playerViewModel = ViewModelProvider(activity)[PlayerViewModel::class.java]
        // Drives the activity-scoped PlayerViewModel directly, so no player screen is needed for
        // the fab and disc to react.
        playerViewModel.setHasStartedPlaying(true)
        idle()
        assertEquals(View.VISIBLE, fab.visibility)
        assertEquals(View.VISIBLE, disc.visibility)
        playerViewModel.setIsPaused(true)
        idle()
        // Pausing hides the disc while the fab stays visible, and a tap on the fab still opens the
        // player.
        assertEquals(View.INVISIBLE, disc.visibility)
        fab.performClick()
        idle()
        assertTrue(currentFragment() is PlayerFragment)
    }
}
