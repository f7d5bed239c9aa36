package com.zentevan.posHybrid

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cloud.CloudServer
import com.zentevan.posHybrid.models.CardPayment
import com.zentevan.posHybrid.models.PaymentRequestData
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.InputActivity
import com.zentevan.posHybrid.ui.ProcessCardActivity
import com.zentevan.posHybrid.ui.TransactionDetailActivity
import com.zentevan.posHybrid.viewModel.LoginPageViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app under Robolectric against the stand-in cloud, started for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var cloud: CloudServer

    lateinit var input: ActivityScenario<InputActivity>

    val app: IntegrationApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startCloud() {
        // Each test has a new Application, as a new process would: lifecycle's factory keeps the first one
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        cloud = CloudServer().start()
        System.setProperty("posHybrid.cloudUrl", cloud.url)
    }

    @After
    fun stopCloud() {
        cloud.stop()
    }

    fun loginWithKey(key: String = "key-central-0001") = runBlocking { LoginPageViewModel().apiKeyLogin(app, key) }

    inline fun <reified A : Activity> launch(intent: Intent.() -> Unit = {}): ActivityScenario<A> =
        ActivityScenario.launch(Intent(app, A::class.java).apply(intent))

    // Runs the main looper, where the app's coroutines post their results, until the condition holds
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(10)
        }
    }

    // The next activity the app starts, once it has started one
    fun nextStarted(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    fun clickText(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    // Replaces the text of the field with that label
    fun typeInto(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).run {
            performTextClearance()
            performTextInput(text)
        }
    }

    fun waitForText(text: String, substring: Boolean = false) = waitFor {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    // A transaction as another till of the store would make it
    fun cloudPay(amount: String, gateway: String = "visa_master", brand: String = "visa", number: String = "4111111111111111") =
        runBlocking {
            CloudApi.call { pay(CardPayment(PaymentRequestData(amount, gatewayId = gateway), brand, number, "chip")) }.data!!
        }

    fun openDetail(transactionId: String): TransactionDetailActivity {
        val activity = started<TransactionDetailActivity>(Intent(app, TransactionDetailActivity::class.java).putExtra("transactionId", transactionId))
        waitForText("Refresh")
        return activity
    }

    // Runs an activity that the app started for its result, until it finishes
    fun resultOf(intent: Intent): Instrumentation.ActivityResult {
        val activity = started<Activity>(intent)
        waitFor { activity.isFinishing }
        return Instrumentation.ActivityResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    // Starts an intent that the app sent and gives its activity
    fun <A : Activity> started(intent: Intent): A {
        lateinit var activity: A
        ActivityScenario.launch<A>(intent).onActivity { activity = it }
        return activity
    }

    // The right-most (or the left-most) button of the top bar, which has no text
    fun clickTopBarMenu(rightMost: Boolean = true) {
        val buttons = compose.onAllNodes(hasClickAction())
        val top = buttons.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top < 56 }
        val button = if (rightMost) top.maxBy { it.value.boundsInRoot.left } else top.minBy { it.value.boundsInRoot.left }
        buttons[button.index].performClick()
        compose.waitForIdle()
    }

    fun openInput(type: String) {
        input = launch { putExtra("type", type) }
        waitForText("Payment method")
    }

    fun enter(keys: String) = keys.forEach { key ->
        compose.onNode(hasText(key.toString()) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    fun pick(method: String) {
        clickText("Select payment method")
        clickText(method)
    }

    // Confirms and hands the card screen's result back to the page
    fun confirmOnCard(): Instrumentation.ActivityResult {
        clickText("Confirm")
        val card = nextStarted()
        assertEquals(ProcessCardActivity::class.java.name, card.component?.className)
        val result = resultOf(card)
        input.onActivity { shadowOf(it).receiveResult(card, result.resultCode, result.resultData) }
        return result
    }

    // Every text on the screens shown now
    fun screenTexts(): List<String> =
        compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
}
