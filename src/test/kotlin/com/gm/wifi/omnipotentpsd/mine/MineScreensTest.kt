/*
 * Checks three Mine sub-screens on their own. About shows its version, and its back button
 * finishes it. Feedback's contact dialog copies a number to the clipboard, and its type buttons
 * set feedbackType with only the chosen label highlighted. The usage popup window sits at the
 * bottom at full width and runs its animation until the activity is destroyed.
 */
package com.gm.wifi.omnipotentpsd.mine

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.ui.mine.AboutUsActivityMR
import com.gm.wifi.omnipotentpsd.ui.mine.FeedbackActivityMR
import com.gm.wifi.omnipotentpsd.ui.mine.UsageDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {

    @Test
    fun aboutShowsVersionAndBackCloses() {
        val about = Robolectric.buildActivity(AboutUsActivityMR::class.java).setup().get()
        // This label has no space after the V, unlike the one on the Mine screen.
        assertEquals("V1.0.1", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun feedbackContactDialogCopiesNumberAndTypeButtonsSetFeedbackType() {
        val feedback = Robolectric.buildActivity(FeedbackActivityMR::class.java).setup().get()
        feedback.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = feedback.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is fetched from the feedback activity, and its first clip item must hold
        // the number.
        assertEquals("100200300", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // Before any click the type is 1.
        assertEquals(1, feedback.feedbackType)
        // The button for type 1 is clicked last, so the loop also checks that the type can return
        // to its starting value after 2, 3 and 99.
        val buttons = listOf(R.id.rb_ts to 2, R.id.rb_gz to 3, R.id.rb_qt to 99, R.id.rb_jy to 1)
        // The highlight colour is resolved from resources, so the check follows the colour defined
        // there.
        val highlight = feedback.getColor(R.color.selected_type)
        buttons.forEach { (button, type) ->
            feedback.findViewById<View>(button).performClick()
            assertEquals(type, feedback.feedbackType)
            // Only the chosen type's label is highlighted.
            buttons.forEach { (other, _) ->
                assertEquals(other == button, feedback.findViewById<TextView>(other).currentTextColor == highlight)
            }
        }
    }

    @Test
    fun usagePopupSitsAtBottomFullWidthAndAnimatesUntilDestroyed() {
        val controller = Robolectric.buildActivity(UsageDialogActivity::class.java).setup()
        val activity = controller.get()
        val params = activity.window.attributes
        // Masking keeps only the vertical bits, so horizontal gravity flags may be combined with
        // BOTTOM.
        assertEquals(Gravity.BOTTOM, params.gravity and Gravity.VERTICAL_GRAVITY_MASK)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width)
        val anim = activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(anim.isRunning)
        // Drives the lifecycle down to destroy, after which the animation must have stopped.
        controller.pause().stop().destroy()
        assertFalse(anim.isRunning)
    }
}
