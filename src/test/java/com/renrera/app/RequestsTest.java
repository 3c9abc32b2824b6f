/*
 * Tests the wanted-request form opened from the add button, both for a signed-in user and for a
 * guest who is sent to log in first. Each test checks the record the app writes to the store's
 * wanted list. The first test then reopens the main screen and reads the new request in the
 * requests tab, including the call started from its phone number after permission is granted.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.AddRequestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store.Rec;

/** A wanted request from the add button, as a user and as a guest sent to log in first; the requests tab. */
public class RequestsTest extends CommunityTest {

    @Test
    public void requestIsPostedFromTheAddButton() throws Exception {
        int id = user("CommRequester", "3201");
        MainActivity main = startApp(id);
        // Option 3 of the add menu opens the request form.
        addOption(main, 3);
        AddRequestActivity form = next(main, AddRequestActivity.class);
        View button = form.findViewById(R.id.btn_addRequest);
        button.performClick();
        // An empty address is refused with inputAddressCanNotEmpty, and nothing is stored.
        assertEquals(form.getString(R.string.inputAddressCanNotEmpty), error(form.findViewById(R.id.et_addRequestAddress)));

        type(form, R.id.et_addRequestAddress, "Community flat in Olaya");
        button.performClick();
        Rec saved = stored(backend.store.wanted, "title", "Community flat in Olaya");
        assertEquals(id, saved.i("user_id"));
        assertEquals(form.getString(R.string.textRequestSuccess), ShadowToast.getTextOfLatestToast());
        // The form finishes after a delay, so the main looper's clock is moved two seconds ahead
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(form.isFinishing());

        // A fresh main screen loads the requests list again, so the new record appears in tab 4.
        MainActivity again = startApp(id);
        View row = row(tab(again, 4, R.id.rv_listCategories), "Community flat in Olaya");
        // The row shows, in order, the title, the poster's name, the poster's phone and the
        // record's modified_on value, each followed by a newline.
        assertEquals("Community flat in Olaya\nCommRequester\n009665043201\n" + saved.get("modified_on") + "\n", texts(row));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_requestTrusted).getVisibility()); // status 1: not trusted
        row.findViewById(R.id.tv_sellerPhone).performClick();
        // The call starts only after the phone permission request is answered with a grant. It is
        // then checked as an ACTION_CALL intent with a tel: URI.
        answerPhonePermission(again, true);
        Intent call = nextStarted(again);
        assertEquals(Intent.ACTION_CALL + " tel:009665043201", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void guestIsSentToLoginAndBackToTheForm() throws Exception {
        int id = user("CommReqGuest", "3202");
        MainActivity guest = startApp(0);
        addOption(guest, 3);
        // The guest's add tap leads to login. Once logIn completes, the main screen it returns
        // opens the request form, so the record is saved under the logged-in user's id.
        AddRequestActivity form = next(logIn(guest, "CommReqGuest"), AddRequestActivity.class);
        type(form, R.id.et_addRequestAddress, "Community shop in Malaz");
        form.findViewById(R.id.btn_addRequest).performClick();
        assertEquals(id, stored(backend.store.wanted, "title", "Community shop in Malaz").i("user_id"));
    }
}
