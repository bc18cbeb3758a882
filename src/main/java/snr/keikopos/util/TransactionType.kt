/*
 * Transaction kinds, each numbered with its own sequence by IdGenerator.
 */
package snr.keikopos.util

enum class TransactionType {
    PENJUALAN,
    PEMBELIAN,
    RETUR_PENJUALAN,
    RETUR_PEMBELIAN,
    BIAYA_OPERASIONAL,
    PIUTANG,
    HUTANG,
    STOCK_OPNAME,
    STOCK_USE
}
