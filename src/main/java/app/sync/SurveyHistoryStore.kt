/*
 * The surveys already shown to the user.
 */
package app.sync

class SurveyHistoryStore
