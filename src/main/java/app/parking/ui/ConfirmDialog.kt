/*
 * Builds and shows a centred confirmation dialog from an inflated layout, with an optional title
 * and message and two text buttons. The single lazily created instance holds no state, so each
 * showDialog call makes a fresh Dialog that lives only until one of its buttons dismisses it.
 */
package app.parking.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.parking.R

class ConfirmDialog private constructor() {
    public fun showDialog(context: Context, message: String? = null, title: String? = null, positiveText: String? = null, negativeText: String? = null, negResListener: DialogInterface.OnClickListener? = null, posiResListener: DialogInterface.OnClickListener? = null) {
        val dialog: Dialog = Dialog(context, R.style.customDialogStyle)
        // Outside taps are ignored, but cancelling with the back key is left on, and a cancel that
        // way calls neither listener.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.attributes?.gravity = Gravity.CENTER
        val contentView: View = View.inflate(context, R.layout.layout_confirm_dialog, null)
        val dialogTitle: TextView = contentView.findViewById(R.id.dialogTitle)
        // A null title or message hides its view with GONE, so the layout closes the gap instead
        // of showing an empty line.
        if (title != null) {
            dialogTitle.text = title
        } else {
            dialogTitle.setVisibility(View.GONE)
        }
        val dialogContent: TextView = contentView.findViewById(R.id.dialogContent)
        if (message != null) {
            dialogContent.text = message
        } else {
            dialogContent.setVisibility(View.GONE)
        }
        val positiveWord: TextView = contentView.findViewById(R.id.positiveWord)
        val negativeWord: TextView = contentView.findViewById(R.id.negativeWord)
        positiveWord.text = positiveText ?: context.getString(R.string.dialog_positive_btn)
        negativeWord.text = negativeText ?: context.getString(R.string.dialog_negative_btn)
        // listeners receive 1 for the positive button and 0 for the negative one
        positiveWord.setOnClickListener(fun (v: View) {
            // Dismissing before the callback means the dialog is already closed by the time the
            // listener runs.
            dialog.dismiss()
            if (posiResListener != null) {
                posiResListener.onClick(dialog, 1)
            }
        })
        negativeWord.setOnClickListener(fun (v: View) {
            dialog.dismiss()
            if (negResListener != null) {
                negResListener.onClick(dialog, 0)
            }
        })
        dialog.setContentView(contentView)
        dialog.show()
    }

    companion object {
        public val instance: ConfirmDialog by lazy { ConfirmDialog() }
    }
}
