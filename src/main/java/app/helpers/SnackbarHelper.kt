/*
 * Builds Material Snackbars on a given view in a few fixed color schemes, plus one variant that
 * hides the standard message and shows an inflated custom layout instead. Each resource-id variant
 * resolves its string with Context.getText, which keeps styled text, and passes the result to the
 * matching CharSequence variant. All colors are read from the given context at build time, and the
 * snackbar is returned without being shown.
 */
package app.helpers

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R

abstract class SnackbarHelper {
    companion object {
        fun makeSnackbarFromResource(context: Context, view: View, stringResId: Int, duration: Int): Snackbar {
            return makeSnackbar(context, view, context.getText(stringResId), duration)
        }

        fun makeSnackbar(context: Context, view: View, text: CharSequence, duration: Int): Snackbar {
            // Both the text and the action text are white here, and the background tint is palette_red_light.
            return Snackbar.make(view, text, duration)
                .setTextColor(ContextCompat.getColor(context, R.color.palette_white))
                .setActionTextColor(ContextCompat.getColor(context, R.color.palette_white))
                .setBackgroundTint(ContextCompat.getColor(context, R.color.palette_red_light))
        }

        fun makeInfoSnackbarFromResource(context: Context, view: View, stringResId: Int, duration: Int): Snackbar {
            return makeInfoSnackbar(context, view, context.getText(stringResId), duration)
        }

        fun makeInfoSnackbar(context: Context, view: View, text: CharSequence, duration: Int): Snackbar {
            // Differs from makeSnackbar only in passing the color obtained for the colorPrimary
            // attribute to the action text and tinting with colorInfoSnackbarBackground.
            return Snackbar.make(view, text, duration)
                .setTextColor(ContextCompat.getColor(context, R.color.palette_white))
                .setActionTextColor(context.getColorFromAttr(R.attr.colorPrimary))
                .setBackgroundTint(ContextCompat.getColor(context, R.color.colorInfoSnackbarBackground))
        }

        fun makeVaultSuccessSnackbar(context: Context, view: View, text: String, duration: Int): Snackbar {
            val snackbar = Snackbar.make(view, text, duration)
            // The cast throws ClassCastException if the snackbar's view is not a SnackbarLayout.
            val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
            val messageTextView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
            // INVISIBLE rather than GONE hides the default message text but keeps its space in the
            // layout.
            messageTextView.setVisibility(View.INVISIBLE)
            // Inflated with no parent, so the root's own layout attributes are not applied when it
            // is added below.
            val customView = LayoutInflater.from(context).inflate(R.layout.snackbar_vault_success_move, null)
            val successTitle = customView.findViewById<AppCompatTextView>(R.id.success_title)
            // Safe call: if the layout has no success_title view, the snackbar shows no title
            // text.
            successTitle?.setText(text)
            // Fixing paddings of parent snackbar layout
            snackbarLayout.setPadding(0, 0, 0, 0)
            // A transparent background means only the custom view's own drawing shows.
            snackbarLayout.setBackgroundColor(Color.TRANSPARENT)
            // Index 0 places the custom view before the existing children, so it is drawn first,
            // beneath them.
            snackbarLayout.addView(customView, 0)
            return snackbar
        }

        fun makePrimarySnackbarFromResource(context: Context, view: View, stringResId: Int, duration: Int): Snackbar {
            return makePrimarySnackbar(context, view, context.getText(stringResId), duration)
        }

        fun makePrimarySnackbar(context: Context, view: View, text: CharSequence, duration: Int): Snackbar {
            // Uses the same white values as the other styles, with the background tint taken from
            // the colorPrimary attribute.
            return Snackbar.make(view, text, duration)
                .setTextColor(ContextCompat.getColor(context, R.color.palette_white))
                .setActionTextColor(ContextCompat.getColor(context, R.color.palette_white))
                .setBackgroundTint(context.getColorFromAttr(R.attr.colorPrimary))
        }
    }
}
