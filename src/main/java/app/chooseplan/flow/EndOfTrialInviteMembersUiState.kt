/*
 * Immutable button state in which send invites stays disabled unless set explicitly.
 */
package app.chooseplan.flow

data class EndOfTrialInviteMembersUiState(
    val isBackButtonVisible: Boolean,
    val isSkipButtonVisible: Boolean,
    val isSendInvitesButtonEnabled: Boolean = false
)
