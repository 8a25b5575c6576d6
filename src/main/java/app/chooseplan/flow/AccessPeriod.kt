/*
 * One period of access to a plan, from its start to its end (open when the end is null).
 */
package app.chooseplan.flow

import java.util.Date

internal data class AccessPeriod(
    val startDate: Date,
    val endDate: Date?
)
