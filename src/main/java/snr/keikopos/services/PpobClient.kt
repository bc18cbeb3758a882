package snr.keikopos.services

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.security.MessageDigest
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.Tables
import snr.keikopos.models.MopulPostpaidModel
import snr.keikopos.models.MopulPrepaidModel
import snr.keikopos.models.PpobData
import snr.keikopos.models.PpobRequest
import snr.keikopos.models.PpobResponse

/** A refusal of the PPOB service, carrying its message. */
class PpobException(message: String) : Exception(message)

/**
 * The PPOB service (prepaid top-ups, postpaid bills) at [baseUrl]. Every call is signed with
 * md5(phone + apiKey + x), x being "bl", "pl", the ref id or the transaction id.
 */
class PpobClient(
    private val http: HttpClient,
    private val baseUrl: String,
    private val phone: String,
    private val apiKey: String
) {
    private fun sign(x: String) =
        MessageDigest.getInstance("MD5").digest((phone + apiKey + x).toByteArray()).joinToString("") { "%02x".format(it) }

    private suspend fun call(path: String, x: String, build: (PpobRequest) -> PpobRequest = { it }): PpobData {
        val data = http.post(baseUrl.trimEnd('/') + path) {
            contentType(ContentType.Application.Json)
            setBody(build(PpobRequest(phone, sign(x))))
        }.body<PpobResponse>().data
        if (data.rc != "00" && data.rc != "39") throw PpobException(data.message.ifBlank { "Transaksi gagal (${data.rc})" })
        return data
    }

    suspend fun balance(): Double = call("/api/check-balance", "bl").balance ?: 0.0

    suspend fun prepaidPriceList(): List<MopulPrepaidModel> = call("/api/pricelist", "pl").pricelist.orEmpty()

    suspend fun topUp(refId: String, customerId: String, productCode: String): PpobData =
        call("/api/top-up", refId) { it.copy(refId = refId, customerId = customerId, productCode = productCode) }

    suspend fun status(refId: String): PpobData = call("/api/check-status", refId) { it.copy(refId = refId) }

    /** Fetches the postpaid price list and puts it in the local table that loadPostpaidProducts reads. */
    suspend fun refreshPostpaidPriceList(db: AppDatabase): List<MopulPostpaidModel> {
        val list = call(BILL, "pl") { it.copy(commands = "pricelist-pasca") }.pasca.orEmpty()
        db.execute("DELETE FROM ${Tables.mopulPricelistPostpaid.name}")
        list.forEach { db.upsert(Tables.mopulPricelistPostpaid, mapOf("id" to it.id, "code" to it.code, "nama" to it.nama, "type" to it.type)) }
        return list
    }

    /** The bill of [customerId] for product [code]; its trId is what [payPostpaid] pays. */
    suspend fun inquiry(code: String, customerId: String, refId: String): PpobData =
        call(BILL, refId) { it.copy(commands = "inq-pasca", productCode = code, customerId = customerId, refId = refId) }

    suspend fun payPostpaid(trId: Long): PpobData =
        call(BILL, trId.toString()) { it.copy(commands = "pay-pasca", trId = trId) }

    private companion object { const val BILL = "/api/v1/bill/check" }
}
