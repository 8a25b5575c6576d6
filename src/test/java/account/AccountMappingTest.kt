/*
 * The protobuf bulk account (src/main/proto) mapped to the response classes: absent sections
 * give null, enums give their names, and team encryption schemas other than v3/v5 read as v3.
 */
package account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.BulkAccountOuterClass.Team
import unnamed.BulkAccountV2OuterClass.AccessObject
import unnamed.BulkAccountV2OuterClass.AccountV2
import unnamed.BulkAccountV2OuterClass.BulkAccountV2
import unnamed.BulkAccountV2OuterClass.Period
import unnamed.BulkAccountV2OuterClass.SubscriptionV2
import unnamed.EncryptionSchema

class AccountMappingTest {

    /**
     * Two access objects, one without a period and one with, so both the absent and the present
     * period are mapped by the same test.
     */
    private fun bulk(schema: EncryptionSchema) = BulkAccountV2.newBuilder()
        .setAccount(AccountV2.newBuilder().setEmail("a@b.c").setHasSso(true).setProMode(true))
        .setTeam(Team.newBuilder().setName("ops").addTeamPermissions("edit").setEncryptionSchema(schema))
        .setTeamSubscription(SubscriptionV2.newBuilder().setPlanType(SubscriptionV2.PlanType.Business))
        .addAccessObjects(AccessObject.newBuilder().setTitle("no period"))
        .addAccessObjects(AccessObject.newBuilder().setTitle("june").setPeriod(Period.newBuilder().setStart("06-01").setEnd("06-30")))
        .build()

    @Test
    fun mapsPresentSectionsAndLeavesAbsentOnesNull() {
        // The message is serialized and parsed back first, so the mapping sees a parsed message
        // where sections never set read as absent.
        val mapped = BulkAccountV2.parseFrom(bulk(EncryptionSchema.v5).toByteArray()).toBulkAccount()
        // Trial, student, personal subscription and enterprise are never set in bulk, so each must
        // map to null.
        assertNull(mapped.trial)
        assertNull(mapped.student)
        assertNull(mapped.personalSubscription)
        assertNull(mapped.enterprise)
        // The plan type enum comes out as its name.
        assertEquals("Business", mapped.teamSubscription!!.planType)
        assertTrue(mapped.account!!.hasSSO && mapped.account!!.proMode)
        assertEquals("v5", mapped.team!!.encryptionSchema)
        assertEquals(listOf("edit"), mapped.team!!.teamPermissions)
        // Index 0 is the access object built without a period, index 1 is the one with June's
        // dates.
        assertNull(mapped.accessObjects[0].period)
        assertEquals("06-30", mapped.accessObjects[1].period!!.end)
    }

    @Test
    fun otherEncryptionSchemasReadAsV3() {
        // v4 is neither v3 nor v5, so it reads as v3; this case maps the built message directly,
        // without the byte round trip.
        assertEquals("v3", bulk(EncryptionSchema.v4).toBulkAccount().team!!.encryptionSchema)
    }
}
