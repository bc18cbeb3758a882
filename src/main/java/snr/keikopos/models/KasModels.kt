package snr.keikopos.models

/**
 * An operational expense of [jumlah] booked under the expense type [kodeBiaya], paid [tunai] in cash
 * and [nonTunai] otherwise; [idUser] is the cashier.
 */
data class BiayaOperasionalModel(
    val noTrx: String,
    val tanggal: String? = null,
    val idUser: String? = null,
    val kodeBiaya: String = "",
    val namaBiaya: String? = null,
    val jumlah: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val keterangan: String = "",
    val isDeleted: Boolean = false
)

/** A payment of [jumlah] to supplier [kodeSupplier] against its purchase invoice [faktur]. */
data class HutangModel(
    val noTrx: String,
    val kodeSupplier: String,
    val namaSupplier: String? = null,
    val faktur: String? = null,
    val tanggal: String? = null,
    val idUser: String? = null,
    val jumlah: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val keterangan: String = "",
    val isDeleted: Boolean = false
)

/** A receipt of [jumlah] from customer [kodeCustomer] against its credit sale [faktur]. */
data class PiutangModel(
    val noTrx: String,
    val kodeCustomer: String,
    val namaCustomer: String? = null,
    val faktur: String? = null,
    val tanggal: String? = null,
    val idUser: String? = null,
    val jumlah: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val keterangan: String = "",
    val isDeleted: Boolean = false
)

/**
 * A count of one item at one location, in base units: [selisih] = [stokFisik] - [stokSistem] is the
 * adjustment it books.
 */
data class StockOpnameModel(
    val noTrx: String,
    val tanggal: String? = null,
    val idUser: String? = null,
    val kodeBarang: String = "",
    val namaBarang: String? = null,
    val satuan: String? = null,
    val lokasi: String = "",
    val stokSistem: Double = 0.0,
    val stokFisik: Double = 0.0,
    val selisih: Double = 0.0,
    val keterangan: String = "",
    val isDeleted: Boolean = false
)
