/*
 * Checks the plan limits from TenantLimitService: small and medium have fixed values for items,
 * transactions and a third count; plan names are trimmed and compared without case; enterprise is
 * unlimited; and a null or unknown plan falls back to small.
 */
package snr.keikopos.services

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TenantLimitServiceTest {
    @Test
    fun eachPlanHasItsLimits() {
        val small = TenantLimitService.getLimitsForType("small")
        assertEquals(TenantLimitService.Limits(1_000, 100, 1), small)
        assertEquals(TenantLimitService.Limits(10_000, 1_000, 2), TenantLimitService.getLimitsForType(" Medium "))
        assertTrue(TenantLimitService.getLimitsForType("enterprise").isUnlimited)
        // No plan or an unknown one never gets more than small.
        assertEquals(small, TenantLimitService.getLimitsForType(null))
        assertEquals(small, TenantLimitService.getLimitsForType("gold"))
    }

    @Test
    fun limitsAreInclusiveAndAllMustHold() {
        val small = TenantLimitService.getLimitsForType("small")
        // Bounds are inclusive: 1000 items fit small's limit of 1000, while 1001 do not.
        assertTrue(TenantLimitService.isWithinItemsLimit(1_000, small))
        assertFalse(TenantLimitService.isWithinItemsLimit(1_001, small))
        assertFalse(TenantLimitService.isWithinTransactionsLimit(101, small))
        // 10 items and 10 transactions fit, but 2 exceeds small's third limit of 1, so the
        // combined check fails.
        assertFalse(TenantLimitService.isWithinLimits(10, 10, 2, small))
        assertTrue(TenantLimitService.isWithinLimits(10, 10, 1, small))
        assertTrue(TenantLimitService.isWithinLimits(1_000_000, 1_000_000, 99, TenantLimitService.getLimitsForType("enterprise")))
    }
}
