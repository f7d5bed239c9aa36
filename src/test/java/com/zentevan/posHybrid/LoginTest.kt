/*
 * Drives the login page under Robolectric against the CloudServer that AppTest starts for each
 * test. It covers key and user name logins, store choice, verification codes, key scanning,
 * language switch, SoftPOS set-up and the choice of home page. Tests act on the page, then use
 * home, which waits for the next started activity, and check what IntegrationApp and the managers
 * saved.
 */
package com.zentevan.posHybrid

import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.zentevan.posHybrid.managers.CameraManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.managers.UIModeManager
import com.zentevan.posHybrid.pages.SimpleHomeActivity
import com.zentevan.posHybrid.posApi.ConnectionMode
import com.zentevan.posHybrid.posApi.POSApiManager
import com.zentevan.posHybrid.ui.LoginActivity
import com.zentevan.posHybrid.ui.UIModeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Installs ScanningCamera as the Camera shadow for the whole class; the scanning tests wait for
 * its current instance and feed it text.
 */
@Config(shadows = [ScanningCamera::class])
class LoginTest : AppTest() {
    /**
     * The play build flag and the connection mode outlive a test, so they go back to no flag and
     * cloud mode before the next one.
     */
    @After
    fun resetSettings() {
        System.clearProperty("posHybrid.playVersion")
        POSApiManager.settings.connectionMode.value = ConnectionMode.CLOUD
    }

    private fun loginWithKeyOnPage(key: String = "key-central-0001") {
        launch<LoginActivity>()
        // Takes the last matching node, since a test can launch the page more than once and
        // several fields then match.
        compose.onAllNodesWithText("API key").onLast().performTextInput(key)
        compose.onAllNodesWithText("Log in").onLast().performClick()
        compose.waitForIdle()
    }

    private fun loginWith(user: String, password: String) {
        launch<LoginActivity>()
        compose.onNodeWithText("User name").performTextInput(user)
        compose.onNodeWithText("Password").performTextInput(password)
        clickText("Log in")
    }

    private fun home() = nextStarted().component?.className

    @Test
    fun apiKeyLoginKeepsProfileAndOpensHome() {
        loginWithKeyOnPage()
        assertEquals(UIModeActivity::class.java.name, home())
        // A key login stores the profile with that key and records the key as the login method.
        assertEquals("key-central-0001", app.getMe(app)?.apiKey)
        assertEquals("loginMethodApiKey", InputPageManager.loadLoginMethodSP(app))
    }

    @Test
    fun wrongApiKeyShowsCloudMessage() {
        loginWithKeyOnPage("nope")
        waitFor { ShadowToast.getTextOfLatestToast() == "Invalid API key" }
        // A rejected key starts no activity.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun loginNeedsKeyOrBothUserNameAndPassword() {
        launch<LoginActivity>()
        compose.onNodeWithText("User name").performTextInput("alice")
        // Clicking with only a user name leaves the button disabled; it turns on once the password
        // is typed too.
        clickText("Log in")
        compose.onNodeWithText("Log in").assertIsNotEnabled()
        compose.onNodeWithText("Password").performTextInput("alice-pass")
        compose.onNodeWithText("Log in").assertIsEnabled()
    }

    @Test
    fun userWithOneStoreGoesStraightIn() {
        loginWith("alice", "alice-pass")
        assertEquals(UIModeActivity::class.java.name, home())
        // A user with one store gets it saved without a store picker.
        assertEquals("s1", app.getStoreId(app))
        assertEquals("loginMethodUserName", InputPageManager.loadLoginMethodSP(app))
    }

    @Test
    fun userWithSeveralStoresPicksOne() {
        loginWith("bob", "bob-pass")
        waitForText("Select a store")
        // With several stores the picker lists them by name, and the chosen one, s2 here, is
        // saved.
        clickText("Kowloon Shop")
        assertEquals(UIModeActivity::class.java.name, home())
        assertEquals("s2", app.getStoreId(app))
    }

