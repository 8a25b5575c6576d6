/*
 * The launcher: the terminal screen, laid out with the tab bar, the session pager, the extra keys
 * panel and the popup frame that the tab bar's host looks up.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.debug.DebugPanelFragment
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import kotlinx.coroutines.launch

class TerminalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terminal)
        lifecycleScope.launch { NavigationRouterActivity.openForAccountState(this@TerminalActivity) }
        DebugPanelFragment.offer(this)
    }
}
