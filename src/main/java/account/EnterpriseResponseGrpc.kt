/*
 * Holds an enterprise's numeric id and name, as produced by toEnterprise.
 */
package account

data class EnterpriseResponseGrpc(
    val id: Int,
    val name: String,
)
