// Stand-in for the payment cloud that services.CloudApi talks to: an HTTP JSON server on this
// machine with its state in memory, seeded from cloud-seed.json. It checks logins and API keys,
// creates transactions from card payments and scanned codes, refunds, keeps merchant references,
// issues PIN keys and serves receipts, the payment QR code and a speed-test page.
// Run it alone with `main(port)`; tests start it in-process on a free port.
package cloud

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zentevan.posHybrid.models.CardPayment
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.models.MeModel
import com.zentevan.posHybrid.models.QRCodeModel
import com.zentevan.posHybrid.models.StoreModel
import com.zentevan.posHybrid.models.TokenModel
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.services.CloudApi.Res
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class CloudServer(port: Int = 0) {
    private class User(val username: String, val password: String, val firstName: String, val lastName: String, val stores: List<String>, val canRefund: Boolean, val mfaCode: String?)
    private class Promotion(val name: String, val gatewayCode: String, val discountPercent: Int)
    private class Store(val id: String, val name: String, val address: String, val phone: String, val gateways: List<String>, val promotion: List<Promotion>, var qrCode: QRCodeModel)
    private class ApiKey(val key: String, val storeId: String, val firstName: String, val lastName: String, val canRefund: Boolean)
    private class Seed(
        val companyId: String, val currency: String, val rates: Map<String, Double>, val markupPercent: Double,
        val octopusBalance: String, val settings: MeModel, val stores: List<Store>, val users: List<User>,
        val apiKeys: List<ApiKey>, val transactions: List<TransactionModel>,
    )

    private val gson = Gson()
    private val seed = gson.fromJson(javaClass.getResource("/cloud-seed.json")!!.readText(), Seed::class.java)
    private val stores = seed.stores.associateBy { it.id }
    private val users = seed.users.associateBy { it.username }
    private val apiKeys = seed.apiKeys.associateBy { it.key }.toMutableMap()
    private val transactions = seed.transactions.associateBy { it.id!! }.toMutableMap()
    private val fetches = mutableMapOf<String, Int>()
    private val mfaSessions = mutableMapOf<String, String>()
    private val accessTokens = mutableMapOf<String, String>()
    private val pinKeys = mutableSetOf<String>()
    private val octopusBalances = mutableMapOf<String, BigDecimal>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { handle(it) }
    }

    val url: String get() = "http://localhost:${server.address.port}/"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val result = try {
            synchronized(this) { route(exchange) }
        } catch (e: Exception) {
            Res<Any>(false, e.message ?: e.javaClass.simpleName)
        }
        val (type, body) = if (result is String) "text/html" to result else "application/json" to gson.toJson(result)
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path.trim('/').split('/')
        val method = exchange.requestMethod
        val text = exchange.requestBody.reader().readText()
        val query = exchange.requestURI.query?.split('&')?.associate { it.substringBefore('=') to it.substringAfter('=') }.orEmpty()
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
        val key = exchange.requestHeaders.getFirst("X-Api-Key")?.let { apiKeys[it] }
        fun <T> body(type: Class<T>): T = gson.fromJson(text, type)
        return when {
            path[0] == "auth" && path.getOrNull(1) == "apikey" ->
                apiKeys[body(CloudApi.ApiKeyLogin::class.java).apiKey]?.let { Res(true, "Welcome", profile(it)) }
                    ?: Res<Any>(false, "Invalid API key")
            path[0] == "auth" -> login(body(CloudApi.Login::class.java))
            path[0] == "speedtest" -> if (path.size == 1) SPEED_TEST_PAGE else "0".repeat(1 shl 20)
            path[0] == "receipts" -> transactions.values.find { it.transactionId == path[1] }
                ?.let { "<pre>${it.amount} ${it.currency} ${it.status}\n${it.transactionId}</pre>" } ?: "Not found"
            path == listOf("stores") ->
                bearer?.let { user -> Res(true, null, users[user]!!.stores.map { storeModel(it) }) } ?: Res<Any>(false, "Session expired")
            path[0] == "stores" && path.getOrNull(2) == "apikey" -> issueApiKey(bearer, path[1])
            key == null -> Res<Any>(false, "Invalid API key")
            path[0] == "companies" -> stores[path[3]]?.takeIf { path[3] == key.storeId }?.let { store ->
                Res(true, null, GatewayResponseModel(
                    store.gateways.map { GatewayResponseModel.Gateway(it, it) },
                    store.promotion.map { GatewayResponseModel.Promotion(it.name, it.gatewayCode) },
                ))
            } ?: Res<Any>(false, "Store not found")
            path == listOf("transactions") -> pay(key, body(CardPayment::class.java))
            path == listOf("transactions", "qrcode") -> qrCodeTransaction(key, body(CloudApi.QRCodeTransaction::class.java))
            path[0] == "transactions" -> {
                val transaction = transactions.values.find { it.id == path[1] || it.transactionId == path[1] }
                    ?: return Res<Any>(false, "Transaction not found")
                when (path.getOrNull(2)) {
                    null -> Res(true, null, fetch(transaction))
                    "refund" -> refund(key, transaction, body(CloudApi.Refund::class.java))
                    "card-refund" -> cardRefund(key, transaction, body(CardPayment::class.java))
                    "merchant-reference" -> merchantReference(transaction, body(CloudApi.MerchantReference::class.java))
                    "receipt" -> Res(true, null, CloudApi.ReceiptUrl("${url}receipts/${transaction.transactionId}"))
                    else -> Res(true, "Closed", save(
                        if (transaction.status == "pending") transaction.copy(status = "cancelled") else transaction,
                    ))
                }
            }
            path[0] == "devices" -> Res(true, null, CloudApi.PinKey(UUID.randomUUID().toString().replace("-", "").also { pinKeys += it }))
            path[0] == "stores" && path.getOrNull(2) == "qrcode" && path[1] == key.storeId ->
                if (method == "GET") Res(true, null, qrCode(stores[path[1]]!!, query["amount"])) else saveQrCode(stores[path[1]]!!, body(QRCodeModel::class.java))
            else -> Res<Any>(false, "Not found")
        }
    }

    private fun login(login: CloudApi.Login): TokenModel {
        val user = users[login.username]?.takeIf { it.password == login.password }
            ?: return TokenModel("INVALID_CREDENTIALS", "Incorrect user name or password")
        if (user.mfaCode != null) {
            if (login.mfaCode == null) {
                val session = UUID.randomUUID().toString()
                mfaSessions[session] = user.username
                return TokenModel("MFA_CHALLENGE_REQUIRED", "Enter the code from your authenticator", session)
            }
            if (mfaSessions[login.session] != user.username || login.mfaCode != user.mfaCode) {
                return TokenModel("MFA_CODE_INVALID", "Incorrect verification code")
            }
            mfaSessions.remove(login.session)
        }
        val token = UUID.randomUUID().toString()
        accessTokens[token] = user.username
        return TokenModel("OK", null, null, token)
    }

    private fun issueApiKey(username: String?, storeId: String): Res<MeModel> {
        val user = users[username] ?: return Res(false, "Session expired")
        if (storeId !in user.stores) return Res(false, "Store not assigned to this user")
        val key = ApiKey("key-" + UUID.randomUUID(), storeId, user.firstName, user.lastName, user.canRefund)
        apiKeys[key.key] = key
        return Res(true, "Welcome", profile(key))
    }

    private fun storeModel(id: String) = stores[id]!!.let { StoreModel(it.id, it.name, it.address, it.phone) }

    private fun profile(key: ApiKey) = seed.settings.copy(
        firstName = key.firstName, lastName = key.lastName, canRefund = key.canRefund, apiKey = key.key,
        companyId = seed.companyId, store = storeModel(key.storeId),
    )

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun save(transaction: TransactionModel) = transaction.also { transactions[it.id!!] = it }

    private fun newTransaction(key: ApiKey, amount: BigDecimal, gateway: String, type: String, status: String, reference: String?) =
        TransactionModel(
            id = "t" + (transactions.size + 1), transactionId = "TXN" + UUID.randomUUID().toString().take(8).uppercase(),
            storeId = key.storeId, amount = money(amount), currency = seed.currency, status = status, gatewayCode = gateway,
            paxAllowRefund = true, merchantReference = reference, authServiceType = type, createdAt = now(),
            paidAt = if (status == "pending") null else now(),
            user = TransactionModel.User(key.firstName, key.lastName, key.canRefund),
        )

    // Luhn check of the card number: a number that fails it is declined
    private fun luhn(number: String) = number.reversed().mapIndexed { i, c ->
        val d = c.digitToInt() * (if (i % 2 == 1) 2 else 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0

    private fun pay(key: ApiKey, payment: CardPayment): Res<TransactionModel> {
        val request = payment.request
        val store = stores[key.storeId]!!
        val gateway = request.gatewayId?.takeIf { it in store.gateways } ?: return Res(false, "Gateway not available")
        var amount = request.amount?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return Res(false, "Invalid amount")
        val type = request.transactionType.type
        var transaction = newTransaction(key, amount, gateway, type, if (type == "auth") "authorized" else "paid", request.merchantReference)
            .copy(payer = "**** " + payment.cardNumber.takeLast(4))
        if (!payment.cardNumber.all { it.isDigit() } || !luhn(payment.cardNumber)) {
            val failed = transaction.copy(status = "failed", paidAt = null, failDetails = TransactionModel.FailDetails("Declined: invalid card number"))
            return Res(false, "Transaction declined", save(failed))
        }
        store.promotion.find { it.gatewayCode == gateway && request.paymentMethod == "visa_promotion" }?.let { promotion ->
            val discount = amount * promotion.discountPercent.toBigDecimal() / BigDecimal(100)
            transaction = transaction.copy(
                amount = money(amount - discount),
                promotionTransaction = TransactionModel.PromotionTransaction(promotion.name, money(amount), money(discount)),
            )
            amount -= discount
        }
        val cardCurrency = payment.cardCurrency
        if (cardCurrency != null && cardCurrency != seed.currency) {
            val rate = seed.rates[cardCurrency] ?: return Res(false, "Currency not supported")
            transaction = transaction.copy(dcc = TransactionModel.Dcc(
                money(quote(amount, rate)), cardCurrency, seed.currency, rate.toString(), seed.markupPercent.toString(),
            ))
        }
        if (gateway.startsWith("octopus")) {
            val balance = octopusBalances.getOrPut(payment.cardNumber) { BigDecimal(seed.octopusBalance) } - amount
            if (balance.signum() < 0) return Res(false, "Insufficient Octopus balance")
            octopusBalances[payment.cardNumber] = balance
            transaction = transaction.copy(printData = TransactionModel.PrintData(
                "CARD", payment.cardNumber, UUID.randomUUID().toString().take(10).uppercase(), money(balance), now(),
            ))
        }
        return Res(true, "Payment approved", save(transaction))
    }

    private fun quote(amount: BigDecimal, rate: Double) =
        amount * rate.toBigDecimal() * (BigDecimal(100) + seed.markupPercent.toBigDecimal()) / BigDecimal(100)

    private fun qrCodeTransaction(key: ApiKey, request: CloudApi.QRCodeTransaction): Res<TransactionModel> {
        val gateway = "unionpay_customer_presented_code"
        if (gateway !in stores[key.storeId]!!.gateways) return Res(false, "Gateway not available")
        if (!Regex("^62\\d{17}$").matches(request.code)) return Res(false, "Invalid payment code")
        val amount = request.amount.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return Res(false, "Invalid amount")
        val transaction = newTransaction(key, amount, gateway, "sale", "pending", request.merchantReference)
            .copy(voucherNum = request.code.takeLast(6), walletType = "CN")
        return Res(true, "Transaction created", save(transaction))
    }

    // A scanned-code payment is confirmed by the wallet after the first look at it
    private fun fetch(transaction: TransactionModel): TransactionModel {
        val count = fetches.merge(transaction.id!!, 1, Int::plus)!!
        return if (transaction.status == "pending" && count > 1) save(transaction.copy(status = "paid", paidAt = now())) else transaction
    }

    private fun refund(key: ApiKey, transaction: TransactionModel, refund: CloudApi.Refund): Res<TransactionModel> {
        if (!key.canRefund) return Res(false, "Not allowed to refund")
        if (transaction.status !in listOf("paid", "captured", "paid_with_tips", "partial_refunded")) {
            return Res(false, "Transaction can not be refunded")
        }
        val left = BigDecimal(transaction.afterRefund ?: transaction.amount)
        val amount = refund.amount.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it <= left }
            ?: return Res(false, "Invalid refund amount")
        if (amount < left && transaction.paidAt?.take(10) == LocalDate.now().toString()) {
            return Res(false, "Payment processed within the same day can not be partially refunded.")
        }
        val refunded = BigDecimal(transaction.refunded ?: "0") + amount
        val updated = transaction.copy(
            status = if (amount < left) "partial_refunded" else "refunded",
            refunded = money(refunded),
            afterRefund = money(left - amount),
            refundedAt = now(),
            refundDetails = TransactionModel.RefundDetails(key.firstName, key.lastName, refund.approvalCode),
            dcc = transaction.dcc?.let { it.copy(refundAmountQuote = money(quote(refunded, it.conversionRate!!.toDouble()))) },
        )
        return Res(true, "Refund approved", save(updated))
    }

    private fun cardRefund(key: ApiKey, transaction: TransactionModel, payment: CardPayment): Res<TransactionModel> {
        val request = payment.request
        if (request.pinKey !in pinKeys) return Res(false, "Invalid PIN key")
        if (payment.cardBrand != "unionpay") return Res(false, "Card does not match the transaction")
        return refund(key, transaction, CloudApi.Refund(request.amount ?: "", request.currency ?: "", request.gatewayId ?: "", request.approvalCode ?: ""))
    }

    private fun merchantReference(transaction: TransactionModel, body: CloudApi.MerchantReference): Res<TransactionModel> {
        val reference = body.merchantReference
        if (reference.isNotEmpty() && !Regex("^[A-Za-z0-9_\\-/]{1,40}$").matches(reference)) {
            return Res(false, "Invalid merchant reference")
        }
        val message = if (reference.isEmpty()) "Merchant reference removed" else "Merchant reference updated"
        return Res(true, message, save(transaction.copy(merchantReference = reference)))
    }

    private fun qrCode(store: Store, amount: String?): QRCodeModel {
        val code = amount?.toBigDecimalOrNull()?.let { store.qrCode.copy(type = "dynamic_code", isFixedAmount = true, amount = money(it)) }
            ?: store.qrCode
        val fixed = code.amount.takeIf { code.isFixedAmount == true }
        return code.copy(content = "fps://pay?store=${store.id}&name=${code.name}" + (fixed?.let { "&amount=$it" } ?: ""))
    }

    private fun saveQrCode(store: Store, code: QRCodeModel): Res<QRCodeModel> {
        val amount = code.amount?.toBigDecimalOrNull()
        if (code.name.isNullOrBlank()) return Res(false, "Name is required")
        if (code.isFixedAmount == true && (amount == null || amount.signum() <= 0)) return Res(false, "Invalid amount")
        store.qrCode = store.qrCode.copy(
            name = code.name, subtitleName = code.subtitleName, isFixedAmount = code.isFixedAmount,
            amount = amount?.let { money(it) } ?: store.qrCode.amount,
        )
        return Res(true, "QR code updated", qrCode(store, null))
    }

    companion object {
        private const val SPEED_TEST_PAGE = """<html><body><h3>Speed test</h3><p id="r">Testing…</p><script>
var t = Date.now();
fetch('speedtest/data').then(r => r.text()).then(b => {
  var s = (Date.now() - t) / 1000;
  document.getElementById('r').textContent = (b.length * 8 / s / 1e6).toFixed(1) + ' Mbit/s';
});
</script></body></html>"""
    }
}

fun main(args: Array<String>) {
    val server = CloudServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Cloud stand-in at ${server.url}")
}
