/*
 * Base of the editor screens' fragments.
 */
package com.server.auditor.ssh.client.fragments.editors.base

import androidx.fragment.app.Fragment

abstract class BaseEditorFragment : Fragment()
