/*
 * Drives the account screens of the app under Robolectric, tapping and typing into real views the
 * way a user would, and checks the results in the backend's store, its texted codes and the app's
 * shared preferences. Most tests start from the splash screen as a guest, reach the main screen,
 * then move screen to screen with open, which taps a view, takes the intent it started and builds
 * that activity after asserting its class. tap waits until no progress dialog is showing, and
 * message waits for a new message dialog, so each check runs after the request it depends on has
 * been answered. The tests cover sign-up, the code screen, login with the pending screen it
 * resumes, forgotten passwords, logout and the language switch.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrera.app.activities.data.EngineerPageActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.activities.sign.ForgetPasswordActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.activities.sign.OTPActivity;
import com.renrera.app.activities.sign.ResetPasswordActivity;
import com.renrera.app.activities.sign.SignUpActivity;
import com.renrera.app.activities.user.SettingActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store.Rec;

/** The account screens, reached from the main screen's side menu and gated buttons. */
public class AccountTest extends BackendTest {

    /**
     * The seller radio choice, with country code position 1, should create an unverified seller
     * record and hand its id to the code screen.
     */
    @Test
    public void signUpSendsTheFormAndOpensTheCodeScreen() {
        Intent otp = signUp(signUpScreen(), "Acc Seller", "501000001", "secret1", "secret1", R.id.rb_seller);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        Rec user = backend.store.user(otp.getIntExtra(Constant.user_id, 0));
        assertEquals("Acc Seller", user.s("username"));
        assertEquals("Acc.Seller@mail.test", user.s("email"));
        // The stored phone is the country code picked at spinner position 1 joined to the typed
        // digits: 501000001 becomes 00966501000001.
        assertEquals("00966501000001", user.s("phone"));
        assertEquals("secret1", user.s("password"));
        // The preferences keep a value that only passwordMatches can compare, not the plain
        // password.
        assertTrue(Helpers.passwordMatches("secret1", prefs().getStringValue(Constant.password, "")));
        // The seller radio button is stored as user_type 2; the record stays at otp_status 0 until
        // the code is entered.
        assertEquals(2, user.i("user_type"));
        assertEquals(0, user.i("otp_status"));
    }

    /**
     * Each step fixes the previous fault and brings out the next one, so the order of the checks
     * the form makes is fixed; at the end no record may exist for the new phone.
     */
    @Test
    public void signUpChecksTheFormInOrder() throws Exception {
        verifiedUser("AccTaken", "00966501000002", "secret1");
        SignUpActivity s = signUpScreen();
        // The button starts disabled; the signUp helper ticks the terms box first, so its own tap
        // meets tap's enabled check.
        assertFalse(s.findViewById(R.id.btn_signUp).isEnabled());
        // Type 0 taps no radio button, so these attempts are stopped before the account type is
        // checked.
        signUp(s, "", "501000003", "secret1", "secret1", 0);
        assertEquals(s.getString(R.string.inputNameCanNotEmpty), error(s, R.id.et_inputName));
        signUp(s, "Acc Person", "", "secret1", "secret1", 0);
        assertEquals(s.getString(R.string.inputPhoneCanNotEmpty), error(s, R.id.et_inputPhoneNumber));
        type(s, R.id.et_inputPhoneNumber, "501000003");
        // Position 0 of the code spinner is no country; every other field is still filled from the
        // calls above, so only the missing code is at fault.
        pickCode(s, 0);
        assertEquals(s.getString(R.string.textCode), message(() -> tap(s, R.id.btn_signUp)));
        signUp(s, "Acc Person", "501000003", "short", "short", 0);
        assertEquals(s.getString(R.string.enterValidPassword), error(s, R.id.et_inputPassword));
        signUp(s, "Acc Person", "501000003", "secret1", "secret2", 0);
        assertEquals(s.getString(R.string.passwordMisMatch), error(s, R.id.et_inputRetypePassword));
        // Everything is valid except the missing account type.
        assertEquals(s.getString(R.string.textSelectType), message(() -> signUp(s, "Acc Person", "501000003", "secret1", "secret1", 0)));
        // 501000002 is the phone of the user made at the top, so the server refuses it as taken.
        assertEquals(s.getString(R.string.enterPhoneExist), message(() -> signUp(s, "Acc Person", "501000002", "secret1", "secret1", R.id.rb_person)));
        assertNull(backend.store.userByPhone("00966501000003"));
    }

