/*
 * The state of a team member's invitation.
 */
package com.server.auditor.ssh.client.models

enum class TeamMemberInvitationStatus { PENDING }
