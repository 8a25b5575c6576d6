/*
 * F3: the extra-keys panel's key faces. A tap on a toggle key (Ctrl) sends it once, a double tap
 * goes to its double-press handler, and the key maps to its modifier toggle; a terminal key sends
 * on tap; an arrow key held past the timeout goes to the touchpad arrows controller as a long
 * press instead of a key. Then the label and icon rules of the shortcut mapper.
 */
package ssh.terminal.historymenu

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import app.keyboard.toggle.toShortcutAction
import app.terminal.state.getDisplayLabel
import app.terminal.state.keyValueToAction
import app.terminal.state.keyValueToLabel
import com.server.auditor.ssh.client.ssh.terminal.KeyType
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.data.ModifierKey
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import keyboard.ShortcutAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.icons.EnterIcon
import ui.icons.IconTheme

@RunWith(RobolectricTestRunner::class)
class ExtraKeysPanelTest {

    @get:Rule
    val compose = createComposeRule()

    private val ctrl = TerminalKeyboardShortcut(KeyType.DIFFERENT_STATE, "", "Ctrl")
    private val esc = TerminalKeyboardShortcut(KeyType.TERMINAL_INPUT, "", "Esc")
    private val up = TerminalKeyboardShortcut(KeyType.ARROW_KEYS, "Up", "Up")

    @Test
    fun keysSendOnTapTogglesTellDoubleTapsAndArrowsGoToTheController() {
        val events = mutableListOf<String>()
        val controller = object : TouchpadArrowsController {
            override fun onPressStart(shortcut: TerminalKeyboardShortcut) { events += "start ${shortcut.keyValue}" }
            override fun onPressEnd(shortcut: TerminalKeyboardShortcut) { events += "end ${shortcut.keyValue}" }
            override fun onLongPress(shortcut: TerminalKeyboardShortcut) { events += "long ${shortcut.keyValue}" }
        }
        compose.setContent {
            CompositionLocalProvider(LocalTouchpadArrowsController provides controller) {
                Row {
                    listOf(ctrl, esc, up).forEach { key ->
                        TerminalExtraPanelKeyFace(
                            shortcut = key, longPressTimeout = 300, backgroundColor = Color.DarkGray,
                            textColor = Color.White, highlightColor = Color.Gray,
                            onKeyPress = { events += "key ${it.keyValue}" },
                            onDoubleKeyPress = { events += "double ${it.keyValue}" },
                            modifier = Modifier.width(60.dp),
                        )
                    }
                }
            }
        }

        compose.onNodeWithText("ctrl").performClick()
        // A toggle key waits out the double-tap window before it sends a single tap.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("ctrl").performTouchInput { doubleClick() }
        compose.onNodeWithText("esc").performClick()
        compose.onNodeWithContentDescription("Up").performTouchInput { longClick(durationMillis = 600) }
        compose.waitForIdle()
        assertEquals(listOf("key Ctrl", "double Ctrl", "key Esc", "start Up", "long Up", "end Up"), events)
        assertEquals(ShortcutAction.Modifier(ModifierKey.CTRL), ctrl.toShortcutAction)
    }

    @Test
    fun shortcutMapperRules() {
        assertEquals("ctrl", ctrl.getDisplayLabel())
        assertEquals("Mine", ctrl.copy(displayText = "Mine").getDisplayLabel())
        assertEquals("pgUp", keyValueToLabel("Pg Up"))
        assertEquals("F5", keyValueToLabel("F5"))
        assertSame(EnterIcon.get(IconTheme.Default), keyValueToAction("Enter"))
        assertNull(keyValueToAction("enter"))
        assertNull(keyValueToAction("Esc"))
    }
}
