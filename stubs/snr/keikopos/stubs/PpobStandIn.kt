/*
 * Serves a PPOB-style JSON API with Ktor from the fixed data in ppob-data.txt. Every request goes
 * through the synchronized answer, which checks an MD5 signature over the username, key and a
 * per-command value, then dispatches on the path or the commands field. A postpaid inquiry stores
 * its result under its trId, and a payment needs that record and removes the bill.
 */
package snr.keikopos.stubs

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.MessageDigest
import java.time.LocalDateTime
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import snr.keikopos.models.MopulPostpaidModel
import snr.keikopos.models.MopulPrepaidModel
import snr.keikopos.models.PpobData
import snr.keikopos.models.PpobRequest
import snr.keikopos.models.PpobResponse

/*
 * STAND-IN for the PPOB service (prepaid top-ups and postpaid bills) that PpobClient calls at the
 * setting ppob_base_url; the real service can't be had here. Price list, postpaid products and
 * unpaid bills come from stubs/resources/ppob-data.txt. It keeps one account ([username], [apiKey])
 * with a balance that top-ups and payments lower, refuses a wrong signature or a short balance, and
 * hands out unique ref/transaction ids and serial numbers. State lives in memory.
 */
class PpobStandIn(val username: String, val apiKey: String, var balance: Double) {
    private val rows = javaClass.getResource("/ppob-data.txt")!!.readText().lines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }
    private val prepaid = rows.filter { it[0] == "P" }.map { MopulPrepaidModel(it[1], it[2], it[3], it[4], it[5].toDouble(), it[6].toDouble()) }
    private val postpaid = rows.filter { it[0] == "C" }.mapIndexed { i, r ->
        MopulPostpaidModel(i + 1, r[3], r[1], "pasca", r[2], null, r[4].toDouble(), r[5].toDouble(), "active", null)
    }
    /** Unpaid bills by "code|customer number": name, period, amount. */
    private val bills = rows.filter { it[0] == "B" }.associate { "${it[1]}|${it[2]}" to Triple(it[3], it[4], it[5].toDouble()) }.toMutableMap()
    private val inquiries = mutableMapOf<Long, PpobData>()
    private val topUps = mutableMapOf<String, PpobData>()
    private val seq = AtomicLong(System.currentTimeMillis() % 1_000_000 * 1000)

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun refuse(rc: String, message: String) = PpobData(rc = rc, message = message)
    private fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')

    /** Answers one call; [x] is the value its signature must cover. */
    @Synchronized
    fun answer(path: String, r: PpobRequest): PpobData {
        val x = when {
            path.endsWith("check-balance") -> "bl"
            path.endsWith("pricelist") || r.commands == "pricelist-pasca" -> "pl"
            r.commands == "pay-pasca" -> r.trId.toString()
            else -> r.refId.orEmpty()
        }
        if (r.username != username || r.sign != md5(username + apiKey + x)) return refuse("14", "Tanda tangan salah")
        return when {
            path.endsWith("check-balance") -> PpobData("00", "SUCCESS", balance = balance)
            path.endsWith("pricelist") -> PpobData("00", "SUCCESS", pricelist = prepaid)
            path.endsWith("check-status") -> topUps[r.refId] ?: refuse("06", "Transaksi tidak ditemukan")
            path.endsWith("top-up") -> topUp(r)
            r.commands == "pricelist-pasca" -> PpobData("00", "SUCCESS", pasca = postpaid)
            r.commands == "inq-pasca" -> inquiry(r)
            r.commands == "pay-pasca" -> pay(r)
            else -> refuse("12", "Perintah tidak dikenal")
        }
    }

    private fun topUp(r: PpobRequest): PpobData {
        if (r.refId.isNullOrBlank() || topUps.containsKey(r.refId)) return refuse("15", "Ref ID sudah dipakai")
        val p = prepaid.find { it.productCode == r.productCode } ?: return refuse("13", "Produk tidak ditemukan")
        if (r.customerId.isNullOrBlank()) return refuse("16", "Nomor tujuan kosong")
        if (balance < p.price) return refuse("17", "Saldo tidak mencukupi")
        balance -= p.price
        val sn = "SN" + seq.incrementAndGet()
        return PpobData("00", "SUCCESS", balance = balance, refId = r.refId, trId = seq.incrementAndGet(), status = "SUKSES",
            customerId = r.customerId, productCode = p.productCode, price = p.price, sn = sn, date = now()).also { topUps[r.refId] = it }
    }

    private fun inquiry(r: PpobRequest): PpobData {
        val product = postpaid.find { it.code == r.productCode } ?: return refuse("13", "Produk tidak ditemukan")
        val (name, period, amount) = bills["${product.code}|${r.customerId}"] ?: return refuse("50", "Tagihan tidak ditemukan")
        val admin = product.fee ?: 0.0
        val d = PpobData("00", "INQUIRY SUCCESS", refId = r.refId, trId = seq.incrementAndGet(), customerId = r.customerId, customerName = name,
            productCode = product.code, period = period, nominal = amount, admin = admin, price = amount + admin)
        inquiries[d.trId!!] = d
        return d
    }

    private fun pay(r: PpobRequest): PpobData {
        val inq = inquiries[r.trId] ?: return refuse("52", "Inquiry tidak ditemukan")
        if (!bills.containsKey("${inq.productCode}|${inq.customerId}")) return refuse("34", "Tagihan sudah terbayar")
        if (balance < inq.price!!) return refuse("17", "Saldo tidak mencukupi")
        balance -= inq.price
        bills.remove("${inq.productCode}|${inq.customerId}")
        return inq.copy(message = "PAYMENT SUCCESS", status = "SUKSES", balance = balance, sn = "SN" + seq.incrementAndGet(), date = now())
    }

    fun install(app: Application) = app.run {
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        routing {
            for (path in listOf("/api/check-balance", "/api/pricelist", "/api/top-up", "/api/check-status", "/api/v1/bill/check")) {
                post(path) { call.respond(PpobResponse(answer(path, call.receive<PpobRequest>()))) }
            }
        }
    }
}

/** Arguments: [port (8090)] [username (081200000000)] [api key (kunci-ppob)] [balance (500000)]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8090
    val standIn = PpobStandIn(args.getOrNull(1) ?: "081200000000", args.getOrNull(2) ?: "kunci-ppob", args.getOrNull(3)?.toDouble() ?: 500000.0)
    println("[ppob stand-in] http://0.0.0.0:$port user ${standIn.username}, balance ${standIn.balance}")
    embeddedServer(Netty, port = port) { standIn.install(this) }.start(wait = true)
}
