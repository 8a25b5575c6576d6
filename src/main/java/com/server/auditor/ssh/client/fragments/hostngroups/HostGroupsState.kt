/*
 * The hosts-and-groups list's state (the group opened), shared with the vault sync.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

class HostGroupsState
