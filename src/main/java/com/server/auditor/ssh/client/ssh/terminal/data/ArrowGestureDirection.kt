/*
 * Direction of a swipe read as an arrow key.
 */
package com.server.auditor.ssh.client.ssh.terminal.data

enum class ArrowGestureDirection { UP, DOWN, LEFT, RIGHT }
