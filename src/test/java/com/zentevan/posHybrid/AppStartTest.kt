package com.zentevan.posHybrid

import com.zentevan.posHybrid.ui.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The app's start: the launcher activity shows the login page. Run alone it prints the screen.
 */
class AppStartTest : AppTest() {
    @Test
    fun launcherShowsLoginPage() {
        launch<LoginActivity>()
        waitForText("Authorize reader")
        val texts = screenTexts()
        println("Cloud: ${cloud.url}\nScreen:\n" + texts.joinToString("\n") { "  $it" })
        assertTrue(texts.containsAll(listOf("API key", "Log in")))
    }
}
