package com.gm.wifi.omnipotentpsd.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.adapter.OverallFunTwoAdapter
import com.gm.wifi.omnipotentpsd.utils.ActivityStack
import com.gm.wifi.omnipotentpsd.utils.SpUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import quabenia.app.module.core.ui.wifi.scan.WifiScanner
import java.time.Duration

private val launched = mutableListOf<ActivityController<out Activity>>()
private var framesWerePaused = false
private var frameDelay = Duration.ZERO

/** Frames come every 16 ms of looper clock. Objects that outlive a test: ActivityStack, WifiScanner. */
fun freshAppState() {
    framesWerePaused = ShadowChoreographer.isPaused()
    frameDelay = ShadowChoreographer.getFrameDelay()
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    ActivityStack.instance.popAllActivity()
    WifiScanner.wifiManager = null
    WifiScanner.scanList.clear()
}

/** Destroys what the test started, so no timer or EventBus subscriber outlives it. */
fun closeAll() {
    launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    launched.clear()
    ShadowChoreographer.setFrameDelay(frameDelay)
    ShadowChoreographer.setPaused(framesWerePaused)
}

/** Destroys the activities that finished, as the system would, then advances frame by frame. */
fun idle(ms: Long = 0) {
    launched.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    var left = maxOf(ms, 16L)
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(16L, left)))
        left -= 16L
    }
}

/** Stores each guide's last run [minutesAgo] minutes back on the wall clock the app reads. */
fun ran(minutesAgo: Long, vararg names: String) =
    names.forEach { SpUtils.put("guide_${it}_time", System.currentTimeMillis() - minutesAgo * 60_000L) }

inline fun <reified T : Activity> start(vararg extras: Pair<String, Int>): T =
    open(Intent(RuntimeEnvironment.getApplication(), T::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }) as T

/** Starts the activity an intent names, as the system would. */
fun open(intent: Intent): Activity = Robolectric.buildActivity(
    Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
).also { launched += it }.setup().get().also { idle() }

fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

fun assertOpens(cls: Class<*>, intent: Intent?, vararg extras: Pair<String, Any>) {
    assertEquals(cls.name, intent?.component?.className)
    extras.forEach { (key, value) -> assertEquals(key, value, intent!!.extras!!.get(key)) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = window.decorView.text(id)
fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** Steps a checklist page's 800 ms timer and checks its rows tick off one by one, top first. */
fun assertRowsCompleteInOrder(page: Activity, rows: Int) {
    val list = page.findViewById<RecyclerView>(R.id.rc_list)
    val items = (list.adapter as OverallFunTwoAdapter).data
    for (done in 0..rows) {
        assertEquals(List(rows) { it < done }, items.map { it.isComplete })
        items.indices.forEach { i ->
            val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: return@forEach
            assertEquals(items[i].isComplete, row.findViewById<View>(R.id.im_fun).visibility == View.VISIBLE)
        }
        idle(800)
    }
}
