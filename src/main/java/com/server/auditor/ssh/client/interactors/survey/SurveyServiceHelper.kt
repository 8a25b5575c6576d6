/*
 * The survey's link to the sync service.
 */
package com.server.auditor.ssh.client.interactors.survey

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

class SurveyServiceHelper(private val syncServiceHelper: SyncServiceHelper)
