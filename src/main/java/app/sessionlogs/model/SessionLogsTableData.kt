/*
 * Holds table columns and cell data, both empty by default.
 */
package app.sessionlogs.model

internal data class SessionLogsTableData(
    val columns: List<SessionLogsScreenTableColumnData> = emptyList(),
    val data: List<SessionLogsScreenTableCellData> = emptyList()
)
