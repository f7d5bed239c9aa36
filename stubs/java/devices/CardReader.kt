// Stand-in for the payment terminal's card reader: it "reads" the card named by the system property
// "posHybrid.card" as brand:number:entry[:currency], e.g. "visa:4111111111111111:chip" or
// "mastercard:5555555555554444:swipe:USD", so that other cards can be tried without editing code.
package devices

data class Card(val brand: String, val number: String, val entryMode: String, val currency: String?)

object CardReader {
    fun readCard(): Card {
        val parts = (System.getProperty("posHybrid.card") ?: "visa:4111111111111111:chip").split(":")
        return Card(parts[0], parts[1], parts.getOrElse(2) { "chip" }, parts.getOrNull(3))
    }
}
