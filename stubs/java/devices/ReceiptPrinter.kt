// Stand-in for the terminal's receipt printer: each printed receipt is appended to a text file, the
// system property "posHybrid.printerFile" (by default posHybrid-printer.txt in the temp folder),
// so a run can read back what was printed.
package devices

import java.io.File

object ReceiptPrinter {
    val output: File
        get() = File(System.getProperty("posHybrid.printerFile") ?: File(System.getProperty("java.io.tmpdir"), "posHybrid-printer.txt").path)

    @Synchronized
    fun print(lines: List<String>) {
        output.appendText(lines.joinToString("\n", postfix = "\n------------------------\n"))
    }
}
