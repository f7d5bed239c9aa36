/*
 * Drives single pages under Robolectric against the per-test CloudServer: the QR payment code
 * page, the SoftPOS switch and card enquiry in settings, and the speed test page. Each test starts
 * its activity with started, acts on the Compose tree and checks the screen, a toast or dialog, or
 * what InputPageManager saved. Card reads are set through the posHybrid.card property, which is
 * cleared after each test.
 */
package com.zentevan.posHybrid

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.webkit.WebView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.QRCodeModel
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.QRCodePaymentActivity
import com.zentevan.posHybrid.ui.SettingsActivity
import com.zentevan.posHybrid.ui.SpeedTestActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class PagesTest : AppTest() {
    @After
    fun resetCard() {
        System.clearProperty("posHybrid.card")
    }

    @Test
    fun paymentCodeShowsRefreshesEditsAndGoesBack() {
        loginWithKey()
        // Records the API key login method, as the login page does after such a login.
        InputPageManager.saveLoginMethodSP(app, "loginMethodApiKey")
        val page = started<QRCodePaymentActivity>(android.content.Intent(app, QRCodePaymentActivity::class.java))
        waitForText("Central Shop")
        // The code image's content description holds its payload, built from the store id and
        // name.
        compose.onNode(hasContentDescription("fps://pay?store=s1&name=Central Shop")).assertExists()
        // Saves a new code straight to the cloud, so the page shows it only after the pull to
        // refresh below.
        runBlocking { CloudApi.call { saveQrCode("s1", QRCodeModel("Central Till", "FPS", false, null)) } }
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitForText("Central Till")
        compose.onNode(hasContentDescription("Edit")).performClick()
        waitForText("Edit QR code")
        typeInto("Name", "Central Counter")
        // Turns on the last toggle in the edit dialog; with it the typed 88 is saved, shown as
        // 88.00 and added to the payload.
        compose.onAllNodes(isToggleable()).onLast().performClick()
        typeInto("Amount", "88")
        clickText("Save")
        waitFor { ShadowToast.getTextOfLatestToast() == "QR code updated" }
        waitForText("88.00")
        compose.onNode(hasContentDescription("fps://pay?store=s1&name=Central Counter&amount=88.00")).assertExists()
        // The left-most top bar button leaves the page, which then finishes.
        clickTopBarMenu(rightMost = false)
        assertTrue(page.isFinishing)
    }

    @Test
    fun softPosSwitchSetsUpOrShowsTheError() {
        started<SettingsActivity>(android.content.Intent(app, SettingsActivity::class.java))
        // Without the NFC feature the switch shows the set-up error and stays off. With NFC it
        // sets up SoftPOS, and a third click turns it off again.
        compose.onNode(isToggleable()).performClick()
        waitForText("SoftPOS set-up failed")
        compose.onNode(hasText("NFC is not available on this device")).assertExists()
        assertFalse(InputPageManager.loadSoftPos(app))
        clickText("OK")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        compose.onNode(isToggleable()).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "SoftPOS is ready" }
        assertTrue(InputPageManager.loadSoftPos(app))
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertFalse(InputPageManager.loadSoftPos(app))
    }

    @Test
    fun octopusEnquiryReadsTheCard() {
        // The card property sets the card the reader sees; the enquiry shows its number in a
        // dialog.
        System.setProperty("posHybrid.card", "octopus:87654321:tap")
        started<SettingsActivity>(android.content.Intent(app, SettingsActivity::class.java))
        clickText("Octopus enquiry")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Octopus card 87654321", shadowOf(dialog).message)
    }

    @Test
    fun speedTestLoadsTheCloudPage() {
        val page = started<SpeedTestActivity>(android.content.Intent(app, SpeedTestActivity::class.java))
        compose.waitForIdle()
        // Walks the decor view tree depth first and returns the first WebView found.
        fun find(view: android.view.View): WebView? = view as? WebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val webView = find(page.window.decorView)!!
        // The page loads the speedtest path of the cloud URL.
        assertEquals("${cloud.url}speedtest", shadowOf(webView).lastLoadedUrl)
    }
}
