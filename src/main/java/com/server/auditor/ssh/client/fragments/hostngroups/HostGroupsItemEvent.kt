/*
 * The event behind a row interaction, as the row reports it: a click, a long click or a touch.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

enum class HostGroupsItemEvent { CLICK, LONG_CLICK, TOUCH }
