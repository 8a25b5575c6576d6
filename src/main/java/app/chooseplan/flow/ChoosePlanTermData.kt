/*
 * Holds the term picked in the plan chooser, and it starts as Annual when no term is given.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.ui.chooseplan.data.ChoosePlanSubscriptionTerm

internal data class ChoosePlanTermData(
    val selectedTerm: ChoosePlanSubscriptionTerm = ChoosePlanSubscriptionTerm.Annual
)
