/*
 * The user's feedback, sent from the feedback screen.
 */
package app.feedback

class FeedbackRepository
