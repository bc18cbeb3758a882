package snr.keikopos.shared.repository

/** Where the data goes besides the local database: nowhere, a store server on the LAN, or the cloud server. */
enum class OperationMode { STAND_ALONE, LOCAL_LAN, CLOUD_VPS }
