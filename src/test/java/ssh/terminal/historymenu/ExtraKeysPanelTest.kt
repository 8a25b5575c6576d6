/*
 * The extra-keys panel. A tap on Ctrl arms it for the next key only, a double tap on Shift
 * holds it; terminal keys go out with the armed modifiers' meta bits; Arrows Lock toggles; a key
 * that is no terminal key goes to the screen. Then the label and icon rules of the shortcut
 * mapper.
 */
package ssh.terminal.historymenu

import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import app.terminal.state.getDisplayLabel
import app.terminal.state.keyValueToAction
import app.terminal.state.keyValueToLabel
import com.server.auditor.ssh.client.ssh.terminal.KeyType
import com.server.auditor.ssh.client.ui.terminal.data.TerminalKeyboardShortcut
import input.TerminalKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ui.icons.EnterIcon
import ui.icons.IconTheme
import terminal.ModifierKeysStore
import terminal.TerminalModifierKeys

@RunWith(RobolectricTestRunner::class)
class ExtraKeysPanelTest {

    @get:Rule
    val compose = createComposeRule()

    private val ctrl = TerminalKeyboardShortcut(KeyType.DIFFERENT_STATE, "", "Ctrl")

    @Test
    @Config(qualifiers = "w1200dp-h600dp")
    fun panelSendsKeysWithToggledModifiers() {
        val sent = mutableListOf<Pair<TerminalKey, Int>>()
        val actions = mutableListOf<String>()
        val store = ModifierKeysStore()
        compose.setContent {
            TerminalExtraKeysPanel(store, { key, mods -> sent += key to mods }, { actions += it.keyValue })
        }
        fun tap(label: String) {
            compose.onNodeWithText(label).performClick()
            // A toggle key waits out the double-tap window before it sends a single tap.
            compose.mainClock.advanceTimeBy(1_000)
        }

        tap("ctrl")
        assertEquals(TerminalModifierKeys(useCtrl = true), store.keys)
        compose.onNodeWithContentDescription("Up").performClick()
        tap("esc")
        compose.onNodeWithText("shift").performTouchInput { doubleClick() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("Left").performClick()
        compose.onNodeWithContentDescription("Left").performClick()
        compose.onNodeWithContentDescription("Arrows Lock").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("SFTP").performClick()
        compose.waitForIdle()

        // Ctrl armed by a tap goes with the next key only; Shift held by a double tap stays.
        assertEquals(
            listOf(TerminalKey.Key_UpArrow to 0x1000, TerminalKey.Key_Esc to 0, TerminalKey.Key_LeftArrow to 1, TerminalKey.Key_LeftArrow to 1),
            sent,
        )
        assertEquals(TerminalModifierKeys(useShift = true, holdShift = true), store.keys)
        assertEquals(listOf("SFTP"), actions)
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