    /**
     * The code screen must refuse an empty or wrong code, keep its resend link disabled until its
     * timer has run out, text a new code on resend, and on the right code verify the account and
     * log the user in.
     */
    @Test
    public void codeScreenVerifiesTheTextedCodeAndResendsItAfterTheTimer() {
        Intent intent = signUp(signUpScreen(), "Acc Verify", "501000004", "secret1", "secret1", R.id.rb_person);
        OTPActivity otp = start(intent, OTPActivity.class);
        int id = intent.getIntExtra(Constant.user_id, 0);
        String first = backend.lastSms("00966501000004");
        tap(otp, R.id.btn_submit);
        assertEquals(otp.getString(R.string.textEnterVerificationCodePlease), error(otp, R.id.et_verificationCode));
        // Picks a code that differs from the texted one in every case: 2222 when the text was
        // 1111, otherwise 1111.
        type(otp, R.id.et_verificationCode, first.equals("1111") ? "2222" : "1111");
        assertEquals(otp.getString(R.string.textErrorMessage), message(() -> tap(otp, R.id.btn_submit)));
        assertFalse(otp.findViewById(R.id.tv_resendCode).isEnabled());
        // Advancing the main looper's clock 31 seconds runs out the resend timer, which makes the
        // link tappable for tap's check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Counted before the resend, so exactly one new message must arrive.
        int sent = backend.sms.messages.size();
        tap(otp, R.id.tv_resendCode);
        waitUntil(() -> otp.getString(R.string.textSendCodeToPhone).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, backend.sms.messages.size());
        // The resent message is now the latest for this phone, and its code is the one that must
        // pass.
        type(otp, R.id.et_verificationCode, backend.lastSms("00966501000004"));
        tap(otp, R.id.btn_submit);
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertEquals(1, backend.store.user(id).i("otp_status"));
        assertEquals(id, prefs().getIntValue(Constant.user_id, 0));
        // A verified code also leaves the user logged in, so the next start skips the login
        // screen.
        assertTrue(prefs().getBooleanValue(Constant.loginChecked, false));
    }

    /**
     * Settings is gated for guests; after logging in, the main screen must open the screen the
     * guest asked for, and only once.
     */
    @Test
    public void loginFromAGatedButtonResumesThatScreen() throws Exception {
        int id = verifiedUser("AccLogin", "00966501000005", "secret1");
        MainActivity guest = guestMain();
        LoginActivity login = open(guest, R.id.navigation_settings, LoginActivity.class);
        logIn(login, "501000005", "secret1");
        // The login screen closes itself and starts a new main screen instead of returning to the
        // old one.
        assertTrue(login.isFinishing());
        assertEquals(id, prefs().getIntValue(Constant.user_id, 0));
        assertTrue(Helpers.passwordMatches("secret1", prefs().getStringValue(Constant.password, ""))); // kept only as a salted hash
        MainActivity main = start(nextStarted(login), MainActivity.class);
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The signed-in user is kept in static fields of MainActivity; the name comes with a later
        // reply, hence the wait below it.
        assertEquals(id, MainActivity.userID);
        waitUntil(() -> "AccLogin".equals(MainActivity.userName));
        assertEquals("00966501000005", MainActivity.userPhone);
        assertEquals("AccLogin@mail.test", MainActivity.userMail);
        // Picking item 0 of the language dialog restarts the main screen; the restarted one must
        // not open Settings a second time.
        tap(openMenu(main), R.id.tv_linkToLanguage);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        start(nextStarted(main), MainActivity.class);
        assertNull("the pending screen opens only once", nextStarted(main));
    }

