/*
 * How an extra-keys panel key behaves: a toggle with states, a key sending terminal input, or an
 * arrow key.
 */
package com.server.auditor.ssh.client.ssh.terminal

enum class KeyType { DIFFERENT_STATE, TERMINAL_INPUT, ARROW_KEYS }
