package snr.keikopos.data

/** Every permission key the program checks; an access set holds the keys it grants. */
object HakAksesKeys {
    val transaksi = listOf("Penjualan", "Pembelian", "ByOperasional", "ReturJual", "ReturBeli", "Piutang", "Hutang", "Penggunaan", "Penyesuaian")
    val laporan = listOf(
        "LPenjualan", "LPembelian", "LPiutang", "LHutang", "LReturJual", "LReturBeli", "LPenyesuaian",
        "LCustomer", "LSupplier", "LStock", "LaporanRekapKasir"
    )
    val masterData = listOf("Barang", "Jenis", "Customer", "Supplier", "Users", "Akses", "EDC", "Biaya", "Perusahaan", "Lokasi")
    val lainnya = listOf("Editing", "Setting")

    fun getAllKeys(): List<String> = transaksi + laporan + masterData + lainnya
}
