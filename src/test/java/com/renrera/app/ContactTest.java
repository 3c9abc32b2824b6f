/*
 * Drives the side menu of a guest's main screen through Robolectric and checks where each link
 * leads: contact us opens two external pages and a message form, while terms and about open the
 * browser. A guest's main screen is built directly after the remembered login and the loginChecked
 * preference are cleared. Each tap idles the main looper and returns the intent the activity
 * started next, and the following activity is built from that intent. A sent message is confirmed
 * by scanning the backend store's contacts table while holding the store's lock.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renrera.app.activities.data.ContactUsActivity;
import com.renrera.app.activities.data.SendMessageActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store.Rec;

/** Contact us, terms and about, from the side menu of a guest's main screen. */
public class ContactTest extends BackendTest {

    /**
     * Both the remembered login and the loginChecked flag are cleared, so the screen comes up as a
     * guest's; it is built straight away, not through the splash route.
     */
    private static MainActivity guest() {
        rememberLogin(0);
        new SharedPreferenceUtils(RuntimeEnvironment.getApplication()).setValue(Constant.loginChecked, false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper after the click runs any work the click posted, so an activity
     * started from posted code is still the one returned.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(activity);
    }

    /**
     * An intent opens a page when its action is VIEW and its data string equals the url exactly.
     */
    private static void browses(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static ContactUsActivity contact() {
        return Robolectric.buildActivity(ContactUsActivity.class, tap(guest(), R.id.tv_linkToContactUs)).setup().get();
    }

    /**
     * The values fill the inputs in the order name, mail, subject, body, and any the call leaves
     * out stay empty: two values fill name and mail only. Send is then tapped, and the form is
     * returned whatever the outcome.
     */
    private static SendMessageActivity form(ContactUsActivity contact, String... fields) {
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, tap(contact, R.id.btn_sendMessageMail)).setup().get();
        int[] ids = {R.id.et_senderName, R.id.et_senderMail, R.id.et_messageSubject, R.id.et_messageBody};
        for (int i = 0; i < fields.length; i++) ((EditText) send.findViewById(ids[i])).setText(fields[i]);
        tap(send, R.id.btn_sendMessage);
        return send;
    }

    /**
     * The store is read under the same lock that other writers to it hold; the method returns true
     * at the first row with this subject.
     */
    private static boolean sent(String subject) {
        synchronized (backend.store) {
            for (Rec r : backend.store.contacts) if (subject.equals(r.s("subject"))) return true;
        }
        return false;
    }

    @Test
    public void contactUsOpensTheOwnersPagesAndSendsAMessage() {
        ContactUsActivity contact = contact();
        browses(tap(contact, R.id.btn_officialPage), Urls.officialPage);
        browses(tap(contact, R.id.btn_twitter), Urls.twitterPage);

        SendMessageActivity send = form(contact, "Settings Guest", "guest@mail.test", "Settings contact subject", "Hello there");
        // Finishing is taken as the sign that the send completed, so the store and the toast are
        // checked only after it.
        waitUntil(() -> send.isFinishing());
        assertTrue(sent("Settings contact subject"));
        assertEquals(send.getString(R.string.textSuccessMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactFormAsksForEachEmptyFieldInTurn() throws Exception {
        int[] ids = {R.id.et_senderName, R.id.et_senderMail, R.id.et_messageSubject, R.id.et_messageBody};
        int[] errors = {R.string.inputNameCanNotEmpty, R.string.inputMailCanNotEmpty, R.string.inputSubjectCanNotEmpty,
                R.string.inputMessageCanNotEmpty};
        String[] fields = {"Settings Guest", "guest@mail.test", "Settings contact empty"};
        ContactUsActivity contact = contact();
        // Round i passes the first i values, so field i is the first empty one: round 0 leaves the
        // name empty and round 3 fills all but the body. Each round expects that field's own
        // error, and the form stays open.
        for (int i = 0; i < 4; i++) {
            SendMessageActivity send = form(contact, Arrays.copyOf(fields, i));
            assertEquals(send.getString(errors[i]), ((EditText) send.findViewById(ids[i])).getError().toString());
            assertFalse(send.isFinishing());
        }
        // Sleeping and then idling gives any send the form had started time to reach the store
        // before its absence is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sent("Settings contact empty"));
    }

    @Test
    public void termsAndAboutOpenTheBrowser() {
        MainActivity main = guest();
        browses(tap(main, R.id.tv_linkToTerms), "http://www.app-portal.example/privacy.php");
        browses(tap(main, R.id.tv_linkToAbout), "http://www.app-portal.example/about-us.php");
    }
}
