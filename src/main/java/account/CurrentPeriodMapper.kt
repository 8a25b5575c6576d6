/*
 * Copies a current period's from and until strings into CurrentPeriodResponseGrpc; toAccount uses
 * it.
 */
package account

import unnamed.BulkAccountOuterClass.CurrentPeriod

fun CurrentPeriod.toCurrentPeriod(): CurrentPeriodResponseGrpc {
    return CurrentPeriodResponseGrpc(
        from = from,
        until = until,
    )
}
