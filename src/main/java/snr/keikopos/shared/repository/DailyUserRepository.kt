/*
 * Builds each cashier's daily cash summary and the per-kind transaction lists from the head tables
 * with grouped SQL sums, and stores the cash counted per user and day. DayFigure pairs each
 * transaction kind with its table and with SQL fragments for the cashier column and the amount;
 * these are spliced into queries as text. getDailyUsers runs one grouped sum per table and folds
 * each group into an RSalesDailyUser keyed by user id. It then derives the expected cash and its
 * difference from the counted setoran.
 */
package snr.keikopos.shared.repository

import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.TableDef
import snr.keikopos.db.Tables
import snr.keikopos.models.DayTransaction
import snr.keikopos.models.RSalesDailyUser

/** The saved transactions of a day: [user] is the column of the cashier, [amount] a row's value. */
enum class DayFigure(val title: String, val table: TableDef, val user: String, val amount: String) {
    Penjualan("Penjualan", Tables.jualHead, "idUser", "grandTotal"),
    /**
     * Purchases may carry either userId or uname; COALESCE takes userId unless it is null.
     */
    Pembelian("Pembelian", Tables.beliHead, "COALESCE(userId, uname)", "total"),
    BiayaOperasional("By Operasional", Tables.biayaOperasionalHead, "idUser", "tunai + nonTunai"),
    ReturJual("Retur Jual", Tables.returJualHead, "createdBy", "tunai + nonTunai"),
    ReturBeli("Retur Beli", Tables.returBeliHead, "idUser", "tunai + nonTunai"),
    Piutang("Terima Piutang", Tables.piutangHead, "idUser", "tunai + nonTunai"),
    Hutang("Bayar Hutang", Tables.hutangHead, "idUser", "tunai + nonTunai")
}

/** Rekap Kasir and the dashboard, computed from the local database. Dates are "yyyy-MM-dd". */
class DailyUserRepository(private val db: AppDatabase) {

    /**
     * Each cashier's day. Rows name their cashier by user id or user name; both count for the
     * user's id. With [activeOnly] a user with nothing that day is left out.
     */
    suspend fun getDailyUsers(date: String, activeOnly: Boolean): List<RSalesDailyUser> = withContext(Dispatchers.IO) {
        val users = db.query("SELECT userId, userName FROM ${Tables.users.name} WHERE isDeleted = 0") {
            (it.getString(1) ?: "") to (it.getString(2) ?: "")
        }
        // Maps each user name to its id, so rows that name their cashier by user name merge into
        // that user's id. With duplicate names, the last user read wins.
        val idOf = users.associate { (id, name) -> name to id }
        val days = linkedMapOf<String, RSalesDailyUser>()
        // Seeding every user first keeps users with no rows in the result. Insertion order does
        // not matter, because the result is sorted by id.
        if (!activeOnly) users.forEach { (id, _) -> days[id] = RSalesDailyUser(id) }

        // Runs one grouped query over [table] for [date] and merges each group into days through
        // f. It compares only the first 10 characters of tanggal, so timestamps that include a
        // time still match. Column 1 is the cashier and the sums start at column 2.
        fun add(table: TableDef, user: String, sums: String, f: RSalesDailyUser.(ResultSet) -> RSalesDailyUser) {
            db.query(
                "SELECT $user, $sums FROM ${table.name} WHERE substr(tanggal, 1, 10) = ? AND isDeleted = 0 GROUP BY 1", date
            ) { rs ->
                val raw = rs.getString(1) ?: ""
                // A raw value that is not a known name is kept as the id itself, so it matches a
                // user by id or stands as its own entry.
                val id = idOf[raw] ?: raw
                // One group by id and another by name may land on the same id, so f adds to the
                // existing figures instead of replacing them.
                days[id] = (days[id] ?: RSalesDailyUser(id)).f(rs)
            }
        }
        // Only the cash part (tunai) of these kinds enters the cash total; DayFigure.amount is not
        // used here.
        fun cash(f: DayFigure, set: RSalesDailyUser.(Double) -> RSalesDailyUser) =
            add(f.table, f.user, "SUM(tunai)") { set(it.getDouble(2)) }

        add(Tables.jualHead, DayFigure.Penjualan.user, "SUM(grandTotal), SUM(tunai), SUM(nonTunai), SUM(sisa)") {
            copy(
                jual = jual + it.getDouble(2), jualTunai = jualTunai + it.getDouble(3),
                jualNonTunai = jualNonTunai + it.getDouble(4), jualKredit = jualKredit + it.getDouble(5)
            )
        }
        cash(DayFigure.Pembelian) { copy(beliTunai = beliTunai + it) }
        cash(DayFigure.BiayaOperasional) { copy(biayaOperasionalTunai = biayaOperasionalTunai + it) }
        cash(DayFigure.ReturJual) { copy(returJualTunai = returJualTunai + it) }
        cash(DayFigure.ReturBeli) { copy(returBeliTunai = returBeliTunai + it) }
        cash(DayFigure.Piutang) { copy(piutangTunai = piutangTunai + it) }
        cash(DayFigure.Hutang) { copy(hutangTunai = hutangTunai + it) }
        // hitungKas has no DayFigure; its setoran is the cash a user counted, as stored by
        // saveSetoran.
        add(Tables.hitungKas, "idUser", "SUM(setoran)") { copy(setoran = setoran + it.getDouble(2)) }

        // Expected cash is modal plus cash in from sales, receivables and purchase returns, minus
        // cash out for payables, purchases, expenses and sales returns. Example: modal 100,
        // jualTunai 500 and beliTunai 200, all else 0, gives kas 400; a setoran of 380 then gives
        // selisih -20.
        days.values.map { d ->
            val kas = d.modal + d.jualTunai + d.piutangTunai - d.hutangTunai - d.beliTunai -
                d.biayaOperasionalTunai - d.returJualTunai + d.returBeliTunai
            d.copy(tunai = kas, selisih = d.setoran - kas)
        }.sortedBy { it.userId }
    }

    /** The day's transactions of one kind, newest first. */
    suspend fun getDayTransactions(figure: DayFigure, date: String): List<DayTransaction> = withContext(Dispatchers.IO) {
        // figure.user and figure.amount are inserted as SQL text, so the cashier column may be an
        // expression and the amount a sum of columns; only the date is bound. The cashier is
        // returned as stored, not mapped from name to id.
        db.query(
            "SELECT noTrx, tanggal, ${figure.user}, ${figure.amount} FROM ${figure.table.name} " +
                "WHERE substr(tanggal, 1, 10) = ? AND isDeleted = 0 ORDER BY tanggal DESC", date
        ) { DayTransaction(it.getString(1), it.getString(2) ?: "", it.getString(3) ?: "", it.getDouble(4)) }
    }

    /** The cash [userId] counted on [date] (Hitung Kas), kept as that day's setoran. */
    suspend fun saveSetoran(date: String, userId: String, setoran: Double) = withContext(Dispatchers.IO) {
        // The id joins the date and the user with '-', so a second count by the same user on the
        // same day replaces the first. Setting sync to 0 queues it for sending.
        db.upsert(
            Tables.hitungKas,
            mapOf("id" to "$date-$userId", "tanggal" to date, "idUser" to userId, "setoran" to setoran, "isDeleted" to false, "sync" to 0)
        )
    }
}