    /**
     * A guest who taps the comment button on a job page must come back to that same job page after
     * logging in by user name.
     */
    @Test
    public void loginByNameFromAJobCommentReturnsToTheJobPage() throws Exception {
        verifiedUser("AccCommenter", "00966501000013", "secret1");
        // A job row in the store with the fields the job list and page show; its title is used
        // below to find its row.
        backend.store.jobs.add(new Rec().with("id", backend.store.nextId(), "created_at", "2024-05-01 10:00:00",
                "title", "Acc plumbing job", "category", "Plumbing", "description", "Pipes", "lat_lon", "24.7,46.6",
                "user_id", 0, "user_name", "AccOwner", "phone", "00966501000014", "comments", 0));
        MainActivity guest = guestMain();
        // The tab layout's first child holds the tab views; index 2 is the jobs tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) guest.findViewById(R.id.tl_mainTabLayout)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        waitUntil(() -> shown(guest.getWindow().getDecorView(), "Acc plumbing job") != null);
        View item = shown(guest.getWindow().getDecorView(), "Acc plumbing job");
        while (item.getId() != R.id.ll_myAdsContainer) item = (View) item.getParent();
        item.performClick();
        EngineerPageActivity page = start(nextStarted(guest), EngineerPageActivity.class);
        LoginActivity login = open(page, R.id.iv_sendComment, LoginActivity.class);
        // The login field takes a user name as well as a phone.
        logIn(login, "AccCommenter", "secret1");
        MainActivity main = start(nextStarted(login), MainActivity.class);
        EngineerPageActivity again = start(nextStarted(main), EngineerPageActivity.class);
        assertEquals("Acc plumbing job", texts(again.findViewById(R.id.tv_engineerTitle)).trim());
        // Title and time come from the same job record, so the reopened page is the job that was
        // tapped.
        assertEquals("2024-05-01 10:00:00", texts(again.findViewById(R.id.tv_engineerTime)).trim());
    }

