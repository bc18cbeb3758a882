/*
 * Owns at most one embedded Netty server on port 8080, configured by module(); startServer and
 * stopServer both go through the shared server field, which isRunning reads.
 */
package snr.keikopos.services

import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import snr.keikopos.server.module

object ServerManager {
    private var server: EmbeddedServer<*, *>? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun startServer() {
        if (server != null) return
        try {
            server = embeddedServer(Netty, port = 8080, host = "0.0.0.0") {
                module()
            }
            // Passing wait = false returns at once instead of blocking the caller.
            server?.start(wait = false)
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the field lets a later startServer call try again.
            server = null
        }
    }

    fun stopServer() {
        server?.let {
            it.stop(1000, 2000)
            server = null
        }
    }

    fun isRunning(): Boolean = server != null
    fun isSupported(): Boolean = true
}