    @Test
    fun wrongPasswordShowsMessage() {
        loginWith("alice", "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() == "Incorrect user name or password" }
    }

    @Test
    fun mfaCodeLeadsToTheStores() {
        loginWith("carol", "carol-pass")
        waitForText("Verification code")
        compose.onNodeWithText("Verification code").performTextInput("111111")
        clickText("OK")
        // A wrong code keeps the dialog open with an error. The field is cleared first, since
        // performTextInput adds to the text already there.
        waitForText("Incorrect verification code")
        compose.onNodeWithText("Incorrect verification code").assertExists()
        compose.onNodeWithText("Verification code").performTextClearance()
        compose.onNodeWithText("Verification code").performTextInput("246810")
        clickText("OK")
        assertEquals(UIModeActivity::class.java.name, home())
        assertEquals("s1", app.getStoreId(app))
    }

    @Test
    fun scannedApiKeyFillsTheField() {
        // Camera 0 faces back and camera 1 front, so the picker offers both.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        launch<LoginActivity>()
        compose.onNodeWithContentDescription("Scan").performClick()
        waitForText("Back camera")
        clickText("Back camera")
        // Choosing the back camera saves direction 1 and opens camera 0, the back-facing one.
        assertEquals(1, CameraManager.getCameraDirection(app))
        waitFor { ScanningCamera.current != null }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        ScanningCamera.current!!.show("key-central-0001")
        waitForText("key-central-0001")
    }

    @Test
    fun withoutFrontCameraTheBackCameraScans() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        launch<LoginActivity>()
        // With only a back camera, a saved direction of 0 becomes 1 and no front option is shown.
        CameraManager.setCameraDirection(app, 0)
        compose.onNodeWithContentDescription("Scan").performClick()
        waitFor { ScanningCamera.current != null }
        assertEquals(1, CameraManager.getCameraDirection(app))
        compose.onAllNodesWithText("Front camera").assertCountEquals(0)
    }

    @Test
    fun languageSwitchRestartsInChinese() {
        launch<LoginActivity>()
        clickText("Language")
        compose.onNodeWithText("中文", substring = true).performClick()
        // Advances the main looper by one second so a restart posted with a delay up to that long
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val restart = nextStarted()
        assertEquals(LoginActivity::class.java.name, restart.component?.className)
        // Launches the restarted page anew; its title must now be in Chinese.
        launch<LoginActivity> { component = restart.component }
        waitForText("授權讀卡器")
    }

    @Test
    fun playBuildSetsUpSoftPosBeforeHome() {
        System.setProperty("posHybrid.playVersion", "true")
        // In the play build, SoftPOS is set up after login only on a device reporting NFC; the
        // toast and the saved flag show it worked.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        loginWithKeyOnPage()
        assertEquals(UIModeActivity::class.java.name, home())
        assertEquals("SoftPOS is ready", ShadowToast.getTextOfLatestToast())
        assertTrue(InputPageManager.loadSoftPos(app))
    }

    @Test
    fun failedSoftPosSetUpStillOpensHome() {
        System.setProperty("posHybrid.playVersion", "true")
        loginWithKeyOnPage()
        assertEquals(UIModeActivity::class.java.name, home())
        // Without the NFC feature the set-up fails with this toast and the flag stays off, yet
        // home still opens.
        assertEquals("NFC is not available on this device", ShadowToast.getTextOfLatestToast())
        assertFalse(InputPageManager.loadSoftPos(app))
    }

    @Test
    fun homeFollowsConnectionAndSavedMode() {
        // Logs in through the view model so the mode page opens directly; choosing simple mode
        // saves it and opens the simple home.
        loginWithKey()
        launch<UIModeActivity>()
        clickText("Simple mode")
        assertEquals(SimpleHomeActivity::class.java.name, home())
        assertTrue(UIModeManager.loadMode(app))
        loginWithKeyOnPage()
        assertEquals(SimpleHomeActivity::class.java.name, home())
        // In HTTP mode the login goes to MainActivity although simple mode is still saved.
        POSApiManager.settings.connectionMode.value = ConnectionMode.HTTP
        loginWithKeyOnPage()
        assertEquals(MainActivity::class.java.name, home())
    }
}
