/*
 * The snippet and package editors, plain dialogs over the screen that opens them: a snippet's
 * title, script and package (none or a stored one), a package's name. Save writes the row through
 * DbWriter (marked changed for the next sync) in its package's vault or the default vault, a
 * snippet with the structure of its script's variables, and has the vault's lists reload; an empty
 * script or name is refused with a message on its field and nothing is saved.
 */
package snippets

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import app.di.AppDatabaseAccess
import app.vaults.VaultsDataSource
import app.vaults.ui.VaultKeyIdProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser
import storage.DbWriter

object SnippetEditor {

    /** Edits the snippet [id], or a new one in the package [packageId] when [id] is null. */
    fun showSnippet(context: Context, id: Long?, packageId: Long? = null) {
        val db = AppDatabaseAccess.getInstance()
        val snippet = id?.let { db.snippetDBAdapter.getItemByLocalId(it) } ?: SnippetDBModel().apply { this.packageId = packageId }
        val packages = db.snippetPackageDBAdapter.getItemListWhichNotDeleted()
        val title = EditText(context).apply { setHint(R.string.snippet_title_hint); setText(snippet.title) }
        val script = EditText(context).apply { setHint(R.string.snippet_script_hint); setText(snippet.expression) }
        val pick = Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                listOf(context.getString(R.string.snippet_no_package)) + packages.map { it.label })
            setSelection(packages.indexOfFirst { it.idInDatabase == snippet.packageId } + 1)
        }
        show(context, if (id == null) R.string.snippets_new_snippet else R.string.snippet_edit, title, script, pick) {
            if (script.text.isBlank()) {
                script.error = context.getString(R.string.snippet_script_required)
                return@show null
            }
            val pkg = packages.getOrNull(pick.selectedItemPosition - 1)
            snippet.title = title.text.toString()
            snippet.expression = script.text.toString()
            snippet.scriptStructure = SnippetScriptParser.structure(snippet.expression)
            snippet.packageId = pkg?.idInDatabase
            snippet.vaultKeyId = pkg?.vaultKeyId ?: if (id == null) VaultKeyIdProvider.getDefaultKeyId() else snippet.vaultKeyId
            DbWriter.save(snippet)
        }
    }

    /** A new package in the default vault. */
    fun showPackage(context: Context) {
        val name = EditText(context).apply { setHint(R.string.package_name_hint) }
        show(context, R.string.snippets_new_package, name) {
            if (name.text.isBlank()) {
                name.error = context.getString(R.string.package_name_required)
                return@show null
            }
            DbWriter.save(SnippetPackageDBModel(name.text.toString(), false, VaultKeyIdProvider.getDefaultKeyId()))
        }
    }

    /** A dialog of [fields] whose Save runs [save]; it closes, and the lists reload, once a row is saved. */
    private fun show(context: Context, title: Int, vararg fields: View, save: () -> Long?) {
        val pad = (20 * context.resources.displayMetrics.density).toInt()
        val form = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, 0) }
        fields.forEach(form::addView)
        val dialog = AlertDialog.Builder(context).setTitle(title).setView(form)
            .setPositiveButton(R.string.snippet_save, null).setNegativeButton(R.string.dialog_cancel, null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (save() != null) {
                VaultsDataSource.getInstance().notifyChanged()
                dialog.dismiss()
            }
        }
    }
}
