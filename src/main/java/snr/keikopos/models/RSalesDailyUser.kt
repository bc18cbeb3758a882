package snr.keikopos.models

/**
 * One cashier's day (Rekap Kasir): sales split into cash, non-cash and credit, the cash parts of the
 * other transactions, [tunai] the cash that should be in the drawer, [setoran] the cash counted in
 * Hitung Kas and [selisih] = setoran - tunai.
 */
data class RSalesDailyUser(
    val userId: String,
    val modal: Double = 0.0,
    val jual: Double = 0.0,
    val jualTunai: Double = 0.0,
    val jualNonTunai: Double = 0.0,
    val jualKredit: Double = 0.0,
    val piutangTunai: Double = 0.0,
    val hutangTunai: Double = 0.0,
    val beliTunai: Double = 0.0,
    val biayaOperasionalTunai: Double = 0.0,
    val returJualTunai: Double = 0.0,
    val returBeliTunai: Double = 0.0,
    val tunai: Double = 0.0,
    val setoran: Double = 0.0,
    val selisih: Double = 0.0
)

/** A transaction of the day as the dashboard's detail panels list it. */
data class DayTransaction(val noTrx: String, val tanggal: String, val user: String, val amount: Double)
