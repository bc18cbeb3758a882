/*
 * Reports whether a server at baseUrl answers the connection check; any exception while building
 * the repository or checking yields false.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.RemoteAuthRepository

internal suspend fun isConnected(baseUrl: String): Boolean {
    return try {
        val tempAuthRepo = RemoteAuthRepository(RepositoryHelper.defaultHttpClient, baseUrl)
        tempAuthRepo.checkConnection()
    } catch (e: Exception) {
        false
    }
}
