/*
 * Shows ConfirmDialog through its shared instance and reads the shown dialog back from
 * ShadowDialog. The test checks the hidden title and content, the default button words, and when
 * the button callbacks run.
 */
package app.parking.ui

import android.view.View
import android.widget.TextView
import app.parking.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogTest {
    @Test
    fun hidesNullTextsUsesDefaultWordsAndAnswersAfterDismiss() {
        val heard = mutableListOf<Pair<Int, Boolean>>()
        val context = RuntimeEnvironment.getApplication()
        // Each call shows a new dialog with both listeners and returns the latest dialog
        // Robolectric recorded.
        val show = {
            ConfirmDialog.instance.showDialog(context,
                negResListener = { d, which -> heard.add(which to (d as android.app.Dialog).isShowing) },
                posiResListener = { d, which -> heard.add(which to (d as android.app.Dialog).isShowing) })
            ShadowDialog.getLatestDialog()
        }
        var dialog = show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialogTitle).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialogContent).visibility)
        assertEquals("确定", dialog.findViewById<TextView>(R.id.positiveWord).text)
        assertEquals("取消", dialog.findViewById<TextView>(R.id.negativeWord).text)
        // Each listener records the button's which value and whether the dialog was still showing;
        // 1 to false and 0 to false mean both buttons answer after the dialog is dismissed.
        dialog.findViewById<View>(R.id.positiveWord).performClick()
        dialog = show()
        dialog.findViewById<View>(R.id.negativeWord).performClick()
        assertEquals(listOf(1 to false, 0 to false), heard)

        // When the texts are given, the title shows, "m" fills the content and "不" becomes the
        // negative word.
        ConfirmDialog.instance.showDialog(context, "m", "t", "好", "不")
        dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.dialogTitle).visibility)
        assertEquals("m", dialog.findViewById<TextView>(R.id.dialogContent).text)
        assertEquals("不", dialog.findViewById<TextView>(R.id.negativeWord).text)
    }
}
