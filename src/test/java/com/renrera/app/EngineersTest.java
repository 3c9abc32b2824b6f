/*
 * Tests the engineers tab, a job's page with its comments, and the job form reached from the main
 * screen's add button, all against the backend store. Jobs and comments are seeded straight into
 * the store's tables with add. The app is then started through the splash route, as a guest or as
 * a verified user, and list rows are found by their text once they show. Writes the app makes are
 * read back with stored, which waits until a row with the expected value exists. For the posting
 * test a location is fed through the shadow LocationManager, with permissions granted on the
 * shadow application before the app starts.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrera.app.activities.data.EngineerPageActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.AddJobActivity;
import com.renrera.app.constants.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store.Rec;

/** The engineers tab, a job's page and its comments, posting a job listing. */
public class EngineersTest extends CommunityTest {

    /**
     * The job belongs to user 0 and has a fixed poster name, category, phone and lat_lon
     * "24.7/46.6"; its description is the title plus " details" and its comment count is 0. add
     * gives it a fresh id and created_at.
     */
    private static Rec job(String title) {
        return add(backend.store.jobs, "user_id", 0, "user_name", "Eng Samir", "title", title, "category", "Electrician",
                "phone", "00966504000001", "description", title + " details", "lat_lon", "24.7/46.6", "comments", 0);
    }

    /**
     * app_id holds the job's id, which links the comment to that job.
     */
    private static Rec comment(Rec job, String text) {
        return add(backend.store.jobComments, "app_id", job.get("id"), "comment_user_id", 0,
                "comment_user_name", "Client", "description", text);
    }

    /**
     * The click goes to the container inside the row on tab 2, not to the row view itself; the
     * EngineerPageActivity is then built from the intent that click started.
     */
    private static EngineerPageActivity open(MainActivity main, String title) {
        row(tab(main, 2, R.id.rv_listCategories), title).findViewById(R.id.ll_myAdsContainer).performClick();
        return next(main, EngineerPageActivity.class);
    }

