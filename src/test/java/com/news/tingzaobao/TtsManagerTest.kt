/*
 * Drives the TtsManager singleton inside a started app and reads what was spoken from
 * tts.spokenTextList. Long text must be split into chunks that end at 。 and join back into the
 * original. Pausing and then resuming must repeat the interrupted chunk. Stopping the activity
 * must release the wake lock, and a set pendingAutoPlay flag must lead to an AUTO_PLAY_NEXT
 * broadcast once the activity starts again. Each test calls startApp and then ttsReady before
 * speaking.
 */
package com.news.tingzaobao

import android.os.Looper
import android.os.PowerManager
import com.news.tingzaobao.ui.player.TtsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

class TtsManagerTest : AppTestBase() {

    /**
     * This is a getter, so each use calls getInstance with the current application.
     */
    private val ttsManager get() = TtsManager.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun aTextOver3000CharactersIsSpokenInChunksEndingAtSentenceMarks() {
        startApp()
        ttsReady()
        // Sentences are 7 characters plus the digits of their number: 9×8 + 90×9 + 301×10 = 3892
        // characters in all.
        val text = (1..400).joinToString("") { "第${it}句新闻内容。" }
        assertTrue(text.length > 3000)
        ttsManager.speak(text)
        waitUntil("all chunks") { tts.spokenTextList.joinToString("") == text }
        val chunks = tts.spokenTextList
        assertTrue(chunks.size > 1)
        // No chunk may exceed 3001 characters. Every chunk except the last must end at 。, so
        // splits fall only at sentence ends.
        assertTrue(chunks.all { it.length <= 3001 })
        assertTrue(chunks.dropLast(1).all { it.endsWith("。") })
        assertEquals(text, chunks.joinToString(""))
    }

    @Test
    fun resumingAPausedLongTextGoesOnFromThePausedChunk() {
        startApp()
        ttsReady()
        val text = (1..400).joinToString("") { "第${it}句新闻内容。" }
        ttsManager.speak(text)
        // Runs main-looper tasks one at a time until a second chunk has been spoken, so the pause
        // lands at chunk index 1.
        while (tts.spokenTextList.size < 2) shadowOf(Looper.getMainLooper()).runOneTask()
        ttsManager.pause()
        ttsManager.resume(text)
        // The third utterance equals the second, so resume restarted at the paused chunk rather
        // than at the beginning or the next chunk.
        assertEquals(tts.spokenTextList[1], tts.spokenTextList[2])
    }

    @Test
    fun goingToTheBackgroundReleasesTheWakeLockAndAPendingAutoPlayIsReplayed() {
        startApp()
        ttsReady()
        ttsManager.speak("一句话。")
        val wakeLock: PowerManager.WakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        idle()
        // Pausing and stopping the activity must release the wake lock that speak acquired.
        controller.pause().stop()
        assertFalse(wakeLock.isHeld)

        // pendingAutoPlay is private, so reflection sets it to true as if an auto-play were
        // waiting.
        TtsManager::class.java.getDeclaredField("pendingAutoPlay").apply { isAccessible = true }
            .set(ttsManager, true)
        val app = RuntimeEnvironment.getApplication()
        // The count taken before start means only a broadcast sent after the restart satisfies the
        // wait.
        val before = shadowOf(app).broadcastIntents.count { it.action == "com.news.tingzaobao.AUTO_PLAY_NEXT" }
        controller.start()
        waitUntil("auto-play broadcast") {
            shadowOf(app).broadcastIntents.count { it.action == "com.news.tingzaobao.AUTO_PLAY_NEXT" } > before
        }
        // Once the broadcast is sent, the flag is cleared.
        assertFalse(ttsManager.hasPendingAutoPlay())
    }
}
