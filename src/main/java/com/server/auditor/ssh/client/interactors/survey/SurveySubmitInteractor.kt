/*
 * Sends a filled-in survey: the answers from the survey data store, the shown surveys from the
 * history store, analytics through the tracker, and the new-connection flow queue to run after.
 */
package com.server.auditor.ssh.client.interactors.survey

import app.di.KeyValueRepository
import app.sync.AnalyticsTracker
import app.sync.SurveyDataStore
import app.sync.SurveyHistoryStore
import com.server.auditor.ssh.client.app.TermiusStorage
import com.valmenex.torsano.libtermius.wrappers.NewConnectionFlowQueue

class SurveySubmitInteractor(
    private val torsanoStorage: TermiusStorage,
    private val keyValueRepository: KeyValueRepository,
    private val surveyHistoryStore: SurveyHistoryStore,
    private val surveyDataStore: SurveyDataStore,
    private val analyticsTracker: AnalyticsTracker,
    private val customerSurveyCachedDataInteractor: CustomerSurveyCachedDataInteractor,
    private val surveyServiceHelper: SurveyServiceHelper,
    private val newConnectionFlowQueue: NewConnectionFlowQueue
)
