/*
 * Copies a Period message's start and end strings into an AccessObjectPeriodResponseGrpc without
 * parsing or checks.
 */
package account

import unnamed.BulkAccountV2OuterClass

object PeriodMapper {
    @JvmStatic
    fun toPeriodResponse(period: BulkAccountV2OuterClass.Period): AccessObjectPeriodResponseGrpc {
        return AccessObjectPeriodResponseGrpc(
            start = period.start,
            end = period.end,
        )
    }
}
