/*
 * Opens the third bottom-bar destination. It checks that its version line carries the app's
 * version name and that its home button returns to the home screen.
 */
package com.news.tingzaobao

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.news.tingzaobao.ui.home.HomeFragment
import com.news.tingzaobao.ui.notifications.NotificationsFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationsTest : AppTestBase() {

    @Test
    fun theThirdTabShowsTheVersionAndItsHomeButtonReturnsHome() {
        startApp()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId =
            R.id.navigation_notifications
        idle()
        assertTrue(currentFragment() is NotificationsFragment)
        // The text is "版本 " followed by the version name, so a contains check on the name matches.
        assertTrue(activity.findViewById<TextView>(R.id.version_info).text.contains("1.0.0"))
        activity.findViewById<android.view.View>(R.id.home_navigation_button).performClick()
        idle()
        assertTrue(currentFragment() is HomeFragment)
    }
}
