/*
 * Checks IdGenerator numbers: terminal id, then yyMMdd, then a sequence of at least four digits
 * that continues from the highest number of today for this terminal in the transaction type's own
 * table.
 */
package snr.keikopos.util

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import kotlin.test.Test
import kotlin.test.assertEquals

class IdGeneratorTest {
    @Test
    fun numbersRunPerTerminalTypeAndDay() = runBlocking {
        SessionManager.getInstance().terminalId = "T9"
        val today = "T9" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"))
        val yesterday = "T9" + LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyMMdd"))
        val db = DatabaseHelper.database
        db.execute("DELETE FROM jual_head"); db.execute("DELETE FROM beli_head")
        // With an empty table, the sequence starts at 0001.
        assertEquals("${today}0001", IdGenerator.generateNextId(TransactionType.PENJUALAN))

        db.execute("INSERT INTO jual_head (noTrx, tanggal) VALUES (?, ?)", "${today}0041", "")
        db.execute("INSERT INTO jual_head (noTrx, tanggal) VALUES (?, ?)", "${yesterday}0077", "")
        db.execute("INSERT INTO jual_head (noTrx, tanggal) VALUES (?, ?)", "K1${today.drop(2)}0500", "")
        // Only today's T9 row counts: yesterday's 0077 and terminal K1's 0500 are ignored, so 0041
        // is followed by 0042.
        assertEquals("${today}0042", IdGenerator.generateTrxNo())
        // Each type counts in its own table.
        assertEquals("${today}0001", IdGenerator.generateNextId(TransactionType.PEMBELIAN))

        db.execute("INSERT INTO beli_head (noTrx, tanggal) VALUES (?, ?)", "${today}9999", "")
        db.execute("INSERT INTO beli_head (noTrx, tanggal) VALUES (?, ?)", "${today}10000", "")
        // The sequence grows past four digits and is compared as a number: 10000 is higher than
        // 9999, so the next number is 10001.
        assertEquals("${today}10001", IdGenerator.generateNextId(TransactionType.PEMBELIAN))
    }
}
