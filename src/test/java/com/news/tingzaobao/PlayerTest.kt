/*
 * Exercises the player screen, reached from the home list with the TTS engine ready. It checks
 * what is spoken and shown for each article, auto-play on and off, next, previous and the next
 * slots, pause and resume, the settings dialog and its storage, the playlist, recreation, cached
 * articles and the retry after a failed load. tts records every utterance, so the size of its list
 * counts how many times speech started. Each utterance is compared with what speech builds from
 * StandIn's article data.
 */
package com.news.tingzaobao

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.news.tingzaobao.ui.home.HomeFragment
import com.news.tingzaobao.ui.player.PlayerFragment
import com.news.tingzaobao.utils.SettingsManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

class PlayerTest : AppTestBase() {

    private val ids get() = blockIds[hourBlock]
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Reads the app's process-wide instance, which resetApp clears after each test.
     */
    private val settings get() = SettingsManager.getInstance(RuntimeEnvironment.getApplication())

    /** What the player speaks for an article: lead-in, title, body and closing text. */
    private fun speech(aid: Int): String {
        // For an article with paragraphs A and B, the expected text is listen_source + title +
        // type_name, then a space, "A\nB", a space, and transition_text.
        val article = StandIn.article(aid)
        val paragraphs = article.getJSONArray("paragraphs")
        val body = (0 until paragraphs.length()).joinToString("\n") { paragraphs.getString(it) }
        return activity.getString(R.string.listen_source) + article.getString("title") +
            activity.getString(R.string.type_name) + " " + body + " " +
            activity.getString(R.string.transition_text)
    }

    /**
     * Sets autoPlay only after startApp and ttsReady, on the settings instance the running app
     * uses. beforeTap lets a test edit the data after the rows have loaded but before the row is
     * tapped and the article requested.
     */
    private fun openFromHome(row: Int, autoPlay: Boolean = true, beforeTap: () -> Unit = {}) {
        startApp()
        ttsReady()
        settings.autoPlayNextEnabled = autoPlay
        val list = activity.findViewById<RecyclerView>(R.id.news_recycler_view)
        // Three rows are the articles of the hour's block.
        waitUntil("home rows") { rowTitles(list).size == 3 }
        beforeTap()
        list.getChildAt(row).performClick()
        idle()
        assertTrue(currentFragment() is PlayerFragment)
    }

    /**
     * Uses >= so that an extra utterance does not leave the wait hanging.
     */
    private fun waitForSpoken(count: Int) = waitUntil("$count spoken") { tts.spokenTextList.size >= count }

    /**
     * Runs ready main-looper tasks 30 times, with 10 ms real pauses between runs, so that replies
     * from other threads get handled. It does not move the looper clock.
     */
    private fun settle() = repeat(30) { idle(); Thread.sleep(10) }