    private static String text(EngineerPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void engineersTabShowsJobsAndOpensOne() {
        Rec j = job("Community wiring fixes");
        MainActivity main = startApp(0);
        View row = row(tab(main, 2, R.id.rv_listCategories), "Community wiring fixes");
        // The row's texts are joined with newlines in layout order: title, poster, category,
        // phone, then created_at exactly as the store set it.
        assertEquals("Community wiring fixes\nEng Samir\nElectrician\n00966504000001\n" + j.get("created_at") + "\n", texts(row));
        row.performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The job's id reaches the page as the Constant.id extra; 0 would be the result if the
        // extra were missing.
        assertEquals(j.get("id"), intent.getIntExtra(Constant.id, 0));
        EngineerPageActivity page = next(main, EngineerPageActivity.class);
        assertEquals("Eng Samir", text(page, R.id.tv_engineerName));
        assertEquals("Electrician", text(page, R.id.tv_engineerCategory));
        assertEquals("Community wiring fixes details", text(page, R.id.tv_engineerDescription));
        assertEquals(j.get("created_at"), text(page, R.id.tv_engineerTime));
        // The seeded job has a lat_lon, so the map link must be visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_linearLocationOnMap).getVisibility());
    }

    @Test
    public void jobPageShowsCommentsAndAddsOne() throws Exception {
        int id = user("CommJobComment", "3001");
        Rec j = job("Community tiling work");
        comment(j, "Good work");
        comment(j, "Came on time");
        EngineerPageActivity page = open(startApp(id), "Community tiling work");
        RecyclerView comments = page.findViewById(R.id.rv_listJobComments);
        // Only the first 17 characters are compared, which is the length of "Client\nGood work\n",
        // so anything the row shows after the comment text is ignored.
        assertEquals("Client\nGood work\n", texts(row(comments, "Good work")).substring(0, 17));

        page.findViewById(R.id.iv_sendComment).performClick();
        assertEquals(page.getString(R.string.textCommentEmpty), error(page.findViewById(R.id.et_commentBody)));
        // The observer is registered after the empty-comment tap and before the real send, so
        // inserted[0] can only hold the new comment's position.
        int[] inserted = insertions(comments);
        type(page, R.id.et_commentBody, "Fair price");
        page.findViewById(R.id.iv_sendComment).performClick();
        Rec saved = stored(backend.store.jobComments, "description", "Fair price");
        assertEquals(id, saved.i("comment_user_id"));
        assertEquals(j.get("id"), saved.get("app_id"));
        row(comments, "Fair price");
        // The two seeded comments sit at positions 0 and 1, so an appended comment lands at 2.
        assertEquals(2, inserted[0]); // after the two loaded comments
        assertEquals(page.getString(R.string.textAddCommentSuccess), ShadowToast.getTextOfLatestToast());
        // Resetting the adapter rebinds every row. Splitting with limit -1 keeps a trailing empty
        // piece, so the piece count minus one is the number of "Fair price" matches, and there
        // must be exactly one after the rebind.
        redraw(comments);
        row(comments, "Client\nCame on time");
        assertEquals(1, texts(comments).split("Fair price", -1).length - 1);
    }

    @Test
    public void jobIsPostedFromTheAddButtonWithProfessionAndLocation() throws Exception {
        int id = user("CommJobPoster", "3101");
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and GPS is enabled before the fix is simulated, so
        // the form opened later can read 24.5, 46.25.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.5);
        here.setLongitude(46.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        MainActivity main = startApp(id);
        addOption(main, 1);
        AddJobActivity form = next(main, AddJobActivity.class);
        type(form, R.id.et_addJobTitle, "Community plumbing jobs");
        type(form, R.id.et_addJobDescription, "Pipes and heaters");
        // The spinner is set to position 2 but the saved category must equal professions[1], one
        // index lower than the spinner position.
        String profession = form.getResources().getStringArray(R.array.professions)[1];
        ((Spinner) form.findViewById(R.id.spinnerProfessions)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_addJob).performClick();
        Rec saved = stored(backend.store.jobs, "title", "Community plumbing jobs");
        assertEquals(id, saved.i("user_id"));
        assertEquals(profession, saved.s("category"));
        // lat_lon is stored as latitude, a slash, then longitude: 24.5 and 46.25 give
        // "24.5/46.25".
        assertEquals("24.5/46.25", saved.s("lat_lon"));
        assertEquals("Pipes and heaters", saved.s("description"));
        assertEquals(form.getString(R.string.textJobSuccess), ShadowToast.getTextOfLatestToast());
        // The form is expected to finish once one second of main-looper time passes after the
        // success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
    }

    @Test
    public void jobFormChecksItsFieldsAndNeedsNoLocation() throws Exception {
        int id = user("CommJobChecks", "3102");
        MainActivity main = startApp(id);
        addOption(main, 1);
        AddJobActivity form = next(main, AddJobActivity.class);
        View button = form.findViewById(R.id.btn_addJob);
        // Each tap reports the first requirement still unmet: the title, then the description,
        // both as field errors, then the profession, which appears in a dialog.
        button.performClick();
        assertEquals(form.getString(R.string.textAddJobTitle), error(form.findViewById(R.id.et_addJobTitle)));
        type(form, R.id.et_addJobTitle, "Community painting");
        button.performClick();
        assertEquals(form.getString(R.string.textAddJobDescription), error(form.findViewById(R.id.et_addJobDescription)));
        type(form, R.id.et_addJobDescription, "Walls and doors");
        button.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(form.getString(R.string.textAddJobProfession)));

        ((Spinner) form.findViewById(R.id.spinnerProfessions)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        // No permission or location was set up in this test, yet the job is stored, with lat_lon
        // as the empty string.
        assertEquals("", stored(backend.store.jobs, "title", "Community painting").s("lat_lon"));
    }

    @Test
    public void guestCommentGoesToLoginAndBackToTheJob() throws Exception {
        Rec j = job("Community door repairs");
        user("CommJobGuest", "3002");
        EngineerPageActivity page = open(startApp(0), "Community door repairs");
        page.findViewById(R.id.iv_sendComment).performClick();
        // Tapping send as a guest starts the login screen. Its extras carry the comment type and
        // the job's lat_lon, so that login can lead back to this job.
        Intent login = shadowOf(page).peekNextStartedActivity();
        assertEquals(Constant.typeEngineerComment, login.getStringExtra(Constant.typeIntent));
        assertEquals("24.7/46.6", login.getStringExtra(Constant.lat_lon));

        // logIn returns the MainActivity that login started, and that activity starts the engineer
        // page again, showing the same job's title, phone and time.
        EngineerPageActivity back = next(logIn(page, "CommJobGuest"), EngineerPageActivity.class);
        assertEquals("Community door repairs", text(back, R.id.tv_engineerTitle));
        assertEquals("00966504000001", text(back, R.id.tv_engineerPhone));
        assertEquals(j.get("created_at"), text(back, R.id.tv_engineerTime));
        type(back, R.id.et_commentBody, "Can you come today?");
        back.findViewById(R.id.iv_sendComment).performClick();
        // The comment sent after coming back is stored under the seeded job's id.
        assertEquals(j.get("id"), stored(backend.store.jobComments, "description", "Can you come today?").get("app_id"));
    }
}
