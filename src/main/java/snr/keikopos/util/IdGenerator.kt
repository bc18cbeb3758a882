/*
 * Builds the next transaction number for the current terminal and day. It joins the session's
 * terminal ID with today's local date as YYMMDD to form a prefix. It then asks the DAO for the
 * given transaction type for its highest stored number with that prefix, and appends that number's
 * sequence plus one as four digits. The sequence starts again on each new date because the prefix
 * changes.
 */
package snr.keikopos.util

import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper

/**
 * Centralized ID generator for all transaction types.
 * Format: TerminalID + YYMMDD + Sequence (4 digits)
 */
object IdGenerator {

    /**
     * Generates the next transaction ID for a given type.
     */
    suspend fun generateNextId(type: TransactionType): String {
        val terminalId = SessionManager.getInstance().terminalId
        val currentDate = getCurrentDate()
        val prefix = "$terminalId$currentDate"

        // Grouped queries for each type
        val lastNoTrx = when (type) {
            // Each type reads its own table, so each type keeps a separate sequence; a null result
            // counts as no earlier number today.
            TransactionType.PENJUALAN -> DatabaseHelper.database.jualDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.PEMBELIAN -> DatabaseHelper.database.beliDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.RETUR_PENJUALAN -> DatabaseHelper.database.returJualDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.RETUR_PEMBELIAN -> DatabaseHelper.database.returBeliDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.BIAYA_OPERASIONAL -> DatabaseHelper.database.biayaOperasionalDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.PIUTANG -> DatabaseHelper.database.piutangDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.HUTANG -> DatabaseHelper.database.hutangDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.STOCK_OPNAME -> DatabaseHelper.database.stockOpnameDao().getMaxNoTrxWithPrefix(prefix)
            TransactionType.STOCK_USE -> DatabaseHelper.database.stockUseDao().getMaxNoTrxWithPrefix(prefix)
        }

        // Extract sequence part from the ID
        // Prefix length = terminalId.length + 6
        val sequencePart = if (lastNoTrx != null && lastNoTrx.length >= terminalId.length + 8) {
            // The stored number must be at least two characters longer than the prefix to be
            // parsed; a shorter or non-numeric tail gives 0, so the sequence restarts at 1. For
            // example, "T012403050042" with prefix "T01240305" gives 42, then 43 and
            // "T012403050043".
            lastNoTrx.substring(prefix.length).toIntOrNull() ?: 0
        } else {
            0
        }

        val nextSequence = sequencePart + 1
        // Padding never truncates, so the sequence after 9999 is the five-digit 10000.
        val sequenceStr = nextSequence.toString().padStart(4, '0')

        return "$terminalId$currentDate$sequenceStr"
    }

    private fun getCurrentDate(): String {
        val currentTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        // Two-digit year, for example 2024 gives "24" and 2005 gives "05"; the device's time zone
        // decides the date.
        val year = (currentTime.year % 100).toString().padStart(2, '0')
        val month = currentTime.month.number.toString().padStart(2, '0')
        val day = currentTime.day.toString().padStart(2, '0')
        return "$year$month$day"
    }

    suspend fun generateTrxNo(type: TransactionType = TransactionType.PENJUALAN): String = generateNextId(type)
    suspend fun generateTransactionId(terminalId: String): String = generateNextId(TransactionType.PENJUALAN)
}
