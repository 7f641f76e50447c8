/*
 * Sets up the app's single activity. It inflates the main layout, ties the bottom navigation bar
 * to the nav host's controller so that each bar item selects its destination, and then calls
 * VersionCheckUtil.checkVersion.
 */
package com.news.tingzaobao

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.news.tingzaobao.utils.VersionCheckUtil

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The cast holds only while the view with id nav_host_fragment_activity_main is a
        // NavHostFragment; any other fragment there throws ClassCastException before the bar is
        // wired.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        findViewById<BottomNavigationView>(R.id.nav_view)
            .setupWithNavController(navHostFragment.navController)

        // 启动时检查更新
        VersionCheckUtil.checkVersion(this)
    }
}