    /**
     * Login must reject missing fields, a missing country code, an unknown phone and a wrong
     * password alike, and send an unverified account to the code screen.
     */
    @Test
    public void loginChecksTheFieldsAndRefusesBadAccounts() throws Exception {
        verifiedUser("AccRefused", "00966501000006", "secret1");
        int unverified = verifiedUser("AccUnverified", "00966501000007", "secret1");
        // Turns the second account back into an unverified one.
        backend.store.user(unverified).put("otp_status", 0);
        LoginActivity login = open(openMenu(guestMain()), R.id.tv_linkToSignIn, LoginActivity.class);
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.inputPhoneCanNotEmpty), error(login, R.id.et_inputLogin));
        type(login, R.id.et_inputLogin, "501000006");
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.PasswordEmpty), error(login, R.id.et_inputLoginPassword));
        type(login, R.id.et_inputLoginPassword, "secret1");
        // The logIn helper is not used here, so no country code has been picked and the server is
        // never asked.
        assertEquals(login.getString(R.string.textCode), message(() -> tap(login, R.id.btn_login)));
        String refused = login.getString(R.string.textErrorLogin);
        // An unknown phone and a wrong password give the same message, and neither stores a user
        // id.
        assertEquals(refused, message(() -> logIn(login, "501000008", "secret1")));
        assertEquals(refused, message(() -> logIn(login, "501000006", "secret2")));
        assertEquals(0, prefs().getIntValue(Constant.user_id, 0));
        // An email address also works as the login name; an account with otp_status 0 goes to the
        // code screen with its own id.
        logIn(login, "AccUnverified@mail.test", "secret1");
        Intent otp = nextStarted(login);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(unverified, otp.getIntExtra(Constant.user_id, 0));
    }

    /**
     * Skipping the login from a gated button leaves the user a guest: no pending screen opens and
     * the menu offers sign-in, not settings.
     */
    @Test
    public void skipLoginOpensTheMainScreenAsAGuest() {
        LoginActivity login = open(guestMain(), R.id.navigation_chat, LoginActivity.class);
        MainActivity main = open(login, R.id.tv_skipLogin, MainActivity.class);
        assertTrue(login.isFinishing());
        assertNull(nextStarted(main));
        assertEquals(0, MainActivity.userID);
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs().getIntValue(Constant.user_id, -1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_linkToSignIn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_linkToSettings).getVisibility());
    }

    /**
     * The same button first texts a code to the phone, then checks the code the user types; the
     * right code leads to the reset screen, whose new password then works for login.
     */
    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        int id = verifiedUser("AccForgot", "00966501000009", "secret1");
        LoginActivity login = open(openMenu(guestMain()), R.id.tv_linkToSignIn, LoginActivity.class);
        ForgetPasswordActivity forget = open(login, R.id.tv_forgetPassword, ForgetPasswordActivity.class);
        // Position 1 is the country code that makes the stored 00966 phones.
        pickCode(forget, 1);
        type(forget, R.id.et_inputLogin, "501000009");
        assertEquals(forget.getString(R.string.textSendCodeToPhone), message(() -> tap(forget, R.id.btn_requestPassword)));
        // After the code is sent the phone card is hidden, so the next tap on the button checks
        // the code instead.
        assertEquals(View.GONE, forget.findViewById(R.id.cv_forgetNumber).getVisibility());
        type(forget, R.id.et_verificationCode, backend.lastSms("00966501000009"));
        tap(forget, R.id.btn_requestPassword);
        ResetPasswordActivity reset = start(nextStarted(forget), ResetPasswordActivity.class);
        type(reset, R.id.et_inputNewPassword, "secret9");
        type(reset, R.id.et_inputRetypeNewPassword, "secret9");
        tap(reset, R.id.btn_changePassword);
        waitUntil(() -> reset.getString(R.string.textSuccessChanged).equals(ShadowToast.getTextOfLatestToast()));
        // The backend now holds the new password.
        assertEquals("secret9", backend.store.user(id).s("password"));
        // The login screen from the start of the test is still alive and is reused for the new
        // password.
        logIn(login, "501000009", "secret9");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(id, prefs().getIntValue(Constant.user_id, 0));
    }

    /**
     * Each refusal must leave the user on the same screen, and the password must be unchanged at
     * the end.
     */
    @Test
    public void forgottenPasswordRefusesUnknownPhoneWrongCodeAndBadPasswords() throws Exception {
        int id = verifiedUser("AccForgot2", "00966501000010", "secret1");
        LoginActivity login = open(openMenu(guestMain()), R.id.tv_linkToSignIn, LoginActivity.class);
        ForgetPasswordActivity f = open(login, R.id.tv_forgetPassword, ForgetPasswordActivity.class);
        pickCode(f, 1);
        tap(f, R.id.btn_requestPassword);
        // An empty phone is checked before any request is sent.
        assertEquals(f.getString(R.string.inputMailCanNotEmpty), error(f, R.id.et_inputLogin));
        type(f, R.id.et_inputLogin, "501000011");
        assertEquals(f.getString(R.string.textPhoneNumberNotFound), message(() -> tap(f, R.id.btn_requestPassword)));
        type(f, R.id.et_inputLogin, "501000010");
        // The message text isn't checked here; waiting for the dialog only makes sure the code has
        // been texted before it is read.
        message(() -> tap(f, R.id.btn_requestPassword));
        String code = backend.lastSms("00966501000010");
        // The phone card is gone now, so this tap checks the still empty code field.
        tap(f, R.id.btn_requestPassword);
        assertEquals(f.getString(R.string.textEnterVerificationCodePlease), error(f, R.id.et_verificationCode));
        type(f, R.id.et_verificationCode, code.equals("1111") ? "2222" : "1111");
        assertEquals(f.getString(R.string.textVerifyCodeInCorrect), message(() -> tap(f, R.id.btn_requestPassword)));
        // A wrong code starts no screen.
        assertNull(nextStarted(f));
        type(f, R.id.et_verificationCode, code);
        tap(f, R.id.btn_requestPassword);
        ResetPasswordActivity reset = start(nextStarted(f), ResetPasswordActivity.class);
        type(reset, R.id.et_inputNewPassword, "short");
        tap(reset, R.id.btn_changePassword);
        // A password that is too short is refused first, before the second field is checked.
        assertEquals(reset.getString(R.string.enterValidPassword), error(reset, R.id.et_inputNewPassword));
        type(reset, R.id.et_inputNewPassword, "secret9");
        type(reset, R.id.et_inputRetypeNewPassword, "secret8");
        tap(reset, R.id.btn_changePassword);
        assertEquals(reset.getString(R.string.passwordMisMatch), error(reset, R.id.et_inputRetypeNewPassword));
        // None of the refused resets reached the server.
        assertEquals("secret1", backend.store.user(id).s("password"));
    }

    /**
     * A remembered login takes the splash screen straight to a signed-in main screen; signing out
     * from the menu must clear the login and return to the login screen.
     */
    @Test
    public void logOutFromTheSideMenu() throws Exception {
        rememberLogin(verifiedUser("AccLogout", "00966501000012", "secret1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = start(nextStarted(splash), MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.tv_linkToSignIn).getVisibility());
        tap(openMenu(main), R.id.tv_linkToSignOut);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Default true, so a false here means it was stored as false.
        assertFalse(prefs().getBooleanValue(Constant.loginChecked, true));
        assertEquals(0, prefs().getIntValue(Constant.user_id, -1));
    }

    /**
     * The app starts in Arabic, right to left; the side menu switches it through a dialog, while
     * the login screen's link switches it back at once, and each switch restarts the screen in the
     * new language.
     */
    @Test
    public void languageTogglesFromTheSideMenuAndFromTheLoginScreen() {
        MainActivity arabic = guestMain();
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        tap(openMenu(arabic), R.id.tv_linkToLanguage);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(arabic.isFinishing());
        // Item 0 of the dialog is the one stored as "en".
        assertEquals("en", prefs().getStringValue(Constant.lang, ""));
        MainActivity english = start(nextStarted(arabic), MainActivity.class);
        assertTrue(texts(english.findViewById(R.id.tl_mainTabLayout)).contains("Ads"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        LoginActivity login = open(openMenu(english), R.id.tv_linkToSignIn, LoginActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains("Skip"));
        tap(login, R.id.tv_linkToLanguage);
        assertTrue(login.isFinishing());
        assertEquals("ar", prefs().getStringValue(Constant.lang, ""));
        LoginActivity again = start(nextStarted(login), LoginActivity.class);
        // The same skip label, now in Arabic, shows the restarted screen uses the stored language.
        assertTrue(texts(again.getWindow().getDecorView()).contains("تخطي"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
    }

    /**
     * Guest main screen, side menu, sign-in link, then the sign-up link on the login screen.
     */
    private static SignUpActivity signUpScreen() {
        return open(open(openMenu(guestMain()), R.id.tv_linkToSignIn, LoginActivity.class), R.id.tv_linkToSignUp, SignUpActivity.class);
    }

    /** Fills the sign-up form (country code Saudi Arabia, type if non-zero, terms accepted) and sends it; returns what it starts. */
    private static Intent signUp(SignUpActivity s, String name, String phone, String password, String again, int type) {
        type(s, R.id.et_inputName, name);
        type(s, R.id.et_inputMail, name.replace(' ', '.') + "@mail.test");
        pickCode(s, 1);
        type(s, R.id.et_inputPhoneNumber, phone);
        type(s, R.id.et_inputPassword, password);
        type(s, R.id.et_inputRetypePassword, again);
        // type is the id of the radio button to tap; 0 leaves the account type unpicked.
        if (type != 0) tap(s, type);
        // A tap toggles the box, so it is only tapped when unchecked; a second sign-up on the same
        // screen keeps it ticked.
        if (!((CheckBox) s.findViewById(R.id.cb_acceptTerms)).isChecked()) tap(s, R.id.cb_acceptTerms);
        tap(s, R.id.btn_signUp);
        // What the tap started, read through nextStarted, so a refused form can be checked by its
        // dialog instead.
        return nextStarted(s);
    }

    private static void logIn(LoginActivity login, String user, String password) {
        // Always picks country code position 1, so a test of the missing code must tap the button
        // itself.
        pickCode(login, 1);
        type(login, R.id.et_inputLogin, user);
        type(login, R.id.et_inputLoginPassword, password);
        tap(login, R.id.btn_login);
    }

    private static MainActivity guestMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the clock ten seconds so any delayed step of the splash screen has run before
        // its next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With no remembered login the splash screen must lead to the main screen; start asserts
        // it.
        return start(nextStarted(splash), MainActivity.class);
    }

    /** Taps the toolbar's menu button. */
    private static MainActivity openMenu(MainActivity main) {
        Toolbar bar = main.findViewById(R.id.toolbarMain);
        // The toolbar's navigation button is an ImageButton child; every such child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        return main;
    }

    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are ready to
        // tap.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a view and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        tap(from, id);
        return start(nextStarted(from), screen);
    }

    /** Taps a shown, enabled view. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden or disabled view fails the test instead of quietly ignoring the click.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        // Returns only once no progress dialog is the latest dialog showing, so the reply to any
        // request the tap sent has been handled.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pickCode(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinnerCountryCodes)).setSelection(position);
        // Lets the spinner's selection callback run on the main looper before the next field is
        // typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The shown view under root whose text is this, or null. */
    private static View shown(View root, String text) {
        // Views that are not VISIBLE are skipped with all their children; the search is
        // depth-first and returns the first match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // The loop condition also checks for a ViewGroup, so a plain view ends the search at
        // itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null", which fails the comparison rather than
        // throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** Runs the action and returns the text of the message dialog it leads to. */
    private static String message(Runnable action) {
        // The dialog showing before the action, so only a newer dialog with a message view counts
        // as its answer.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMessage) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMessage)).getText().toString();
    }

    private static SharedPreferenceUtils prefs() {
        // A new wrapper over the application's preferences on each call, so every read sees the
        // latest stored values.
        return new SharedPreferenceUtils(RuntimeEnvironment.getApplication());
    }
}
