package snr.keikopos.services

import snr.keikopos.data.SessionManager

/**
 * Helper service to derive and enforce tenant limits based on MU type.
 *
 * Rules:
 * - small      => 1,000 items, 100 transactions/day, 1 location
 * - medium     => 10,000 items, 1,000 transactions/day, 2 locations
 * - enterprise => unlimited items, transactions, locations
 */
object TenantLimitService {

    data class Limits(
        val maxItems: Int?,
        val maxTransactionsPerDay: Int?,
        val maxLocations: Int?
    ) {
        /**
         * A null field means no limit; this is true only when all three fields are null.
         */
        val isUnlimited: Boolean
            get() = maxItems == null && maxTransactionsPerDay == null && maxLocations == null
    }

    fun getLimitsForType(type: String?): Limits {
        // Input is trimmed and lowercased, so " Medium " matches; null or unrecognised types get
        // the same limits as small.
        return when (type?.trim()?.lowercase()) {
            "small" -> Limits(
                maxItems = 1_000,
                maxTransactionsPerDay = 100,
                maxLocations = 1
            )
            "medium" -> Limits(
                maxItems = 10_000,
                maxTransactionsPerDay = 1_000,
                maxLocations = 2
            )
            "enterprise" -> Limits(
                maxItems = null,
                maxTransactionsPerDay = null,
                maxLocations = null
            )
            else -> Limits(
                maxItems = 1_000,
                maxTransactionsPerDay = 100,
                maxLocations = 1
            )
        }
    }

    /**
     * Read the current MU type from SessionManager and return the corresponding limits.
     */
    fun getLimitsFromSession(): Limits {
        // The session is read on every call, so a changed MU type applies to the next check.
        return getLimitsForType(SessionManager.getInstance().muType)
    }

    /** Returns true if currentItems is within the maxItems limit. */
    fun isWithinItemsLimit(currentItems: Int, limits: Limits): Boolean {
        // Inclusive: with maxItems 1,000, exactly 1,000 items still passes and 1,001 fails.
        return limits.maxItems?.let { currentItems <= it } ?: true
    }

    /** Returns true if todayTransactions is within the maxTransactionsPerDay limit. */
    fun isWithinTransactionsLimit(todayTransactions: Int, limits: Limits): Boolean {
        return limits.maxTransactionsPerDay?.let { todayTransactions <= it } ?: true
    }

    /** Returns true if currentLocations is within the maxLocations limit. */
    fun isWithinLocationsLimit(currentLocations: Int, limits: Limits): Boolean {
        return limits.maxLocations?.let { currentLocations <= it } ?: true
    }

    /** Combined check of all limits. */
    fun isWithinLimits(
        currentItems: Int,
        todayTransactions: Int,
        currentLocations: Int,
        limits: Limits
    ): Boolean {
        // Stops at the first limit exceeded.
        return isWithinItemsLimit(currentItems, limits) &&
                isWithinTransactionsLimit(todayTransactions, limits) &&
                isWithinLocationsLimit(currentLocations, limits)
    }

    /** Convenience helper that uses limits from SessionManager. */
    fun isWithinLimitsForSession(
        currentItems: Int,
        todayTransactions: Int,
        currentLocations: Int
    ): Boolean {
        val limits = getLimitsFromSession()
        return isWithinLimits(currentItems, todayTransactions, currentLocations, limits)
    }

    fun describeLimits(limits: Limits): String {
        // Any Limits with all fields null is labelled Enterprise, whatever type produced it.
        return if (limits.isUnlimited) {
            "Enterprise (no limit)"
        } else {
            "Max Items=${limits.maxItems}, Max Transactions/Day=${limits.maxTransactionsPerDay}, Max Locations=${limits.maxLocations}"
        }
    }
}
