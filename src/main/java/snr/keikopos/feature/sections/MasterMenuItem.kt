package snr.keikopos.feature.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.ui.graphics.vector.ImageVector
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission

/** A card of the Master Data section; [key] is the permission that shows it. */
data class MasterMenuItem(val key: String, val title: String, val description: String, val icon: ImageVector)

/** The master cards the access set [hak] allows (none for a null set); multi prices open from Barang. */
fun masterMenuItems(hak: HakAksesEntity?): List<MasterMenuItem> = listOf(
    MasterMenuItem("Barang", "Barang", "Data barang, harga, dan multi harga.", Icons.Default.Inventory2),
    MasterMenuItem("Jenis", "Jenis", "Kelompok jenis barang.", Icons.Default.Category),
    MasterMenuItem("Lokasi", "Lokasi", "Gudang dan lokasi stok.", Icons.Default.Place),
    MasterMenuItem("Customer", "Customer", "Data pelanggan dan poin.", Icons.Default.People),
    MasterMenuItem("Supplier", "Supplier", "Data pemasok barang.", Icons.Default.LocalShipping),
    MasterMenuItem("EDC", "EDC", "Mesin EDC untuk pembayaran non tunai.", Icons.Default.CreditCard),
    MasterMenuItem("Biaya", "Biaya", "Jenis biaya operasional.", Icons.AutoMirrored.Filled.ReceiptLong),
    MasterMenuItem("Akses", "Hak Akses", "Hak akses tiap level user.", Icons.Default.AdminPanelSettings),
    MasterMenuItem("Perusahaan", "Perusahaan", "Profil toko, NPWP, dan PPN.", Icons.Default.Business)
).filter { hasPermission(hak, it.key) }
