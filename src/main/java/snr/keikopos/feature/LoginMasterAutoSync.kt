package snr.keikopos.feature

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.DbSeeder
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.services.BackgroundSyncManager

/**
 * "Dapatkan akses baru": signs the master account in again and takes its plan, token, users,
 * company and access sets afresh (seeding a tenant that has no users yet), then pulls all master
 * data. It stays on the screen: [onMessage] gets the outcome, a failure or what to do next.
 */
suspend fun loginMasterAutoSync(
    sessionManager: SessionManager,
    email: String,
    password: String,
    onMessage: (String) -> Unit
) {
    if (email.isBlank() || password.isBlank()) return onMessage("Masukkan Email dan Password")
    try {
        val auth = RepositoryHelper.getSwitcher().authRepository
        val response = auth.loginMaster(email, password)
        val user = response.user ?: return onMessage(response.message ?: "Email atau Password salah.")

        val tenant = email.trim()
        sessionManager.muEmail = tenant
        if (sessionManager.isRememberMeMaster) sessionManager.muPassword = password
        sessionManager.id = user.uid.trim()
        user.type?.let { sessionManager.muType = it.trim() }
        user.nama?.let { sessionManager.muNama = it.trim() }
        user.expired?.let { sessionManager.muExpired = it.trim() }
        user.registered?.let { sessionManager.muRegistered = it.trim() }
        response.token?.let { sessionManager.keikoToken = it }

        val token = sessionManager.keikoToken
        val users = auth.getUsers(token, tenant)
        if (users.isEmpty()) {
            DbSeeder.seedNewTenant(DatabaseHelper.database, RepositoryHelper.getSwitcher())
            return onMessage("Data user baru dibuat (${DbSeeder.ADMIN_USER} / ${DbSeeder.ADMIN_PASSWORD}). Silakan LOGIN.")
        }
        sessionManager.replaceUsers(users)
        sessionManager.replacePerusahaan(auth.getPerusahaan(token, tenant))
        sessionManager.replaceHakAkses(auth.getHakAkses(token, tenant))
        BackgroundSyncManager.forcePullAllMasterData()
        onMessage("Akses baru tersimpan. Silakan LOGIN.")
    } catch (e: Exception) {
        onMessage("Gagal menghubungi server: ${e.message}")
    }
}
