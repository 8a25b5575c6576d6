/*
 * The customer survey: its cached data and its link to the sync service.
 */
package com.server.auditor.ssh.client.interactors.survey

class SurveyInteractor(
    private val customerSurveyCachedDataInteractor: CustomerSurveyCachedDataInteractor,
    private val surveyServiceHelper: SurveyServiceHelper
)
