package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Lets the main looper's clock and the app's own threads run until [done] gives a value. */
fun <T : Any> waitFor(done: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        done()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** The activity that [intent] names, created as the host creates it. */
@Suppress("UNCHECKED_CAST")
fun start(intent: Intent): ActivityController<Activity> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

/** The activity the app started next. */
fun startedActivity(): ActivityController<Activity> = start(waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity })

/** The texts of the text views in [view]'s tree, in order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The visible view that shows [text], in the dialog over the activity or else in the activity. */
fun Activity.withText(text: String): View? {
    fun find(v: View): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString().trim() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    return dialog?.window?.decorView?.let(::find) ?: find(window.decorView)
}

/** A person's tap on [text]: it goes to the list row or the clickable view around the text. */
fun Activity.tap(text: String) {
    var v: View = waitFor { withText(text) }
    while (true) {
        val parent = v.parent
        if (parent is AdapterView<*>) {
            val position = parent.getPositionForView(v)
            parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
            break
        }
        if (v.isClickable || parent !is View) {
            v.performClick()
            break
        }
        v = parent
    }
    shadowOf(Looper.getMainLooper()).idle()
}
