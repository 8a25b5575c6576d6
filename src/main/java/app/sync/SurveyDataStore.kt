/*
 * The answers of the survey being filled in.
 */
package app.sync

class SurveyDataStore