    /** Opens the first article with auto-play off, lets it end, and taps play: returns the button
     * once the engine reports that speech has started again. */
    private fun playTheFirstArticleAgain(): ImageButton {
        // With auto-play off, speech ends after a single utterance, so the tap below starts the
        // same article a second time.
        openFromHome(0, autoPlay = false)
        waitForSpoken(1)
        settle()
        val button = activity.findViewById<ImageButton>(R.id.play_pause_button)
        button.performClick()
        // Runs one task at a time and stops as soon as the button shows the pause icon, so that no
        // queued work past the restart runs before the caller acts.
        while (shadowOf(button.drawable).createdFromResId != R.drawable.ic_pause_black_24dp) {
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        return button
    }

    @Test
    fun anArticleIsShownAndSpokenAndTheListPlaysOnToItsEnd() {
        openFromHome(0)
        // With auto-play on, the three articles play one after another, and the screen ends on the
        // last of them.
        waitForSpoken(3)
        settle()
        assertEquals(ids.map { speech(it) }, tts.spokenTextList)
        val last = StandIn.article(ids[2])
        assertEquals(last.getString("title"), text(R.id.current_news_title))
        assertEquals(last.getString("time"), text(R.id.current_news_date))
        // The source line ends with the last article's aid, for example view.php?aid=103 for the
        // morning block.
        assertTrue(text(R.id.news_source_url).endsWith("view.php?aid=${ids[2]}"))
        assertTrue(text(R.id.news_content_preview).startsWith(last.getJSONArray("paragraphs").getString(0)))
    }

    @Test
    fun withAutoPlayOffPlaybackStopsAfterTheArticle() {
        openFromHome(1, autoPlay = false)
        waitForSpoken(1)
        settle()
        // Only the second row's article is spoken, and the status returns to ready_to_play.
        assertEquals(listOf(speech(ids[1])), tts.spokenTextList)
        assertEquals(activity.getString(R.string.ready_to_play), text(R.id.current_news_status))

        click(R.id.expand_collapse_button)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.news_content_full).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.news_content_preview).visibility)
        val screenOn = activity.getString(R.string.screen_on)
        val before = text(R.id.screen_toggle_text)
        click(R.id.screen_toggle_button)
        // Whatever state it started in, the toggle flips the label. FLAG_KEEP_SCREEN_ON must then
        // match the new label.
        assertTrue((before == screenOn) != (text(R.id.screen_toggle_text) == screenOn))
        val keepOn = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        assertEquals(text(R.id.screen_toggle_text) == screenOn, keepOn)
        click(R.id.back_button)
        idle()
        assertTrue(currentFragment() is HomeFragment)
    }

    @Test
    fun reopeningAnArticleReadsItFromTheCacheFile() {
        openFromHome(0, autoPlay = false)
        waitForSpoken(1)
        val title = StandIn.title(ids[0])
        // The article's title changes in the data after its first play. The home list shows the
        // new title, but reopening the article must show and speak the title it had when first
        // played.
        StandIn.edit { getJSONObject("articles").getJSONObject("${ids[0]}").put("title", "网上的新标题") }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.news_recycler_view)
        waitUntil("home rows") { rowTitles(list).firstOrNull() == "网上的新标题" }
        list.getChildAt(0).performClick()
        waitForSpoken(2)
        assertEquals(title, text(R.id.current_news_title))
        assertTrue(tts.lastSpokenText.contains(title))
    }

    @Test
    fun nextPreviousAndTheNextSlotsMoveAndPlay() {
        openFromHome(0, autoPlay = false)
        waitForSpoken(1)
        assertEquals(StandIn.title(ids[1]), text(R.id.nextNewsTitleText1))
        // From the first article, the first slot holds the second article and the second slot is
        // shown. After moving to the second article, the second slot hides, since only one article
        // follows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.next_news_item_2).visibility)
        click(R.id.next_button)
        waitForSpoken(2)
        assertEquals(speech(ids[1]), tts.lastSpokenText)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.next_news_item_2).visibility)
        click(R.id.prev_button)
        waitForSpoken(3)
        assertEquals(speech(ids[0]), tts.lastSpokenText)
        // From the first article, a tap on the second slot jumps to the third. With nothing after
        // the third, the whole next card hides.
        click(R.id.next_news_item_2)
        waitForSpoken(4)
        assertEquals(speech(ids[2]), tts.lastSpokenText)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.next_news_card).visibility)
    }

    @Test
    fun nextWhileTheArticleIsStillLoadingPlaysTheNextOne() {
        openFromHome(0, autoPlay = false) {
            // The first article now answers 1 s late. Next is tapped before that reply arrives, so
            // only the second article may be spoken. runFor(1500) lets the late reply land and be
            // ignored.
            StandIn.edit { getJSONObject("articles").getJSONObject("${ids[0]}").put("delay", 1) }
        }
        click(R.id.next_button)
        waitForSpoken(1)
        runFor(1500)
        assertEquals(listOf(speech(ids[1])), tts.spokenTextList)
        assertEquals(StandIn.title(ids[1]), text(R.id.current_news_title))
    }

    @Test
    fun aRecreatedScreenStaysOnItsArticleWithoutReloading() {
        openFromHome(0, autoPlay = false)
        waitForSpoken(1)
        click(R.id.next_button)
        waitForSpoken(2)
        // After recreation the player must stay on the second article and must not speak again, so
        // the count stays at 2.
        controller.recreate()
        settle()
        assertTrue(currentFragment() is PlayerFragment)
        assertEquals(StandIn.title(ids[1]), text(R.id.current_news_title))
        assertEquals(2, tts.spokenTextList.size)
    }

    @Test
    fun playPauseAndResume() {
        val button = playTheFirstArticleAgain()
        button.performClick()
        // The first tap pauses, and the status shows re_pause.
        assertEquals(activity.getString(R.string.re_pause), text(R.id.current_news_status))
        button.performClick()
        // Resuming must speak only the body. Here that is the text between the first and the last
        // space of speech, which is the body only while the lead-in and closing texts contain no
        // spaces.
        val body = speech(ids[0]).substringAfter(" ").substringBeforeLast(" ")
        assertEquals(listOf(speech(ids[0]), speech(ids[0]), body), tts.spokenTextList)
    }

    @Test
    fun openingTheSettingsWhilePlayingDoesNotRestartSpeech() {
        playTheFirstArticleAgain()
        click(R.id.settings_button)
        // Android reports each spinner's initial selection once its listener is attached.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Replays those calls by hand with each spinner's current position. Speech must not start
        // again, so the count stays at the two utterances from playing twice.
        for (id in listOf(R.id.speech_rate_spinner, R.id.pitch_spinner)) {
            val spinner = dialog.findViewById<Spinner>(id)!!
            spinner.onItemSelectedListener!!.onItemSelected(spinner, null, spinner.selectedItemPosition, 0)
        }
        // Advances the looper clock by one second, so that any delayed work from the settings
        // would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, tts.spokenTextList.size)
    }

    @Test
    fun theSettingsAreSavedAppliedAndComeBack() {
        openFromHome(0, autoPlay = false)
        waitForSpoken(1)
        click(R.id.settings_button)
        idle()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<Switch>(R.id.auto_play_next_switch)!!.isChecked = true
        dialog.findViewById<Switch>(R.id.screen_control_switch)!!.isChecked = false
        // Spinner positions 2 and 0 must be saved as SPEECH_RATE_FASTEST and PITCH_DEEP.
        dialog.findViewById<Spinner>(R.id.speech_rate_spinner)!!.setSelection(2)
        dialog.findViewById<Spinner>(R.id.pitch_spinner)!!.setSelection(0)
        idle()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(settings.autoPlayNextEnabled)
        assertFalse(settings.screenOn)
        assertEquals(SettingsManager.SPEECH_RATE_FASTEST, settings.speechRate)
        assertEquals(SettingsManager.PITCH_DEEP, settings.pitch)
        // Reads the engine's private parameters. TextToSpeech stores rate and pitch as hundredths,
        // so 160 and 45 stand for 1.6 and 0.45.
        val engine = TextToSpeech::class.java.getDeclaredField("mParams").apply { isAccessible = true }
            .get(ShadowTextToSpeech.getLastTextToSpeechInstance()) as Bundle
        assertEquals(160, engine.getInt(TextToSpeech.Engine.KEY_PARAM_RATE))
        assertEquals(45, engine.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH))

        // As after a restart: the settings are read back from storage.
        SettingsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back on home, the fab, shown because playback has started, reopens the player on the
        // same article.
        activity.findViewById<View>(R.id.fab_a_novel_info).performClick()
        idle()
        click(R.id.settings_button)
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, dialog.findViewById<Spinner>(R.id.speech_rate_spinner)!!.selectedItemPosition)
        assertEquals(0, dialog.findViewById<Spinner>(R.id.pitch_spinner)!!.selectedItemPosition)
        assertFalse(dialog.findViewById<Switch>(R.id.screen_control_switch)!!.isChecked)
    }

    @Test
    fun aPlaylistTapJumpsAndPlays() {
        openFromHome(0, autoPlay = false)
        waitForSpoken(1)
        click(R.id.playlist_button)
        idle()
        val playlist = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.playlist_recycler_view)
        // Lays the playlist out by hand, so that its three rows exist as children for the checks.
        playlist.measure(0, 0)
        playlist.layout(0, 0, 720, 2000)
        assertEquals(3, playlist.childCount)
        // Only the current item, the first, shows the play icon.
        assertEquals(View.VISIBLE, playlist.getChildAt(0).findViewById<View>(R.id.play_icon).visibility)
        assertEquals(View.GONE, playlist.getChildAt(2).findViewById<View>(R.id.play_icon).visibility)
        playlist.getChildAt(2).performClick()
        waitForSpoken(2)
        assertEquals(speech(ids[2]), tts.lastSpokenText)
        // Choosing an entry also closes the playlist dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedLoadShowsReloadAndRetriesByItself() {
        // The first article is removed only after the rows load, so its request fails and the
        // reload button shows. Once the data is restored, the player must load and speak it
        // without a tap, and hide reload again.
        openFromHome(0) { StandIn.edit { getJSONObject("articles").remove("${ids[0]}") } }
        waitUntil("reload button") { activity.findViewById<View>(R.id.reload_button).visibility == View.VISIBLE }
        StandIn.restore()
        waitForSpoken(1)
        assertEquals(speech(ids[0]), tts.spokenTextList[0])
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reload_button).visibility)
    }
}
