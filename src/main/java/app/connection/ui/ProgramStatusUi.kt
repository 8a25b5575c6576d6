/*
 * Holds the display state of a program running in a terminal tab, including its progress.
 */
package app.connection.ui

data class ProgramStatusUi(
    val state: Int,
    val programName: String,
    val label: String,
    val message: String,
    val text: String,
    val isProgressVisible: Boolean,
    val progress: Int,
)
