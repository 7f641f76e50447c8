package com.news.tingzaobao

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.news.tingzaobao.ui.player.TtsManager
import com.news.tingzaobao.utils.SettingsManager
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Starts the app as a user does, in Robolectric as its host, against the stand-in in stubs/
 * (started by the build on a copy of the sample data whose path is the stub.data property).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTestBase {

    /** The home block that the hour picks: focus before 13:00, instant after. */
    protected val hourBlock = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 13) 0 else 1
    /**
     * Article ids in row order for home tabs 0, 1 and 2 (focus, instant, popular), as served from
     * the StandIn data.
     */
    protected val blockIds = listOf(listOf(101, 102, 103), listOf(201, 202, 203), listOf(301, 302, 303))

    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity: MainActivity get() = controller.get()

    /** The device's TTS engine, with Chinese installed, as the host provides it. */
    protected fun startApp(): MainActivity {
        // Registered before setup so Chinese is available to any engine the app creates while the
        // activity starts.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /** The engine reports that it is ready. */
    protected fun ttsReady() {
        // Only the most recently created engine is told it is ready, so this assumes the app's
        // engine was created last.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener
            .onInit(TextToSpeech.SUCCESS)
        idle()
    }

    protected val tts: ShadowTextToSpeech
        get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * Throws if no navigation has set a primary fragment yet.
     */
    protected fun currentFragment(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.primaryNavigationFragment!!

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, with its clock, until the condition holds (bounded). */
    protected fun waitUntil(what: String, condition: () -> Boolean) {
        // A real-time limit of 20 s: each pass moves the looper clock 10 ms, while replies arrive
        // on IO threads in real time, hence the sleep.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper, with its clock, for a while of real time (late replies land). */
    protected fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Laid out exactly 720×4000 px so every row binds. Only rows that are laid out are read, so
     * rows past 4000 px would be missed.
     */
    protected fun rowTitles(recyclerView: RecyclerView): List<String> {
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        recyclerView.layout(0, 0, 720, 4000)
        return (0 until recyclerView.childCount).map {
            recyclerView.getChildAt(it).findViewById<TextView>(R.id.news_title).text.toString()
        }
    }

    /**
     * Hidden subtrees are skipped as a whole, and isShown also checks every ancestor.
     */
    protected fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @After
    fun resetApp() {
        // Done first, so the next test's StandIn reads the sample data unchanged.
        StandIn.restore()
        // The app keeps these as process-wide singletons; each test gets a new Application.
        if (TtsManager.hasInstance()) {
            TtsManager.getInstance(RuntimeEnvironment.getApplication()).shutdown()
        }
        // Without this, the next test's SettingsManager would still be tied to the previous
        // Application.
        SettingsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(null, null)
    }
}

/** The stand-in's data file: tests change it, and it is read again on every request. */
object StandIn {
    private val dataFile = File(System.getProperty("stub.data")!!)
    /**
     * Read on first use, which always happens before any write. Every edit therefore starts from
     * the unedited sample, not from an earlier edit.
     */
    private val original: String by lazy { dataFile.readText() }

    fun edit(change: JSONObject.() -> Unit) {
        val data = JSONObject(original)
        data.change()
        write(data.toString())
    }

    fun restore() = write(original)

    /** Replaced whole, so the stand-in never reads a half-written file. */
    private fun write(text: String) {
        val next = File("$dataFile.next")
        next.writeText(text)
        // Fails the test if the rename does not replace the file.
        check(next.renameTo(dataFile))
    }

    /**
     * Reads the unedited data, so values changed by StandIn.edit are not seen here.
     */
    fun article(aid: Int): JSONObject =
        JSONObject(original).getJSONObject("articles").getJSONObject("$aid")

    fun title(aid: Int): String = article(aid).getString("title")
}
