/*
 * Checks the update flow that runs when the app starts. The update object in StandIn data supplies
 * the latest version and the forced flag, and the installed versionName is set through the package
 * manager shadow. A newer version shows a dialog with both versions and the description,
 * cancelable unless the update is forced. An equal version shows no dialog. The last test clicks
 * the update button and plays the download service's part itself, then expects a
 * verification-failure toast and no started activity.
 */
package com.news.tingzaobao

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class UpdateTest : AppTestBase() {

    /**
     * Overwrites versionName in the shadow package info, so the app compares against the version
     * chosen here.
     */
    private fun installedVersion(versionName: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = versionName
    }

    private fun latest(version: String, forced: Boolean) = StandIn.edit {
        getJSONObject("update").put("latestVersion", version).put("forceUpdate", forced)
    }

    /**
     * The dialog appears only after work the test does not drive step by step, so it polls until
     * the latest dialog is showing.
     */
    private fun waitForDialog() = waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }

    @Test
    fun anOlderVersionShowsTheDialogWithBothVersionsAndTheDescription() {
        // Installed 1.1.9 against latest 1.2.0 counts as older, so the dialog must appear.
        latest("1.2.0", forced = false)
        installedVersion("1.1.9")
        startApp()
        waitForDialog()
        val dialog = ShadowDialog.getLatestDialog()
        val versions = dialog.findViewById<TextView>(R.id.versionInfo).text.toString()
        assertTrue(versions.contains("1.1.9") && versions.contains("1.2.0"))
        assertEquals("1. 修复已知问题\n2. 优化朗读体验", dialog.findViewById<TextView>(R.id.updateDescription).text)
        assertTrue(shadowOf(dialog).isCancelable)
    }

    @Test
    fun aForcedUpdateCannotBeCancelled() {
        // Only the latest version is changed here, and 2.0 must rank above the version the app
        // starts with.
        latest("2.0", forced = true)
        startApp()
        waitForDialog()
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
    }

    @Test
    fun theSameVersionShowsNoDialog() {
        startApp()
        // Waiting for home items shows that start-up loading has run before the test checks for
        // the absence of a dialog.
        waitUntil("home list") { activity.findViewById<RecyclerView>(R.id.news_recycler_view).adapter!!.itemCount > 0 }
        // Fifty rounds of idling and sleeping give a late dialog about half a second to appear
        // before the null check.
        repeat(50) { idle(); Thread.sleep(10) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun updateQueuesTheDownloadAndAMismatchedPackageIsNotInstalled() {
        // This version must rank above the installed one, or no dialog with an update button would
        // show.
        latest("1.0.1", forced = false)
        startApp()
        waitForDialog()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.updateButton).performClick()
        idle()
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Probes download ids 0 to 9, and single fails unless exactly one request was queued.
        val id = (0L..9L).single { shadowOf(manager).getRequest(it) != null }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        val url = "https://updates.example/download/tingzaobao-1.0.1.apk"
        assertEquals(url, request.uri.toString())

        // The download service's part: the file lands in Downloads and the download completes.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "tingzaobao-update.apk")
        file.parentFile!!.mkdirs()
        // The saved bytes are whatever the update URL serves, so the app's package check runs on
        // that content.
        file.writeBytes(URL(url).readBytes())
        // The request is marked successful before the completion broadcast, so the handler sees a
        // finished download when it looks the id up.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            .setPackage(activity.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
        // The downloaded file fails the app's package check, so only the failure toast appears.
        assertEquals("安装包校验失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        // No installer or other activity is started after the failed check.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
