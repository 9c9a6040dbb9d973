/*
 * Drives the app's account screens under Robolectric against a BackendServer that is started for
 * each test and stopped after it. Job tests tap through the activities from the Profile tab or the
 * launcher, carry results back with receiveResult, and check what the tab then shows. Rule tests
 * call noServer first, so any request that slips through adds a toast, which refusal counts.
 * Helpers such as account, signedIn and post seed and read the server directly over HTTP, without
 * the app.
 */
package com.valvoto.bahar_ul_islam

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.valvoto.bahar_ul_islam.activities.ChangePasswordActivity
import com.valvoto.bahar_ul_islam.activities.ForgetPasswordActivity
import com.valvoto.bahar_ul_islam.activities.FullProfileActivity
import com.valvoto.bahar_ul_islam.activities.LoginActivity
import com.valvoto.bahar_ul_islam.activities.MainActivity
import com.valvoto.bahar_ul_islam.activities.ResetPasswordActivity
import com.valvoto.bahar_ul_islam.activities.SignUpActivity
import com.valvoto.bahar_ul_islam.activities.SplashActivity
import com.valvoto.bahar_ul_islam.data.ApiClient
import com.valvoto.bahar_ul_islam.data.DataManager
import com.valvoto.bahar_ul_islam.fragments.OTPBottomFragment
import com.valvoto.bahar_ul_islam.models.LoginResponseModel
import com.valvoto.bahar_ul_islam.models.LoginUserData
import com.valvoto.bahar_ul_islam.utils.saveLoginUserDataToPref
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The account jobs, each from where a user starts it (the Profile tab of MainActivity, or the launcher),
 * against the backend stand-in; then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Replaced in each setUp, so every test gets its own server from startBackend.
     */
    private lateinit var server: BackendServer
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startBackend()
        installProviders()
        // Runs last, so every test starts with no user in DataManager, whatever the previous test
        // left behind.
        endSession()
    }

    /** The in-memory session ends with the process; in the sandbox it would outlive a test. */
    private fun endSession() =
        DataManager::class.java.getDeclaredField("userData").apply { isAccessible = true }.set(DataManager.getInstance(), null)

    @After
    fun tearDown() {
        // JUnit runs this after a failing test as well, so that test's server is stopped too.
        server.stop()
    }

    // Jobs

    @Test
    fun signUpFromProfileTabVerifiesTheCodeAndLogsIn() {
        val main = profileTab()
        // started is the intent MainActivity sent, kept so that receiveResult can answer that
        // request.
        val (signUp, started) = open<SignUpActivity>(main, R.id.btnSignUp)
        // Dismissed without a pick, so the default country stays, which the code lookup below
        // relies on.
        countryList(signUp).dismiss()
        fillSignUp(signUp, "Ali", "Khan", EMAIL, PASSWORD, "03001234567")
        signUp.findViewById<View>(R.id.button).performClick()
        // The code sheet opens only after the registration request has been answered.
        settle { otpField(signUp) != null }
        // "PK" is the default country: the code went to 92 and the number without its 0
        otpField(signUp)!!.setText(server.lastOtp(MOBILE))
        // The screen finishes only after the right code has been typed.
        settle { signUp.isFinishing }
        // The sign-up result reports a login as well, which MainActivity receives below.
        assertTrue(shadowOf(signUp).resultIntent.getBooleanExtra("IS_LOGIN_CHECK", false))
        // Delivers the result to MainActivity as Android would, matched to the started intent.
        shadowOf(main).receiveResult(started, shadowOf(signUp).resultCode, shadowOf(signUp).resultIntent)
        assertEquals("Ali Khan", shownUser(main))
    }

    @Test
    fun loginFromProfileTabWithEmailShowsTheUser() {
        // Creates the account over HTTP first, so the login has a user to find.
        val user = account()
        val main = profileTab()
        val (login, started) = open<LoginActivity>(main, R.id.btnLogin)
        login(login, EMAIL, PASSWORD)
        settle { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val prefs = app.getSharedPreferences("BAHAR-UL-ISLAM", Context.MODE_PRIVATE)
        // The token that VerifyOtp returned in account must be the one saved under APP_TOKEN_KEY.
        assertEquals(user.token, prefs.getString("APP_TOKEN_KEY", null))
        shadowOf(main).receiveResult(started, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertEquals("Ali Khan", shownUser(main))
    }

    @Test
    fun forgotPasswordFromLoginSetsANewPassword() {
        account()
        val (login, _) = open<LoginActivity>(profileTab(), R.id.btnLogin)
        // The forgot-password screen is reached from the login screen opened on the Profile tab,
        // the same way a user reaches it.
        val (forget, _) = open<ForgetPasswordActivity>(login, R.id.tvForgotPassword)
        countryList(forget).dismiss()
        forget.findViewById<EditText>(R.id.etPhone).setText("03001234567")
        forget.findViewById<View>(R.id.btnResetPwd).performClick()
        settle { otpField(forget) != null }
        otpField(forget)!!.setText(server.lastOtp(MOBILE))
        settle { forget.isFinishing }
        // The intent the finished screen started is passed on unchanged, so ChangePasswordActivity
        // gets whatever extras the reset flow chose.
        val next = shadowOf(forget).nextStartedActivity
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, next).setup().get()
        twoPasswords(change, "newSecret9", "newSecret9")
        assertEquals("Password reset successfully", toastAfter { change.findViewById<View>(R.id.btnResetPwd).performClick() })
        assertTrue(change.isFinishing)
        // A fresh login screen each time, so no typed text carries over; the old password now
        // fails and the new one passes.
        assertEquals("Wrong password", toastAfter { login(newLogin(), EMAIL, PASSWORD) })
        assertEquals("Login successful", toastAfter { login(newLogin(), EMAIL, "newSecret9") })
    }

    @Test
    fun changePasswordFromProfileTabTakesEffectAtLogin() {
        // Seeds preferences and session as a login would, without going through LoginActivity.
        signedIn()
        val (reset, _) = open<ResetPasswordActivity>(profileTab(), R.id.tvChangePassword)
        twoPasswords(reset, "newSecret9", "newSecret9")
        assertEquals("Password reset successfully", toastAfter { reset.findViewById<View>(R.id.btnResetPwd).performClick() })
        assertTrue(reset.isFinishing)
        assertEquals("Login successful", toastAfter { login(newLogin(), EMAIL, "newSecret9") })
    }

    @Test
    fun myProfileShowsEditsAndUploadsThePickedPicture() {
        signedIn()
        val (profile, _) = open<FullProfileActivity>(profileTab(), R.id.tvMyProfile)
        // The email appearing shows that the profile has loaded from the server.
        settle { text(profile, R.id.etEmail) == EMAIL }
        assertEquals("Ali Khan", text(profile, R.id.tvUserName))
        assertEquals(MOBILE, text(profile, R.id.etPhone))

        val button = profile.findViewById<TextView>(R.id.btnEditUpdateProfile)
        // The first tap switches to editing; the second tap, after the picture, sends the update.
        button.performClick()
        profile.findViewById<EditText>(R.id.etFirstName).setText("Bilal")
        profile.findViewById<EditText>(R.id.etSecondName).setText("Ahmed")
        // Granted up front so the picture tap goes straight to the picker, as the next assert
        // requires.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.findViewById<View>(R.id.ivProfileImage).performClick()
        // The picker is started for a result, and its intent is needed to answer it.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Returns the PNG from picture() to the screen as the picker's file Uri.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
        button.performClick()
        settle { text(profile, R.id.tvUserName) == "Bilal Ahmed" }
        assertEquals("Bilal Ahmed", text(profile, R.id.tvUserName))

        // Reads the profile back over HTTP with the session's appuid and token to get the stored
        // image URL.
        val image = Gson().fromJson(post("get_profile", "appuid" to session().appuid!!, "token" to session().token!!), LoginResponseModel::class.java).data.profile_image
        // single() fails unless exactly one file was written to the app's pictures folder: the
        // compressed copy.
        val compressed = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // The bytes served at the stored URL must equal that file, so what was uploaded is the
        // compressed copy.
        assertArrayEquals(compressed.readBytes(), OkHttpClient().newCall(Request.Builder().url(image!!).build()).execute().use { it.body!!.bytes() })
        // A new screen loads the names again from the server, so they were saved there and not
        // only shown.
        val (reopened, _) = open<FullProfileActivity>(profileTab(), R.id.tvMyProfile)
        settle { text(reopened, R.id.tvUserName) == "Bilal Ahmed" }
        assertEquals("Bilal Ahmed", text(reopened, R.id.tvUserName))
    }

    @Test
    fun sessionSurvivesARestartThroughSplash() {
        account()
        // Logging in through the screen writes the preferences that survive endSession below.
        login(newLogin(), EMAIL, PASSWORD)
        settle { DataManager.getInstance().getUserDataFromSession() != null }
        endSession() // the process ends; the preferences stay
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs 2500 ms of main-looper time; by then SplashActivity has started the next screen,
        // which nextStartedActivity below needs.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        // With the session cleared, the name must be restored from what the login left behind, not
        // from DataManager's session.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        main.findViewById<View>(R.id.navigation_profile).performClick()
        assertEquals("Ali Khan", shownUser(main))
    }

    // Rules and error paths

    @Test
    fun signUpChecksRunInOrderBeforeAnyRequest() {
        // Built directly rather than from the Profile tab, since only the form's checks matter
        // here.
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        countryList(signUp).dismiss()
        // From here on, any request would find no server and add one more toast than refusal
        // expects.
        noServer()
        // All fields are empty: the first-name error goes to its input layout rather than to a
        // toast, hence toasts = 0.
        refusal(signUp, R.id.button, toasts = 0)
        assertEquals("Please enter First name", signUp.findViewById<TextInputLayout>(R.id.textInputLayout).error)
        // With the names and email set, the empty-field error moves on to the password's layout.
        fillSignUp(signUp, "Ali", "Khan", EMAIL, "", "")
        refusal(signUp, R.id.button, toasts = 0)
        assertEquals("Please enter Password", signUp.findViewById<TextInputLayout>(R.id.textInputLayout4).error)
        // Each field now holds a value the form refuses. Fixing them one at a time shows the
        // checks run first name, last name, email, password, phone.
        fillSignUp(signUp, " Al ", "Kh", "ali@example", "1234567 ", "")
        assertEquals("Invalid first name", refusal(signUp, R.id.button))
        signUp.findViewById<EditText>(R.id.etFirstName).setText("Ali")
        assertEquals("Invalid second name", refusal(signUp, R.id.button))
        signUp.findViewById<EditText>(R.id.etLastName).setText("Khan")
        assertEquals("Invalid email", refusal(signUp, R.id.button))
        signUp.findViewById<EditText>(R.id.etEmail).setText(EMAIL)
        // "1234567 " is eight characters with its space but seven without, so the length check
        // runs on trimmed text.
        assertEquals("Password can not be less than 8 characters", refusal(signUp, R.id.button))
        signUp.findViewById<EditText>(R.id.etPassword).setText(PASSWORD)
        assertEquals("Please enter phone number", refusal(signUp, R.id.button))
        // Nine digits are refused for the default country, while the eleven-digit 03001234567 is
        // accepted in the job tests.
        signUp.findViewById<EditText>(R.id.etPhone).setText("300123456")
        assertEquals("Invalid phone number", refusal(signUp, R.id.button))
    }

    @Test
    fun signUpCountryDialogChangesTheCodeAndAWrongCodeShowsOnTheSheet() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fillSignUp(signUp, "Ali", "Khan", EMAIL, PASSWORD, "03001234567")
        // Picking a country clears the number typed before, as the next assert checks.
        countryList(signUp).listView.performItemClick(null, 1, 1) // India
        assertEquals("", text(signUp, R.id.etPhone))
        assertEquals(R.drawable.flag_in, shadowOf(signUp.findViewById<ImageView>(R.id.ivCountryFlag).drawable).createdFromResId)
        signUp.findViewById<EditText>(R.id.etPhone).setText("03001234567")
        signUp.findViewById<View>(R.id.button).performClick()
        settle { otpField(signUp) != null }
        // Nothing was filed under the 92 key, so the number went out under India's code.
        assertNull(server.lastOtp(MOBILE))
        // Types a code certain to differ from the one sent: 2222 if the server sent 1111, and 1111
        // otherwise.
        otpField(signUp)!!.setText(if (server.lastOtp("91-3001234567") == "1111") "2222" else "1111")
        // A wrong code shows as an error on the sheet's field, with no success toast, and the
        // screen stays open.
        settle { otpField(signUp)!!.error != null }
        assertEquals("Invalid OTP", otpField(signUp)!!.error)
        assertFalse(ShadowToast.showedToast("Registration successful"))
        assertFalse(signUp.isFinishing)
    }

    @Test
    fun signUpCodeSheetRebuiltByTheSystemTakesTyping() {
        // The controller is kept so the activity can be recreated below.
        val controller = Robolectric.buildActivity(SignUpActivity::class.java).setup()
        countryList(controller.get()).dismiss()
        fillSignUp(controller.get(), "Ali", "Khan", EMAIL, PASSWORD, "03001234567")
        controller.get().findViewById<View>(R.id.button).performClick()
        settle { otpField(controller.get()) != null }
        // recreate() destroys and rebuilds the activity as a configuration change does; the new
        // instance is used from here on.
        val signUp = controller.recreate().get()
        settle(300)
        // Found by type rather than by the "dialog" tag, so every sheet the fragment manager
        // restored is covered.
        val sheets = signUp.supportFragmentManager.fragments.filterIsInstance<OTPBottomFragment>()
        assertTrue(sheets.isNotEmpty())
        // Passes if typing into each restored sheet throws nothing; editText!! also fails if a
        // sheet came back without its field.
        sheets.forEach { it.editText!!.setText("1") }
    }

    @Test
    fun signUpCountriesAnswerCutOffLeavesTheListToTheNextTap() {
        // A one-time server on a free port: it reads the request, sends headers that promise a
        // chunked body, then closes without sending a chunk.
        val socket = ServerSocket(0)
        thread {
            socket.accept().use {
                it.getInputStream().read(ByteArray(8192))
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".toByteArray())
            }
        }
        // Only requests made while this URL is set reach that socket; the URL is switched back
        // before the list is tapped.
        ApiClient.baseUrl = "http://localhost:${socket.localPort}/"
        // Creating the screen sends its countries request while the broken URL is set.
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // Gives the cut-off answer time to fail before the socket closes.
        settle(500)
        socket.close()
        ApiClient.baseUrl = server.baseUrl
        // The cut-off answer left no list, so the tap fetched again from BackendServer, whose list
        // has 4 entries.
        assertEquals(4, countryList(signUp).listView.count)
    }

    @Test
    fun loginRefusesBeforeAnyRequestAndReportsFailures() {
        account()
        val login = newLogin()
        // The account exists, so a wrong password gets a reply rather than no response.
        assertEquals("Wrong password", toastAfter { login(login, EMAIL, "notMyPassword") })
        noServer()
        // The closed port gives no answer; the screen reports it by toast and stays usable for the
        // checks below.
        assertEquals("No response from server", toastAfter { login(login, EMAIL, PASSWORD) })
        login.findViewById<EditText>(R.id.emailPhoneField).setText(" ")
        refusal(login, R.id.tvNext, toasts = 0)
        assertEquals("Please enter Email or phone", login.findViewById<TextInputLayout>(R.id.emailInputLayout).error)
        login(login, EMAIL, "")
        refusal(login, R.id.tvNext, toasts = 0)
        assertEquals("Please enter Password", login.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)
        // Nine characters with the spaces and seven without: again the length check runs on
        // trimmed text.
        login.findViewById<EditText>(R.id.passwordField).setText(" 1234567 ")
        assertEquals("Password can not be less than 8 characters", refusal(login, R.id.tvNext))
        assertFalse(login.isFinishing)
    }

    @Test
    fun loginTakesALeadingDigitPlusOrParenthesisAsAMobile() {
        account()
        // The same account number written three ways; each must log in as a mobile number, not be
        // taken for an email.
        for (id in listOf("03001234567", "+92 300 1234567", "(92) 3001234567")) {
            val login = newLogin()
            login(login, id, PASSWORD)
            settle { login.isFinishing }
            // Passing id as the message names the spelling that failed.
            assertTrue(id, login.isFinishing)
        }
    }

    @Test
    fun forgotAndChangePasswordRefuseEmptyAndUnmatchedFields() {
        account()
        val forget = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        countryList(forget).dismiss()
        assertEquals("No account with this mobile number", toastAfter {
            // One digit off from the account's number, so the server finds no account for it.
            forget.findViewById<EditText>(R.id.etPhone).setText("3001234568")
            forget.findViewById<View>(R.id.btnResetPwd).performClick()
        })
        noServer()
        forget.findViewById<EditText>(R.id.etPhone).setText(" ")
        // A lone space counts as missing, so the check refuses before any request is made.
        assertEquals("Phone number missing", refusal(forget, R.id.btnResetPwd))

        // A second account with its own number and email; its appuid and token go straight into
        // the intent below.
        val user = account("3331234567", "sara@example.com")
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            Intent(app, ChangePasswordActivity::class.java).putExtra("appuid", user.appuid).putExtra("token", user.token)).setup().get()
        twoPasswords(change, "", "newSecret9")
        assertEquals("New Password missing", refusal(change, R.id.btnResetPwd))
        twoPasswords(change, "newSecret9", " ")
        assertEquals("Confirm New Password missing", refusal(change, R.id.btnResetPwd))
        twoPasswords(change, "newSecret9", "newSecret8")
        assertEquals("Password doesn't match", refusal(change, R.id.btnResetPwd))
    }

    @Test
    fun changePasswordWhileLoggedInRefusesEmptyShortAndUnmatched() {
        signedIn()
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        noServer()
        // Each pair breaks one rule. A short confirm is refused for length, not for mismatch, so
        // lengths are checked before equality; "short" has 5 characters.
        for ((pair, message) in listOf(
            ("" to "newSecret9") to "New Password missing",
            ("short" to "newSecret9") to "Password can not be less than 8 characters",
            ("newSecret9" to "") to "Confirm New Password missing",
            ("newSecret9" to "short") to "Password can not be less than 8 characters",
            ("newSecret9" to "newSecret8") to "Password doesn't match"
        )) {
            twoPasswords(reset, pair.first, pair.second)
            assertEquals(message, refusal(reset, R.id.btnResetPwd))
        }
    }

    @Test
    fun profileUpdateRefusesEmptyAndShortNames() {
        signedIn()
        // Built directly with the session from signedIn, not opened from the tab.
        val profile = Robolectric.buildActivity(FullProfileActivity::class.java).setup().get()
        settle { text(profile, R.id.etEmail) == EMAIL }
        noServer()
        // Switches to editing, so the clicks in the loop below submit.
        profile.findViewById<View>(R.id.btnEditUpdateProfile).performClick()
        // Empty names are checked before invalid ones. " Al " trims to 2 characters and "Kh" has
        // 2, and both are refused, while "Ali" with 3 passes.
        for ((names, message) in listOf(
            ("" to "Khan") to "First name is missing",
            ("Ali" to "") to "Second name is missing",
            (" Al " to "Khan") to "Invalid first name",
            ("Ali" to "Kh") to "Invalid second name"
        )) {
            profile.findViewById<EditText>(R.id.etFirstName).setText(names.first)
            profile.findViewById<EditText>(R.id.etSecondName).setText(names.second)
            assertEquals(message, refusal(profile, R.id.btnEditUpdateProfile))
        }
    }

    // Helpers

    private fun profileTab(): MainActivity {
        // setup() takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_profile).performClick()
        return main
    }

    /** Taps [viewId] and builds the activity it starts, as Android would; with the intent, for its result. */
    private inline fun <reified T : Activity> open(from: Activity, viewId: Int): Pair<T, Intent> {
        from.findViewById<View>(viewId).performClick()
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once if the tap started a different screen than T.
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get() to intent
    }

    private fun newLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Fills both fields and taps Next without waiting, so callers settle or use toastAfter.
     */
    private fun login(login: Activity, id: String, password: String) {
        login.findViewById<EditText>(R.id.emailPhoneField).setText(id)
        login.findViewById<EditText>(R.id.passwordField).setText(password)
        login.findViewById<View>(R.id.tvNext).performClick()
    }

    private fun fillSignUp(a: Activity, first: String, last: String, email: String, password: String, phone: String) {
        a.findViewById<EditText>(R.id.etFirstName).setText(first)
        a.findViewById<EditText>(R.id.etLastName).setText(last)
        a.findViewById<EditText>(R.id.etEmail).setText(email)
        a.findViewById<EditText>(R.id.etPassword).setText(password)
        a.findViewById<EditText>(R.id.etPhone).setText(phone)
    }

    private fun twoPasswords(a: Activity, password: String, confirm: String) {
        a.findViewById<EditText>(R.id.newPassField).setText(password)
        a.findViewById<EditText>(R.id.confirmNewPassField).setText(confirm)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The name the Profile tab shows, once it shows the logged-in part. */
    private fun shownUser(main: MainActivity): String? {
        // Waits for the logged-in section, since the tab may not show it right after a result.
        settle(2000) { main.findViewById<View>(R.id.llLoggedIn).isShown }
        // Null when the name is hidden, so a logged-out tab never yields a name.
        return main.findViewById<TextView>(R.id.tvUserName).takeIf { it.isShown }?.text?.toString()
    }

    /** Taps the country arrow until the list has loaded and shows (before that a tap fetches it again). */
    private fun countryList(a: Activity): AlertDialog {
        // Up to 20 tries, each after settle(250), before the test fails.
        repeat(20) {
            settle(250)
            a.findViewById<View>(R.id.ivCountryArrow).performClick()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { return it }
        }
        throw AssertionError("no country list")
    }

    /**
     * Null until a sheet sits under the "dialog" tag.
     */
    private fun otpField(a: FragmentActivity) = (a.supportFragmentManager.findFragmentByTag("dialog") as? OTPBottomFragment)?.editText

    private fun toastAfter(action: () -> Unit): String? {
        val before = ShadowToast.shownToastCount()
        action()
        // The condition holds only once the action has shown a new toast, whose text is then the
        // latest.
        settle { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Points the app at a closed port on this machine: a request sent gets no response. */
    private fun noServer() {
        ApiClient.baseUrl = closedPortUrl()
    }

    /** Taps [id] with no server and returns the toast it shows, checking their number: a request sent would add one. */
    private fun refusal(a: Activity, id: Int, toasts: Int = 1): String? {
        val before = ShadowToast.shownToastCount()
        a.findViewById<View>(id).performClick()
        settle(300)
        // A toast error adds 1 and an input layout error adds 0; a failed request would add one
        // more.
        assertEquals(before + toasts, ShadowToast.shownToastCount())
        return ShadowToast.getTextOfLatestToast()
    }

    /** An account made on the stand-in as sign-up makes it: Register, then VerifyOtp with the code sent. */
    private fun account(number: String = "3001234567", email: String = EMAIL): LoginUserData {
        // The mobile number goes out as country code, dash and number, the same form lastOtp is
        // keyed by.
        post("Register", "fname" to "Ali", "lname" to "Khan", "mobile" to "92-$number", "email" to email, "password" to PASSWORD, "country_id" to "1")
        // !! fails the test if Register filed no code.
        val body = post("VerifyOtp", "mobile" to "92-$number", "otp" to server.lastOtp("92-$number")!!)
        // The VerifyOtp reply carries the new user, including appuid and token.
        return Gson().fromJson(body, LoginResponseModel::class.java).data
    }

    /** Logged in, as the app leaves it after a login: preferences and session. */
    private fun signedIn() = account().also {
        // Writes the preferences a login writes, then sets DataManager's session, so both see a
        // logged-in user.
        saveLoginUserDataToPref(app, it.appuid, it.token, Gson().toJson(it))
        DataManager.getInstance().setUserDataInSession(it)
    }

    private fun session() = DataManager.getInstance().getUserDataFromSession()!!

    private fun post(path: String, vararg fields: Pair<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        // Blocking HTTP straight to the server; the body is read before use closes the response.
        return OkHttpClient().newCall(Request.Builder().url(server.baseUrl + path).post(form).build()).execute().use { it.body!!.string() }
    }

    /** A small real PNG in the app's files, as a picker would hand it over. */
    private fun picture(): File = File(app.filesDir, "avatar.png").also { file ->
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 60, 40)) }
        // PNG is lossless, so quality 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private companion object {
        /**
         * The form the server keys codes by and the profile shows: country code, dash, and the
         * number without its leading 0.
         */
        const val MOBILE = "92-3001234567"
        const val EMAIL = "ali@example.com"
        const val PASSWORD = "secret123"
    }
}
