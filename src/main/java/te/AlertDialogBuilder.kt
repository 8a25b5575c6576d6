/*
 * The app's alert dialog builder: Material's, so dialogs follow the Material theme.
 */
package te

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AlertDialogBuilder(context: Context) : MaterialAlertDialogBuilder(context)
