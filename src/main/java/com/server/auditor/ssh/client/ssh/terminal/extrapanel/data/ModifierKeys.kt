/*
 * The extra-keys panel's modifier keys and the three states each can show: off, pressed for the
 * next key, or held until released.
 */
package com.server.auditor.ssh.client.ssh.terminal.extrapanel.data

enum class ModifierKey { CTRL, ALT, SHIFT }

enum class KeyToggleState { INITIAL, PRESSED, HOLD }
