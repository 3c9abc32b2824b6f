/*
 * Tests the settings screens: the profile, password change, notification preferences and account
 * deletion. Each is checked against the backend store and the app's shared preferences. main seeds
 * the preferences the login screen would leave and builds MainActivity. settings taps the
 * bottom-bar item and builds SettingActivity from the intent it started. open taps a button on the
 * visible fragment and returns the view of the fragment shown next. tap idles the main looper
 * after each click. Replies arrive asynchronously, so waitUntil polls the store and preferences.
 * Some tests hold the store's monitor to delay replies until the UI has reached a chosen state.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.activities.user.SettingActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.fragments.setting.ChangePasswordFragment;
import com.renrera.app.fragments.setting.MainSettingFragment;
import com.renrera.app.fragments.setting.NotificationSettingFragment;
import com.renrera.app.fragments.setting.ProfileFragment;
import com.renrera.app.helpers.FragmentOperation;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings, profile, password, notifications and account deletion against the backend stand-in. */
public class SettingsTest extends BackendTest {

    private static SharedPreferenceUtils prefs() {
        // A new wrapper over the application context is created on each call; the tests use it
        // only for reading and writing values.
        return new SharedPreferenceUtils(RuntimeEnvironment.getApplication());
    }

    /** Main as this user (0 = guest); a user also has the password the login screen stores. */
    private static MainActivity main(int userId, String password) {
        rememberLogin(userId);
        // loginChecked is true only for a nonzero id, so user 0 starts as a guest.
        prefs().setValue(Constant.loginChecked, userId != 0);
        // The stored password is hashed, as the login screen stores it. Later checks compare it
        // with Helpers.passwordMatches rather than by equality.
        prefs().setValue(Constant.password, Helpers.hashPassword(password));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(View view) {
        view.performClick();
        // Runs everything posted to the paused main looper, such as the fragment change committed
        // by the click, before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingActivity settings(int userId, String password) {
        return settings(main(userId, password));
    }

    private static SettingActivity settings(MainActivity main) {
        tap(main.findViewById(R.id.navigation_settings));
        // nextStarted takes the intent that the settings tap queued, so the intent is used once
        // only.
        return Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
    }

    private static Fragment shown(SettingActivity settings) {
        return FragmentOperation.getVisibleFragment(settings);
    }

    /** Taps a main settings button; returns the sub-screen's view. */
    private static View open(SettingActivity settings, int button) {
        tap(shown(settings).getView().findViewById(button));
        // The visible fragment is read again after the tap, because the tap replaced it.
        return shown(settings).getView();
    }

    private static String dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String title() {
        // The title view is a static field of SettingActivity, so it is read without a reference
        // to an activity.
        return SettingActivity.textSettingTitle.getText().toString();
    }

    private static LoginActivity login(Intent intent, String user, String password) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_inputLogin)).setText(user);
        ((EditText) login.findViewById(R.id.et_inputLoginPassword)).setText(password);
        // tap only idles the looper; the login reply comes later, so callers poll for its result.
        tap(login.findViewById(R.id.btn_login));
        return login;
    }

    @Test
    public void settingsOpenFromBottomBarSideMenuAndGuestLoginAndSwitchSubScreens() throws Exception {
        int id = verifiedUser("Sami", "00966505000001", "secret1");
        MainActivity guest = main(0, "");
        tap(guest.findViewById(R.id.navigation_settings));
        Intent toLogin = nextStarted(guest);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login started from the guest's settings tap carries its routing in the intent. The
        // main screen built from the routed intent then starts SettingActivity.
        LoginActivity login = login(toLogin, "Sami@mail.test", "secret1");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent routed = nextStarted(login);
        MainActivity after = Robolectric.buildActivity(MainActivity.class, routed).setup().get();
        assertEquals(SettingActivity.class.getName(), nextStarted(after).getComponent().getClassName());

        MainActivity main = main(id, "secret1");
        tap(main.findViewById(R.id.tv_linkToSettings));
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        SettingActivity settings = settings(main);
        assertTrue(shown(settings) instanceof MainSettingFragment);
        int[] buttons = {R.id.btn_editProfile, R.id.btn_changePassword, R.id.btn_notificationSetting};
        int[] titles = {R.string.textProfile, R.string.textChangePassword, R.string.textNotificationsSetting};
        Class<?>[] screens = {ProfileFragment.class, ChangePasswordFragment.class, NotificationSettingFragment.class};
        // Each pass opens one sub-screen, checks its fragment class and title, then goes back and
        // checks that the main settings fragment and its title are shown again.
        for (int i = 0; i < 3; i++) {
            View screen = open(settings, buttons[i]);
            assertEquals(screens[i], shown(settings).getClass());
            // Only the profile fills its fields from a reply, so only that pass waits for the user
            // name.
            if (i == 0) waitUntil(() -> ((EditText) screen.findViewById(R.id.et_userName)).getText().length() > 0);
            assertEquals(settings.getString(titles[i]), title());
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(settings) instanceof MainSettingFragment);
            assertEquals(settings.getString(R.string.textSetting), title());
        }
        // Back on the main settings fragment finishes the activity itself.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    /** Taps the field's icon to edit, lets the edit run, taps it again to send. */
    private static void edit(View profile, int icon, Runnable change) {
        // The first tap on the icon makes the field editable and the second tap sends it. Idling
        // in between lets work posted by the change, such as spinner selection callbacks, run
        // before sending.
        tap(profile.findViewById(icon));
        change.run();
        shadowOf(Looper.getMainLooper()).idle();
        tap(profile.findViewById(icon));
    }

    private static View profile(int userId) {
        return loaded(open(settings(userId, "secret1"), R.id.btn_editProfile));
    }

    private static View loaded(View profile) {
        waitUntil(() -> ((EditText) profile.findViewById(R.id.et_userName)).getText().length() > 0
                && ((Spinner) profile.findViewById(R.id.spinnerCountryNames)).getCount() > 1);
        return profile;
    }

    @Test
    public void profileShowsTheUserAndSavesEachField() throws Exception {
        int id = verifiedUser("Huda", "00966505000002", "secret1");
        // The seeded state 2 is shown at country position 2, and city 21 at city position 2. A
        // user_type of 2 shows the seller button as checked.
        backend.store.user(id).with("state", 2, "city", 21, "locality", "Old street", "user_type", 2);
        prefs().setValue(Constant.username, "Huda");
        SettingActivity settings = settings(id, "secret1");
        View opened;
        // No reply can arrive while the store is locked, so the stored user name read here is the
        // one set before the profile opened.
        synchronized (backend.store) { // no reply reaches the app while the profile opens
            opened = open(settings, R.id.btn_editProfile);
            assertEquals("Huda", prefs().getStringValue(Constant.username, ""));
        }
        View profile = loaded(opened);
        Spinner state = profile.findViewById(R.id.spinnerCountryNames), city = profile.findViewById(R.id.spinnerCityNames);
        waitUntil(() -> state.getSelectedItemPosition() == 2 && city.getSelectedItemPosition() == 2);
        String shown = texts(profile);
        for (String s : new String[]{"Huda", "Huda@mail.test", "505000002", "Old street"}) assertTrue(shown.contains(s + "\n"));
        assertEquals(1, ((Spinner) profile.findViewById(R.id.spinnerCountryCodes)).getSelectedItemPosition());
        assertTrue(((android.widget.RadioButton) profile.findViewById(R.id.rb_seller)).isChecked());
        tap(profile.findViewById(R.id.btn_editProfile));
        ((EditText) profile.findViewById(R.id.et_userName)).setText("Huda A");
        synchronized (backend.store) { // Save itself keeps the stored name; its reply stores the new one
            tap(profile.findViewById(R.id.btn_saveProfile));
            assertEquals("Huda", prefs().getStringValue(Constant.username, ""));
        }
        // The reply to Save updates both the store record and the stored user name.
        waitUntil(() -> "Huda A".equals(backend.store.user(id).s("username")) && "Huda A".equals(prefs().getStringValue(Constant.username, "")));

        edit(profile, R.id.iv_changeName, () -> ((EditText) profile.findViewById(R.id.et_userName)).setText("Huda Ali"));
        waitUntil(() -> "Huda Ali".equals(backend.store.user(id).s("username")));
        // Changing only the name leaves the stored state and city as they were.
        assertEquals(2, backend.store.user(id).i("state"));
        assertEquals(21, backend.store.user(id).i("city"));
        waitUntil(() -> "Huda Ali".equals(prefs().getStringValue(Constant.username, "")));
        assertTrue(dialog().contains(profile.getContext().getString(R.string.textSuccessChanged)));

        edit(profile, R.id.iv_changeRegion, () -> { // the user picks the placeholder, then Makkah again, then Riyadh
            state.setSelection(0);
            state.setSelection(2);
            state.setSelection(1);
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The selection ends at state position 1, and the stored city becomes 0 because changing
        // the state clears the city.
        waitUntil(() -> backend.store.user(id).i("state") == 1);
        assertEquals(0, backend.store.user(id).i("city"));
        edit(profile, R.id.iv_changeRegion, () -> city.setSelection(2));
        // City position 2 under state 1 is stored as city 11.
        waitUntil(() -> backend.store.user(id).i("city") == 11);

        edit(profile, R.id.iv_changeAddress, () -> ((EditText) profile.findViewById(R.id.et_userAddress)).setText("New street"));
        waitUntil(() -> "New street".equals(backend.store.user(id).s("locality")));
        edit(profile, R.id.iv_changeMail, () -> ((EditText) profile.findViewById(R.id.et_userMail)).setText("huda@new.test"));
        waitUntil(() -> "huda@new.test".equals(backend.store.user(id).s("email")));
        edit(profile, R.id.iv_changePhone, () -> ((EditText) profile.findViewById(R.id.et_userPhoneNumber)).setText("505000012"));
        // The field holds only the digits after the code; the stored phone puts the selected
        // code's prefix back in front of them.
        waitUntil(() -> "00966505000012".equals(backend.store.user(id).s("phone")));
        edit(profile, R.id.iv_changeType, () -> profile.findViewById(R.id.rb_person).performClick());
        // Choosing the person button stores user_type 1, both in the store record and in the
        // preferences.
        waitUntil(() -> backend.store.user(id).i("user_type") == 1 && prefs().getIntValue(Constant.user_type, 0) == 1);

        settings.onBackPressed();
        View reopened = loaded(open(settings, R.id.btn_editProfile));
        Spinner state2 = reopened.findViewById(R.id.spinnerCountryNames), city2 = reopened.findViewById(R.id.spinnerCityNames);
        // Reopening the profile shows the values last saved: state position 1 and city position 2.
        waitUntil(() -> state2.getSelectedItemPosition() == 1 && city2.getSelectedItemPosition() == 2);
    }

    @Test
    public void openingTheProfileKeepsTheStoredRegionAndAddress() throws Exception {
        int id = verifiedUser("Dana", "00966505000009", "secret1");
        backend.store.user(id).with("state", 2, "city", 21, "locality", "Old street");
        MainActivity main = main(id, "secret1");
        waitUntil(() -> prefs().getIntValue(Constant.state, 0) == 2);
        SettingActivity settings = settings(main);
        // With replies held back, the preferences checked here are still those stored from the
        // main screen's earlier reply, so opening the profile must not reset them.
        synchronized (backend.store) { // the profile's replies wait until it has opened
            open(settings, R.id.btn_editProfile);
            assertEquals(21, prefs().getIntValue(Constant.city, 0));
            assertEquals("Old street", prefs().getStringValue(Constant.locality, ""));
        }
        loaded(shown(settings).getView());
    }

    @Test
    public void profilePhoneKeepsAllItsDigitsAndNoCodeSendsItAsTyped() throws Exception {
        int id = verifiedUser("Sara", "00966500966000", "secret1");
        SettingActivity settings = settings(id, "secret1");
        View profile = loaded(open(settings, R.id.btn_editProfile));
        // Only the leading code is removed from the stored number; the same digits appearing later
        // in the number stay in the field.
        assertEquals("500966000", ((EditText) profile.findViewById(R.id.et_userPhoneNumber)).getText().toString());
        // With no known code at the start, the field shows the number as stored, and a changed
        // number is sent exactly as typed.
        backend.store.user(id).put("phone", "00441234567"); // a number with none of the listed codes
        settings.onBackPressed();
        View again = loaded(open(settings, R.id.btn_editProfile));
        edit(again, R.id.iv_changePhone, () -> ((EditText) again.findViewById(R.id.et_userPhoneNumber)).setText("00441234999"));
        // The test first waits for any change and then checks the exact new value, so a wrong
        // value fails instead of timing out.
        waitUntil(() -> !"00441234567".equals(backend.store.user(id).s("phone")));
        assertEquals("00441234999", backend.store.user(id).s("phone"));
    }

    @Test
    public void profileRefusesEmptyFieldsAndAnEmailInUse() throws Exception {
        verifiedUser("Other", "00966505000004", "secret1");
        int id = verifiedUser("Nora", "00966505000003", "secret1");
        View profile = profile(id);
        EditText name = profile.findViewById(R.id.et_userName), address = profile.findViewById(R.id.et_userAddress),
                phone = profile.findViewById(R.id.et_userPhoneNumber);
        edit(profile, R.id.iv_changeName, () -> name.setText(""));
        // An empty field gets an error on the EditText, and nothing is sent; the end of the test
        // checks that the stored record is unchanged.
        assertEquals(profile.getContext().getString(R.string.inputNameCanNotEmpty), name.getError().toString());
        name.setText("Nora");
        edit(profile, R.id.iv_changeAddress, () -> address.setText(""));
        assertEquals(profile.getContext().getString(R.string.inputAddressCanNotEmpty), address.getError().toString());
        edit(profile, R.id.iv_changePhone, () -> phone.setText(""));
        assertEquals(profile.getContext().getString(R.string.inputPhoneCanNotEmpty), phone.getError().toString());
        edit(profile, R.id.iv_changeMail, () -> ((EditText) profile.findViewById(R.id.et_userMail)).setText("Other@mail.test"));
        // An email that another user already has brings up the error dialog, and the record keeps
        // its email, phone and empty locality.
        waitUntil(() -> dialog().contains(profile.getContext().getString(R.string.textErrorMessage)));
        assertEquals("Nora@mail.test", backend.store.user(id).s("email"));
        assertEquals("00966505000003", backend.store.user(id).s("phone"));
        assertEquals("", backend.store.user(id).s("locality"));
    }

    private static View passwordForm(SettingActivity settings, String current, String next, String again) {
        View form = open(settings, R.id.btn_changePassword);
        ((EditText) form.findViewById(R.id.et_inputCurrentPassword)).setText(current);
        ((EditText) form.findViewById(R.id.et_inputNewPassword)).setText(next);
        ((EditText) form.findViewById(R.id.et_inputRetypeNewPassword)).setText(again);
        // This button id is also used on the main settings fragment, but the tap here goes to the
        // button inside the password form's view.
        tap(form.findViewById(R.id.btn_changePassword));
        return form;
    }

    @Test
    public void passwordChangesThenTheNewOneLogsIn() throws Exception {
        int id = verifiedUser("Omar", "00966505000005", "secret1");
        SettingActivity settings = settings(id, "secret1");
        passwordForm(settings, "secret1", "newpass5", "newpass5");
        // The store record holds the new password as sent. The app then returns to the main
        // settings fragment on its own.
        waitUntil(() -> "newpass5".equals(backend.store.user(id).s("password")));
        waitUntil(() -> shown(settings) instanceof MainSettingFragment);
        assertEquals(settings.getString(R.string.textSetting), title());
        // The preferences now hold a hash that matches the new password.
        assertTrue(Helpers.passwordMatches("newpass5", prefs().getStringValue(Constant.password, "")));

        // The login screen is built without an intent; the old password is refused with the
        // textErrorLogin dialog.
        LoginActivity old = login(null, "Omar@mail.test", "secret1");
        waitUntil(() -> dialog().contains(old.getString(R.string.textErrorLogin)));
        LoginActivity login = login(null, "Omar@mail.test", "newpass5");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(id, prefs().getIntValue(Constant.user_id, 0));
    }

    @Test
    public void passwordNeedsTheCurrentOneAValidNewOneAndTheSameTwice() throws Exception {
        int id = verifiedUser("Lina", "00966505000006", "secret1");
        SettingActivity settings = settings(id, "secret1");
        // Each case pairs a field with its expected error. The inputs are a wrong current
        // password, a new password that is too short, and a retyped password that differs.
        int[][] cases = {{R.id.et_inputCurrentPassword, R.string.passwordIncorrect},
                {R.id.et_inputNewPassword, R.string.enterValidPassword}, {R.id.et_inputRetypeNewPassword, R.string.passwordMisMatch}};
        String[][] inputs = {{"wrong1", "newpass6", "newpass6"}, {"secret1", "abc", "abc"}, {"secret1", "newpass6", "newpass7"}};
        for (int i = 0; i < 3; i++) {
            View form = passwordForm(settings, inputs[i][0], inputs[i][1], inputs[i][2]);
            assertEquals(settings.getString(cases[i][1]), ((EditText) form.findViewById(cases[i][0])).getError().toString());
            // Going back returns to the main settings fragment, so the next pass opens a fresh
            // form.
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The real-time wait gives any request that was wrongly sent time to reach the store
        // before the test checks that the password is unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("secret1", backend.store.user(id).s("password"));
    }

    @Test
    public void notificationPreferencesShowAndSave() throws Exception {
        int id = verifiedUser("Reem", "00966505000007", "secret1");
        backend.store.user(id).with("newsletter", 1, "alerts", 0, "notifications", 1);
        MainActivity main = main(id, "secret1");
        waitUntil(() -> "Reem".equals(prefs().getStringValue(Constant.username, "")));
        SettingActivity settings = settings(main);
        View form = open(settings, R.id.btn_notificationSetting);
        CheckBox newsletter = form.findViewById(R.id.cb_acceptNewsLetterNotification),
                notifications = form.findViewById(R.id.cb_acceptEmailNotification), alerts = form.findViewById(R.id.cb_acceptEmailAlerts);
        // The boxes show the seeded flags and stay disabled until btn_changeSetting enables them.
        assertTrue(newsletter.isChecked() && notifications.isChecked() && !alerts.isChecked());
        assertFalse(newsletter.isEnabled());
        tap(form.findViewById(R.id.btn_changeSetting));
        assertTrue(alerts.isEnabled());
        // Tapping the newsletter's label toggles its checkbox, so the newsletter flag is cleared
        // on save.
        tap(form.findViewById(R.id.tv_acceptNewsLetterNotification));
        tap(alerts);
        tap(form.findViewById(R.id.btn_saveSetting));
        waitUntil(() -> backend.store.user(id).i("alerts") == 1);
        assertEquals(0, backend.store.user(id).i("newsletter"));
        assertEquals(1, backend.store.user(id).i("notifications"));
        // After a successful save, the checkboxes are disabled again.
        waitUntil(() -> !alerts.isEnabled());
        assertFalse(prefs().getBooleanValue(Constant.newsletter, true));
        assertTrue(prefs().getBooleanValue(Constant.alerts, false));
        assertTrue(dialog().contains(settings.getString(R.string.textSuccessChanged)));
    }

    @Test
    public void notificationSaveAnsweredAfterLeavingIsStored() throws Exception {
        int id = verifiedUser("Maha", "00966505000011", "secret1");
        MainActivity main = main(id, "secret1");
        // The test waits until the main screen's reply has stored alerts as on, so the tap below
        // turns them off.
        waitUntil(() -> prefs().getBooleanValue(Constant.alerts, false));
        SettingActivity settings = settings(main);
        View form = open(settings, R.id.btn_notificationSetting);
        tap(form.findViewById(R.id.btn_changeSetting));
        tap(form.findViewById(R.id.cb_acceptEmailAlerts));
        // Save is tapped and the screen is left while the lock delays the reply, so the reply is
        // handled after the form is gone.
        synchronized (backend.store) { // the reply comes once the user has gone back
            tap(form.findViewById(R.id.btn_saveSetting));
            settings.onBackPressed();
        }
        // The late reply still updates both the store record and the alerts preference.
        waitUntil(() -> backend.store.user(id).i("alerts") == 0 && !prefs().getBooleanValue(Constant.alerts, true));
    }

    @Test
    public void deletedAccountLeavesSettingsAndCannotLogIn() throws Exception {
        int id = verifiedUser("Fahd", "00966505000008", "secret1");
        SettingActivity settings = settings(id, "secret1");
        tap(settings.findViewById(R.id.btn_deleteAccount));
        assertTrue(dialog().contains(settings.getString(R.string.textDeleteMyAccount)));
        // Cancel closes the dialog without deleting the account; the account is deleted only after
        // the second tap, on OK.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancelDialog));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(settings.findViewById(R.id.btn_deleteAccount));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_okDialog));
        waitUntil(() -> backend.store.user(id) == null);
        waitUntil(() -> !prefs().getBooleanValue(Constant.loginChecked, true));
        // The default of -1 makes this check prove that the id was written as 0, not just missing.
        assertEquals(0, prefs().getIntValue(Constant.user_id, -1));
        // The login screen starts after a delay, so the main looper's clock is moved two seconds
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        LoginActivity login = login(next, "Fahd@mail.test", "secret1");
        waitUntil(() -> dialog().contains(login.getString(R.string.textErrorLogin)));
        // A failed login starts no activity.
        assertNull(nextStarted(login));
    }
}
