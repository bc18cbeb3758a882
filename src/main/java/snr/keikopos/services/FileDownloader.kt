package snr.keikopos.services

/**
 * Downloads the file at a remote URL.
 *
 * @param url the URL of the file to download
 * @param fileName the suggested file name
 * @param headers optional HTTP headers sent with the request
 */
interface FileDownloader {
    /**
     * Headers default to empty, so callers may leave them out.
     */
    fun downloadFile(url: String, fileName: String, headers: Map<String, String> = emptyMap())
}
