/*
 * Turns the server's enterprise section into the enterprise plan data kept on the device.
 */
package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.synchronization.api.models.user.EnterpriseResponse

object EnterpriseMapper {
    fun toEnterprisePlanInfo(enterprise: EnterpriseResponse) = EnterprisePlanData(enterprise.id, enterprise.name)
}
