/*
 * View bindings of the connection flow's step layouts and of the identity and passkey rows: each
 * holds its root and the views its step view or row holder fills.
 */
package debugpanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/**
 * Inflates with attachToRoot false so the layout gets the parent's layout params without being
 * added, then adds it by hand only when attach is true. A null parent with attach true throws at
 * the !! operator.
 */
private fun inflate(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attach) parent!!.addView(it) }

/**
 * All lookups run once, at construction. Each id must exist under root with a compatible view
 * type, or construction throws, because the fields are non-null and typed.
 */
class ConnectionFlowBinding(val root: View) {
    val requestText: TextView = root.findViewById(R.id.request_text)
    val saveToHostSwitch: CompoundButton = root.findViewById(R.id.save_to_host_switch)
    val identityList: RecyclerView = root.findViewById(R.id.identity_list)
}

class FingerprintStepBinding(val root: View) {
    val hostFingerprintText: TextView = root.findViewById(R.id.host_fingerprint_text)
    val continueButton: Button = root.findViewById(R.id.continue_button)
}

/**
 * Both buttons are looked up inside this root, so ids such as continue_button can repeat across
 * step layouts without clashing.
 */
class PasswordStepBinding(val root: View) {
    val interactivePromptText: TextView = root.findViewById(R.id.interactive_prompt_text)
    /**
     * The layout wrapping the input field is typed as a plain View, so only View members are
     * available on it.
     */
    val interactiveInputLayout: View = root.findViewById(R.id.interactive_input_layout)
    val interactiveInputField: EditText = root.findViewById(R.id.interactive_input_field)
    val continueButton: Button = root.findViewById(R.id.continue_button)
    val cancelButton: Button = root.findViewById(R.id.cancel_button)
}

class VariableErrorStepBinding(val root: View) {
    val titleText: TextView = root.findViewById(R.id.title_text)
    val commandText: TextView = root.findViewById(R.id.command_text)
    val footerText: TextView = root.findViewById(R.id.footer_text)
    val retryButton: Button = root.findViewById(R.id.retry_button)
}

/**
 * The constructor is private, so instances come only from inflate.
 */
class IdentityItemBinding private constructor(val root: View) {
    val imgIdentityIcon: ImageView = root.findViewById(R.id.img_identity_icon)
    val txtIdentityTitle: TextView = root.findViewById(R.id.txt_identity_title)
    val txtIdentityFooter: TextView = root.findViewById(R.id.txt_identity_footer)

    companion object {
        // @JvmStatic lets Java callers write IdentityItemBinding.inflate(...) without going
        // through Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            IdentityItemBinding(inflate(inflater, R.layout.identity_item, parent, attach))
    }
}

/**
 * failed_state_title is looked up within this row only, so the same id in PasskeyItemBinding
 * refers to a different view.
 */
class ItemPasskeyBinding private constructor(val root: View) {
    val tvServerId: TextView = root.findViewById(R.id.tv_server_id)
    val tvServerName: TextView = root.findViewById(R.id.tv_server_name)
    val stateIcon: ImageView = root.findViewById(R.id.state_icon)
    val failedStateTitle: TextView = root.findViewById(R.id.failed_state_title)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemPasskeyBinding(inflate(inflater, R.layout.item_passkey, parent, attach))
    }
}

/**
 * All six views are found once here. Holders set them on each bind rather than searching for them
 * again.
 */
class PasskeyItemBinding private constructor(val root: View) {
    val icBioKey: ImageView = root.findViewById(R.id.ic_bio_key)
    val keyStatusIcon: ImageView = root.findViewById(R.id.key_status_icon)
    val failedStateTitle: TextView = root.findViewById(R.id.failed_state_title)
    val tvPublicKey: TextView = root.findViewById(R.id.tv_public_key)
    val tvKeyType: TextView = root.findViewById(R.id.tv_key_type)
    val tvKeyFooter: TextView = root.findViewById(R.id.tv_key_footer)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PasskeyItemBinding(inflate(inflater, R.layout.passkey_item, parent, attach))
    }
}

/**
 * This binding holds only root. The header layout's views are never looked up.
 */
class HeaderItemBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            HeaderItemBinding(inflate(inflater, R.layout.header_item, parent, attach))
    }
}
