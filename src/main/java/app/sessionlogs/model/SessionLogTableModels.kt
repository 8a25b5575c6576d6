/*
 * The session logs screen's table parts: the user a log belongs to, a column (its title and
 * share of the width) and a row of cells built from one log item.
 */
package app.sessionlogs.model

data class SessionLogUser(val email: String, val fullName: String)

internal data class SessionLogsScreenTableColumnData(val title: String, val weight: Float)

internal data class SessionLogsScreenTableCellData(val item: SessionLogItem)
