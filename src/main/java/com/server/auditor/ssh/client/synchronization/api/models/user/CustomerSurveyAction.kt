/*
 * What the user did with the customer survey.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

enum class CustomerSurveyAction { SUBMITTED, DISMISSED }
