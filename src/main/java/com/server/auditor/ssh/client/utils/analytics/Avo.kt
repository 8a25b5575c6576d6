/*
 * The analytics event vocabulary: the enums whose values the app's events carry.
 */
package com.server.auditor.ssh.client.utils.analytics

object Avo {
    enum class EncryptionMigrationWizardStep { BEFORE_YOU_PROCEED, ENTER_PASSWORD, FORGOT_PASSWORD, SUCCESS, LANDING }
    enum class Auto { YES, NO }
    enum class FailReason { SERIALIZATION_ERROR }
    enum class ConnectionOrigin { DUPLICATED_TAB, QUICK_CONNECT, QUICK_CONNECT_RECENT, TAB_CONTEXT_MENU }
    enum class From { NAV_PANEL }
    enum class HostCreationMethod { ACTIVE_CONNECTION, EDITOR }
    enum class HostCreationOrigin { CONNECTIONS_SCREEN, NEW_CONNECTION_DIALOG }
    enum class NewVaultSource { VAULTS_FILTER }
    enum class OpenedFrom { SFTP_SCREEN }
}
