/*
 * Converts an AccessObject message to its response form, mapping the period through PeriodMapper
 * and leaving it null when the message gives none.
 */
package account

import unnamed.BulkAccountV2OuterClass

object AccessObjectMapper {
    @JvmStatic
    fun toAccessObjectResponse(
        accessObject: BulkAccountV2OuterClass.AccessObject
    ): AccessObjectResponseGrpc {
        return AccessObjectResponseGrpc(
            period = if (accessObject.hasPeriod()) PeriodMapper.toPeriodResponse(accessObject.period) else null,
            title = accessObject.title
        )
    }
}
