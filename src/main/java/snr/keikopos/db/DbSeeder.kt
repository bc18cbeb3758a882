package snr.keikopos.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

/** The first data of a tenant that has no users yet. */
object DbSeeder {
    const val ADMIN_USER = "admin"
    const val ADMIN_PASSWORD = "admin"

    /**
     * Writes the company (named after the master account), an "Admin" access set with every key and
     * the user admin (password admin) of the signed-in master account, then uploads them through
     * [switcher], so that the next master sign-in finds them on the server.
     */
    suspend fun seedNewTenant(db: AppDatabase, switcher: RepositorySwitcher) {
        val session = SessionManager.getInstance()
        val uid = session.id ?: ""
        withContext(Dispatchers.IO) {
            if (db.perusahaanDao().getPerusahaan() == null) {
                db.upsert(Tables.perusahaan, mapOf("id" to (session.muEmail ?: uid), "naPer" to (session.muNama ?: "Toko"), "sync" to 0))
            }
            if (db.hakAksesDao().getAllHakAkses().none { it.level == "Admin" }) {
                db.upsert(
                    Tables.hakAkses,
                    mapOf("id" to uid + "Admin", "level" to "Admin", "permissions" to Json.encodeToString(HakAksesKeys.getAllKeys()), "sync" to 0)
                )
            }
            db.upsert(
                Tables.users,
                mapOf(
                    "id" to "$uid-$ADMIN_USER", "userId" to ADMIN_USER.uppercase(), "userName" to ADMIN_USER,
                    "password" to ADMIN_PASSWORD, "level" to "Admin", "isDeleted" to false, "sync" to 0
                )
            )
        }
        switcher.getHybridRepository().uploadAllUnsynced()
    }
}
