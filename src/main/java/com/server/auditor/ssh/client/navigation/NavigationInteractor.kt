/*
 * What the app's navigation reads: the account, its in-app notifications, the clock, the
 * session-log settings, analytics, the data sync and the stored state.
 */
package com.server.auditor.ssh.client.navigation

import app.sync2.DataSyncInteractor
import app.sync2.SessionLogSettingsInteractor
import app.sync2.TimeProvider
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.repo.AccountRepository
import com.server.auditor.ssh.client.app.repo.InAppNotificationsApiRepository
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

class NavigationInteractor(
    private val accountRepository: AccountRepository,
    private val inAppNotificationsRepository: InAppNotificationsApiRepository,
    private val timeProvider: TimeProvider,
    private val sessionLogSettingsInteractor: SessionLogSettingsInteractor,
    private val avoAnalytics: AvoAnalytics,
    private val dataSyncInteractor: DataSyncInteractor,
    private val torsanoStorage: TermiusStorage
)
