/*
 * Drives the ad details screen, its chat screens and the chats and notifications lists under
 * Robolectric against the backend, and checks each result both on screen and in the records of
 * backend.store. Each test creates its own verified seller and ad, signs in a second user (or
 * none, for a guest) and opens the details from the main list. It then taps a control and waits
 * through waitUntil for a toast, a finishing activity or an intent the screen started. Every read
 * of backend.store holds the store's monitor, because replies to the app's requests are handled on
 * network threads. The helpers conversation and write work the chat screen by child position, and
 * message posts a reply straight to the API as the other user.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.activities.data.ChatActivity;
import com.renrera.app.activities.data.ReportAdActivity;
import com.renrera.app.activities.data.SpecificChatActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Store;

/** An ad's details opened from the main screen's list, its actions, chats; a guest's view. */
public class AdDetailsTest extends AdActions {

    /**
     * Scans the stored favourites under the store's lock for a record matching both user and ad;
     * an empty list gives false, and duplicate records still give a single true.
     */
    private static boolean favourite(int user, int adId) {
        synchronized (backend.store) {
            for (Store.Rec f : backend.store.favourites) if (f.i("user_id") == user && f.i("ad_id") == adId) return true;
        }
        return false;
    }

    /**
     * Builds the filter that the star's colour filter is compared against; assertEquals on it
     * works only because PorterDuffColorFilter compares colour and mode by value, so the screen
     * must tint with SRC_IN too.
     */
    private static PorterDuffColorFilter tint(Activity activity, int colour) {
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, colour), PorterDuff.Mode.SRC_IN);
    }

    /** The conversation, once loaded: received messages show their sender's name on the line before. */
    private static String conversation(SpecificChatActivity chat) {
        // Waits for the loading spinner to be GONE so the list holds the fetched messages; reading
        // earlier could give an empty text for a non-empty chat.
        waitUntil(() -> chat.findViewById(R.id.pb_loadingChat).getVisibility() == View.GONE);
        // Child 0 of chat_view is the message area; texts gives one line per visible non-empty
        // TextView, so a conversation with no messages yields "".
        return texts(((ViewGroup) chat.findViewById(R.id.chat_view)).getChildAt(0));
    }

    /** Types the message in the chat's field and taps send; returns it as the backend stores it. */
    private static Store.Rec write(SpecificChatActivity chat, String message) {
        // Child 1 of chat_view is the input bar, whose child 0 is the text field and child 1 the
        // send button; reordering that layout breaks this helper.
        ViewGroup bar = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.chat_view)).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText(message);
        bar.getChildAt(1).performClick();
        // A one-element array lets the lambda store the match, since a local captured by a lambda
        // must be effectively final.
        Store.Rec[] found = new Store.Rec[1];
        waitUntil(() -> {
            synchronized (backend.store) {
                // Keeps the last chat record with exactly this text, so a repeated message returns
                // the newest one.
                for (Store.Rec c : backend.store.chats) if (c.s("message").equals(message)) found[0] = c;
            }
            // The wait also ends on any toast, so a send the app refuses ends here and the helper
            // returns null instead of failing after 15 seconds.
            return found[0] != null || ShadowToast.getTextOfLatestToast() != null;
        });
        return found[0];
    }

    /** A message the other user sends from his own chat screen. */
    private static void message(int from, int to, int adId, String text) throws Exception {
        // Posts the same form the app's chat uses, so the test speaks as the other user without a
        // second screen.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/api.php").openConnection();
        c.setDoOutput(true);
        // The text goes into the body unencoded, so callers pass it already form-encoded:
        // "Brand+new%3F" is stored as "Brand new?".
        c.getOutputStream().write(("action=user_chat&sender_id=" + from + "&receiver_id=" + to + "&ad_id=" + adId
                + "&message=" + text).getBytes("UTF-8"));
        // Only the status is checked; the reply body is never read.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void markThenUnmarkAnAdAsFavourite() throws Exception {
        // The seller's id from verifiedUser feeds sellerAd, whose returned ad id is later matched
        // against the stored favourite.
        int adId = sellerAd(verifiedUser("Majed11", "00966503000011", "secret1"), "Majed bike", 31);
        int me = signIn("Dana12", "00966503000012");
        AdvertiseDetailsActivity details = openFromMain(openMain(), "Majed bike");
        ImageView star = details.findViewById(R.id.iv_makeAdvertiseFavourite);
        // The star starts grey because this user has no favourite for the ad yet.
        assertEquals(tint(details, R.color.colorLightGrey), star.getColorFilter());
        star.performClick();
        // The success toast appears only once the server has answered, so the store and the tint
        // can be checked right after it.
        waitUntil(() -> details.getString(R.string.textSuccessAddToFavourite).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favourite(me, adId));
        assertEquals(tint(details, R.color.colorAccent), star.getColorFilter());
        // A second tap on the same star removes the favourite and turns the tint back to grey.
        star.performClick();
        waitUntil(() -> details.getString(R.string.textSuccessRemovedfromFavourite).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favourite(me, adId));
        assertEquals(tint(details, R.color.colorLightGrey), star.getColorFilter());
    }

    @Test
    public void reportAnAd() throws Exception {
        int adId = sellerAd(verifiedUser("Majed13", "00966503000013", "secret1"), "Majed lamp", 32);
        int me = signIn("Dana14", "00966503000014");
        AdvertiseDetailsActivity details = openFromMain(openMain(), "Majed lamp");
        details.findViewById(R.id.ll_reportAd).performClick();
        ReportAdActivity report = open(nextStarted(details), ReportAdActivity.class);
        assertEquals("Majed lamp", text(report, R.id.tv_advertiseTitle));
        EditText reason = report.findViewById(R.id.et_inputReportContent);
        // Tapping send with an empty reason only sets the field's error; the screen stays open and
        // no report is sent.
        report.findViewById(R.id.btn_reportAd).performClick();
        assertEquals(report.getString(R.string.inputReportContentCanNotEmpty), reason.getError().toString());
        reason.setText("Sold already");
        report.findViewById(R.id.btn_reportAd).performClick();
        // The report screen finishes after a successful send, so its finishing marks the moment
        // the reply arrived.
        waitUntil(report::isFinishing);
        assertEquals(report.getString(R.string.textSuccessReportAd), ShadowToast.getTextOfLatestToast());
        synchronized (backend.store) {
            // The newest report is the last in the list; joining the user id, ad id and text into
            // one string puts all three in a single failure message.
            Store.Rec r = backend.store.reports.get(backend.store.reports.size() - 1);
            assertEquals(me + " " + adId + " Sold already", r.i("user_id") + " " + r.i("ad_id") + " " + r.s("report_content"));
        }
    }

    @Test
    public void callTheAdvertiserOnceThePhonePermissionIsGivenAndShareTheAd() throws Exception {
        int adId = sellerAd(verifiedUser("Majed15", "00966503000015", "secret1"), "Majed oven", 32);
        signIn("Dana16", "00966503000016");
        AdvertiseDetailsActivity details = openFromMain(openMain(), "Majed oven");
        details.findViewById(R.id.ll_callSeller).performClick();
        // Denying the permission shows the explanation dialog and starts no call, which the
        // assertNull below confirms.
        answerPhonePermission(details, false);
        assertEquals(details.getString(R.string.phonePermissionExplain), dialogText());
        assertNull(nextStarted(details));
        // Tapping the phone number asks for the same permission; once it is granted, an
        // ACTION_CALL with a tel: URI of the seller's phone is started.
        details.findViewById(R.id.tv_sellerPhone).performClick();
        answerPhonePermission(details, true);
        Intent call = nextStarted(details);
        assertEquals(Intent.ACTION_CALL + " tel:00966503000015", call.getAction() + " " + call.getDataString());

        details.findViewById(R.id.iv_shareAdvertise).performClick();
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " Majed oven", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the ad page URL followed by the ad id, a newline and the app link.
        assertEquals(Urls.adPage + adId + "\n" + Urls.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatWithTheAdvertiserFromTheAdDetails() throws Exception {
        int seller = verifiedUser("Khalid21", "00966503000021", "secret1");
        int adId = sellerAd(seller, "Khalid camera", 31);
        int me = signIn("Yara22", "00966503000022");
        AdvertiseDetailsActivity details = openFromMain(openMain(), "Khalid camera");
        details.findViewById(R.id.ll_chatWithSeller).performClick();
        SpecificChatActivity chat = open(nextStarted(details), SpecificChatActivity.class);
        assertEquals("Khalid camera", text(chat, R.id.tv_chatTitle));
        // A conversation that has never been started renders no text at all.
        assertEquals("", conversation(chat));
        Store.Rec sent = write(chat, "Is it still for sale?");
        // The message goes from the signed-in user to the seller about this ad.
        assertEquals(me + " " + seller + " " + adId, sent.i("sender_id") + " " + sent.i("receiver_id") + " " + sent.i("ad_id"));
        // The sender's own message opens the list with no name line before it, unlike a received
        // one.
        assertTrue(conversation(chat).startsWith("Is it still for sale?\n"));
        message(seller, me, adId, "Yes");
        synchronized (backend.store) {
            // The reply is the last chat record because message appends it; overwriting its date
            // fixes the time the screen shows.
            backend.store.chats.get(backend.store.chats.size() - 1).put("date", "2026-12-18 12:30:00");
        }
        chat.findViewById(R.id.iv_reloadChat).performClick();
        String shown = conversation(chat);
        // The fixed time is parsed in an English locale so the parse does not depend on the device
        // language.
        Date sent1230 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2026-12-18 12:30");
        String pm = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(sent1230); // 12:30 PM in the app's language
        // The received reply shows the sender's name on the line before it, and its time shows as
        // formatted with the device locale; the shown text is the failure message.
        assertTrue(shown, shown.contains("\nKhalid21\nYes\n") && shown.contains(pm + "\n"));
    }

    @Test
    public void theChatsAndNotificationsListsOpenAConversationToAnswer() throws Exception {
        int buyer = verifiedUser("Omar31", "00966503000031", "secret1");
        int me = signIn("Ali32", "00966503000032");
        // Here the signed-in user is the seller, so the buyer's message lands in this user's
        // chats.
        int adId = sellerAd(me, "Ali watch", 31);
        MainActivity main = openMain();
        main.findViewById(R.id.navigation_chat).performClick();
        ChatActivity chats = open(nextStarted(main), ChatActivity.class);
        assertEquals(chats.getString(R.string.title_chats), text(chats, R.id.tv_chatTitle));
        // With no chats the list shows the retry view with textNoChats in the error text.
        waitUntil(() -> chats.findViewById(R.id.ll_tapToRetry).isShown());
        assertEquals(chats.getString(R.string.textNoChats), text(chats, R.id.tv_errorFound));

        message(buyer, me, adId, "Brand+new%3F");
        // Retry reloads the list, which now has the buyer's message.
        chats.findViewById(R.id.ll_tapToRetry).performClick();
        RecyclerView list = chats.findViewById(R.id.rv_listChats);
        waitUntil(() -> rowWith(list, "Ali watch") != null);
        // The form-encoded text is shown decoded, "Brand new?".
        assertTrue(texts(rowWith(list, "Ali watch")).contains("Brand new?"));

        main.findViewById(R.id.navigation_notifications).performClick();
        // The notifications tab opens the same ChatActivity, told apart only by its title.
        ChatActivity notifications = open(nextStarted(main), ChatActivity.class);
        assertEquals(chats.getString(R.string.title_notifications), text(notifications, R.id.tv_chatTitle));
        RecyclerView list2 = notifications.findViewById(R.id.rv_listChats);
        waitUntil(() -> rowWith(list2, "Ali watch") != null);
        // Tapping the row's container opens the conversation with the buyer.
        rowWith(list2, "Ali watch").findViewById(R.id.ll_linearChatsContainer).performClick();
        SpecificChatActivity chat = open(nextStarted(notifications), SpecificChatActivity.class);
        // The buyer's message shows with his name on the line before it.
        assertTrue(conversation(chat).startsWith("Omar31\nBrand new?\n"));
        Store.Rec reply = write(chat, "Yes, it is");
        // The reply is addressed back to the buyer, taken from the conversation that was opened.
        assertEquals(me + " " + buyer, reply.i("sender_id") + " " + reply.i("receiver_id"));
    }

    @Test
    public void aGuestMustSignInToAddAnAdAndCannotMarkReportOrChat() throws Exception {
        // No signIn happens here, so the app runs as a guest.
        sellerAd(verifiedUser("Majed19", "00966503000019", "secret1"), "Majed chair", 32);
        MainActivity main = openMain();
        // The "my ads" link sits in the sliding menu, reached through MainActivity's static layout
        // field, and is hidden for a guest.
        assertEquals(View.GONE, MainActivity.slidingRootNavLayout.findViewById(R.id.tv_linkToMyAds).getVisibility());
        main.findViewById(R.id.fab_addRent).performClick();
        // For a guest the add button shows a dialog; its first item starts login with the intent
        // tagged as typeAddRent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Constant.typeAddRent, login.getStringExtra(Constant.typeIntent));

        AdvertiseDetailsActivity details = openFromMain(main, "Majed chair");
        // A guest gets neither the favourite star nor the report link.
        assertEquals(View.GONE, details.findViewById(R.id.iv_makeAdvertiseFavourite).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ll_reportAd).getVisibility());
        details.findViewById(R.id.ll_chatWithSeller).performClick();
        SpecificChatActivity chat = open(nextStarted(details), SpecificChatActivity.class);
        // Waits for the conversation to load before writing.
        conversation(chat);
        // A guest's message is not stored, so write returns null and the chat's error toast shows.
        assertNull(write(chat, "Hello from a guest"));
        assertEquals(chat.getString(R.string.textErrorMessageChat), ShadowToast.getTextOfLatestToast());
    }
}
