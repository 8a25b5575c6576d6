/*
 * Maps an enterprise message to EnterpriseResponseGrpc; toBulkAccount calls it only for a non-null
 * enterprise section.
 */
package account

import unnamed.BulkAccountV2OuterClass.Enterprise

fun Enterprise.toEnterprise() =
    EnterpriseResponseGrpc(
        id = id,
        name = name,
    )
