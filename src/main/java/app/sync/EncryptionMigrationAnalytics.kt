/*
 * Wraps AvoAnalytics with one method per encryption migration wizard step, each sending a fixed
 * Avo.EncryptionMigrationWizardStep value, plus a yes/no pair for auto migration. Callers pick the
 * method that matches the step being shown. The class keeps no state and needs no call order.
 */
package app.sync

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import com.server.auditor.ssh.client.utils.analytics.Avo

class EncryptionMigrationAnalytics(
    private val avoAnalytics: AvoAnalytics
) {

    fun trackBeforeYouProceedStep() {
        avoAnalytics.trackEncryptionMigrationWizardStep(
            Avo.EncryptionMigrationWizardStep.BEFORE_YOU_PROCEED
        )
    }

    fun trackEnterPasswordStep() {
        avoAnalytics.trackEncryptionMigrationWizardStep(
            Avo.EncryptionMigrationWizardStep.ENTER_PASSWORD
        )
    }

    fun trackForgotPasswordStep() {
        avoAnalytics.trackEncryptionMigrationWizardStep(
            Avo.EncryptionMigrationWizardStep.FORGOT_PASSWORD
        )
    }

    fun trackSuccessStep() {
        avoAnalytics.trackEncryptionMigrationWizardStep(
            Avo.EncryptionMigrationWizardStep.SUCCESS
        )
    }

    fun trackLandingStep() {
        avoAnalytics.trackEncryptionMigrationWizardStep(
            Avo.EncryptionMigrationWizardStep.LANDING
        )
    }

    /**
     * The two auto migration methods differ only in the Avo.Auto value passed to
     * trackAutoMigration.
     */
    fun trackAutoMigrationYes() {
        avoAnalytics.trackAutoMigration(
            Avo.Auto.YES
        )
    }

    fun trackAutoMigrationNo() {
        avoAnalytics.trackAutoMigration(
            Avo.Auto.NO
        )
    }
}
