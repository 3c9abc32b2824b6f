/*
 * Tests the problems tab, a problem's answer page with its answers and replies, and the form for
 * posting a problem. problem, answer and reply seed records in the shared backend store. The tests
 * then open the app through CommunityTest helpers (startApp, tab, row, next) and check both the
 * rendered texts and the records the app writes back. Some tests hold the store's monitor so that
 * a reply reaches the app only after the UI is in a chosen state. Those tests restore the store in
 * a finally block, so that later tests see the same lists.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrera.app.activities.data.ProblemAnswerActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.AddProblemActivity;
import com.renrera.app.constants.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store.Rec;

/** The problems tab, a problem's answers and replies, posting a problem. */
public class ProblemsTest extends CommunityTest {

    /**
     * Each problem gets the owner id, the fixed display name "Owner", and a description made of
     * the title plus " details"; the tab test matches on both texts.
     */
    private static Rec problem(int owner, String title) {
        return add(backend.store.problems, "user_id", owner, "user_name", "Owner", "title", title, "description", title + " details");
    }

    /**
     * The replies are copied into a mutable list stored under "comments". question_id links the
     * answer to the problem's id. The author is user 0, shown as "Helper", and the like and
     * dislike counts are stored as strings.
     */
    private static Rec answer(Rec problem, String text, Rec... replies) {
        List<Rec> comments = new ArrayList<>(Arrays.asList(replies));
        return add(backend.store.answers, "question_id", problem.get("id"), "user_id", 0, "user_name", "Helper",
                "description", text, "likes", "2", "dislikes", "1", "comments", comments);
    }

    /**
     * A reply is not added to any store list; it exists only inside an answer's "comments" list.
     * Its id comes from the store's counter so that it does not clash with ids of stored records.
     */
    private static Rec reply(String text) {
        return new Rec().with("id", backend.store.nextId(), "user_id", 0, "user_name", "Replier", "description", text,
                "created_at", "2024-01-01 10:00:00");
    }

    /** Opens the problem from the problems tab of this MainActivity. */
    private static ProblemAnswerActivity open(MainActivity main, String title) {
        // Tab index 1 is the problems tab; the row is found by a text it contains, and the started
        // activity is built by next.
        row(tab(main, 1, R.id.rv_listProblems), title).performClick();
        return next(main, ProblemAnswerActivity.class);
    }

    private static RecyclerView answers(ProblemAnswerActivity page) {
        return page.findViewById(R.id.rv_listAnswers);
    }

    @Test
    public void problemsTabShowsProblemsAndOpensOne() {
        Rec p = problem(0, "Community leaking roof");
        MainActivity main = startApp(0);
        View row = row(tab(main, 1, R.id.rv_listProblems), "Community leaking roof");
        assertTrue(texts(row).contains("Community leaking roof details\n"));
        // The row's texts end with the owner name followed by the problem's created_at value,
        // which checks their order in the row.
        assertTrue(texts(row).endsWith("Owner\n" + p.get("created_at") + "\n"));
        row.performClick();
        // peek leaves the intent queued, so next can still take it and build the page from it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(p.get("id"), intent.getIntExtra(Constant.id, 0));
        ProblemAnswerActivity page = next(main, ProblemAnswerActivity.class);
        assertEquals("Community leaking roof", ((TextView) page.findViewById(R.id.tv_problemTitle)).getText().toString());
        assertEquals("Owner", ((TextView) page.findViewById(R.id.tv_userProblem)).getText().toString());
    }

    /** The problems tab's page of a main screen just set up. */
    private static View problemsPage(ActivityController<MainActivity> main) {
        ViewPager pager = main.get().findViewById(R.id.vb_mainPager);
        // Reads the view of the fragment the pager's adapter gives for position 1. It is non-null
        // only once setup has laid out that page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    private static void waitForError(View page, int message) {
        TextView error = page.findViewById(R.id.tv_errorFound);
        // The test passes only when the error view is visible and shows exactly the given message,
        // not just any error.
        waitUntil(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().equals(page.getContext().getString(message)));
    }

    @Test
    public void aProblemsReplyThatCannotBeReadShowsTheErrorAndRetry() {
        // This record has no "user_name", so the app cannot read the problems reply and shows
        // parseError with the retry link.
        Rec bad = add(backend.store.problems, "user_id", 0, "title", "Community unreadable", "description", "No user name");
        try {
            View page = problemsPage(Robolectric.buildActivity(MainActivity.class).setup());
            waitForError(page, R.string.parseError);
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_tapToRetry).getVisibility());
        } finally {
            // Removed under the store's lock so that no reply being built at the same moment still
            // contains the unreadable record.
            synchronized (backend.store) {
                backend.store.problems.remove(bad);
            }
        }
    }

    @Test
    public void anEmptyProblemsReplyAfterLeavingTheMainScreenIsShownWithoutACrash() {
        List<Rec> kept;
        View page;
        // The problems list is emptied, and the activity is built and then destroyed while the
        // lock is held. As a result, the empty reply can only reach the page after the activity is
        // gone. The page view is kept so that its error text can still be checked.
        synchronized (backend.store) { // no problems, and the reply comes once the main screen is gone
            kept = new ArrayList<>(backend.store.problems);
            backend.store.problems.clear();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            page = problemsPage(main);
            // pause, stop and destroy run in lifecycle order, as the real system would call them.
            main.pause().stop().destroy();
        }
        try {
            waitForError(page, R.string.textNoActiveAds);
        } finally {
            synchronized (backend.store) {
                // Puts the problems list back so that later tests again see the records that were
                // removed above.
                backend.store.problems.addAll(kept);
            }
        }
    }

    @Test
    public void answersShowAndANewAnswerIsAdded() throws Exception {
        int id = user("CommAnswer", "2601");
        Rec p = problem(id, "Community broken heater");
        answer(p, "Check the fuse", reply("Did not help"));
        answer(p, "Call a plumber");
        ProblemAnswerActivity page = open(startApp(id), "Community broken heater");
        assertTrue(texts(row(answers(page), "Check the fuse")).contains("Helper\nCheck the fuse"));
        TextView count = page.findViewById(R.id.tv_problemCommentCount);
        // The count shows "2" for the two seeded answers; the reply inside the first answer is not
        // counted.
        assertEquals("2", count.getText().toString());

        // The insertion positions on the answers list are recorded before sending, so the new
        // answer's position can be checked after it is saved.
        int[] inserted = insertions(answers(page));
        type(page, R.id.et_commentBody, "Replace the thermostat");
        page.findViewById(R.id.iv_sendComment).performClick();
        // stored returns the record that the app saved in the answers list, found by its
        // description.
        Rec saved = stored(backend.store.answers, "description", "Replace the thermostat");
        assertEquals(id, saved.i("user_id"));
        assertEquals(p.get("id"), saved.get("question_id"));
        row(answers(page), "Replace the thermostat");
        // The new answer is inserted at position 2, after the two loaded answers at positions 0
        // and 1.
        assertEquals(2, inserted[0]); // after the two loaded answers
        assertEquals("3", count.getText().toString());
        assertEquals("", ((EditText) page.findViewById(R.id.et_commentBody)).getText().toString());
        assertEquals(page.getString(R.string.textAnswerSuccess), ShadowToast.getTextOfLatestToast());
        // After a redraw, the second seeded answer must still be shown. The new answer must appear
        // exactly once: split with limit -1 keeps trailing empty pieces, so the number of pieces
        // minus one equals the number of matches (for example, "a X b" split on "X" gives 2
        // pieces, so 1 match).
        redraw(answers(page));
        row(answers(page), "Helper\nCall a plumber");
        assertEquals(1, texts(answers(page)).split("Replace the thermostat", -1).length - 1);
    }

    @Test
    public void aReplyShowsUnderItsOwnAnswer() throws Exception {
        int id = user("CommReply", "2701");
        Rec p = problem(id, "Community noisy fan");
        Rec first = answer(p, "Oil the bearing", reply("Worked for me"));
        answer(p, "Tighten the screws");
        ProblemAnswerActivity page = open(startApp(id), "Community noisy fan");
        View row = row(answers(page), "Oil the bearing");
        // Tapping the reply link on this row opens the row's reply box.
        row.findViewById(R.id.ll_linearReplyToComment).performClick();
        ((EditText) row.findViewById(R.id.et_replayBody)).setText("Which oil?");
        row.findViewById(R.id.iv_sendReply).performClick();
        // The stored reply's answer_id is the id of the answer whose row was used, not the id of
        // the problem.
        assertEquals(first.get("id"), stored(backend.store.replies, "description", "Which oil?").get("answer_id"));
        // The reply box empties once the reply has been accepted, so the test polls for that
        // before redrawing.
        waitUntil(() -> ((EditText) row.findViewById(R.id.et_replayBody)).getText().length() == 0);

        redraw(answers(page));
        // The first answer now lists the seeded reply followed by the new one, with a count of
        // "2". The second answer shows a count of "0" and no reply texts.
        assertEquals("Worked for me\nWhich oil?", replies(row(answers(page), "Oil the bearing"), "2"));
        assertEquals("", replies(row(answers(page), "Tighten the screws"), "0"));
    }

    /** Opens the replies of an answer row, checks their count and returns their texts. */
    private static String replies(View row, String count) {
        assertEquals(count, ((TextView) row.findViewById(R.id.tv_answerRepliesCount)).getText().toString());
        row.findViewById(R.id.ll_linearReplyToComment).performClick();
        // Idling lets the opened replies list lay out. Without a layout pass,
        // findViewHolderForAdapterPosition returns null for its positions.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        RecyclerView list = row.findViewById(R.id.rv_listReplies);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.append(texts(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_replyDescription)));
        // Each reply's text ends with a newline, so trim removes the last one; with no replies the
        // result is "".
        return out.toString().trim();
    }

    @Test
    public void problemIsPostedFromTheAddButtonAndItsFieldsAreChecked() throws Exception {
        int id = user("CommPoster", "2801");
        MainActivity main = startApp(id);
        // Option 2 of the add menu opens the problem form.
        addOption(main, 2);
        AddProblemActivity form = next(main, AddProblemActivity.class);
        View button = form.findViewById(R.id.btn_addProblem);
        button.performClick();
        // The fields are checked in order: with both fields empty only the title error is checked,
        // and the description error is checked only after a title is typed.
        assertEquals(form.getString(R.string.textAddProblemTitle), error(form.findViewById(R.id.et_addProblemTitle)));
        type(form, R.id.et_addProblemTitle, "Community cracked wall");
        button.performClick();
        assertEquals(form.getString(R.string.textAddProblemDescription), error(form.findViewById(R.id.et_addProblemDescription)));

        type(form, R.id.et_addProblemDescription, "A crack after rain");
        button.performClick();
        Rec saved = stored(backend.store.problems, "title", "Community cracked wall");
        assertEquals(id, saved.i("user_id"));
        assertEquals("A crack after rain", saved.s("description"));
        // The form finishes after a delay, so the main looper's clock is moved one second ahead
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.textProblemSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestAnswerOrReplyGoesToLoginAndBackToTheProblem() throws Exception {
        Rec p = problem(0, "Community stuck door");
        answer(p, "Plane the edge");
        // The account is created before the guest starts, so that logIn can sign in with it later.
        user("CommGuest", "2602");
        MainActivity guest = startApp(0);
        ProblemAnswerActivity page = open(guest, "Community stuck door");
        View row = row(answers(page), "Plane the edge");
        row.findViewById(R.id.ll_linearReplyToComment).performClick();
        // As a guest, sending a reply starts the login screen instead. The login intent carries
        // typeProblemComment and the problem's id, which lets the app return to this problem
        // afterwards.
        row.findViewById(R.id.iv_sendReply).performClick();
        // getNextStartedActivity takes this intent off the queue. The later comment tap starts the
        // login that logIn completes.
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(Constant.typeProblemComment, login.getStringExtra(Constant.typeIntent));
        assertEquals(p.get("id"), login.getIntExtra(Constant.id, 0));

        page.findViewById(R.id.iv_sendComment).performClick();
        MainActivity main = logIn(page, "CommGuest");
        ProblemAnswerActivity back = next(main, ProblemAnswerActivity.class);
        assertEquals("Community stuck door", ((TextView) back.findViewById(R.id.tv_problemTitle)).getText().toString());
        // The reopened page shows the same problem, including its original created_at time.
        assertEquals(p.get("created_at"), ((TextView) back.findViewById(R.id.tv_problemTime)).getText().toString());
        row(answers(back), "Plane the edge");

        // Once logged in, sending an empty answer or an empty reply sets a textAnswerEmpty error
        // on the field instead of going to login.
        back.findViewById(R.id.iv_sendComment).performClick();
        assertEquals(back.getString(R.string.textAnswerEmpty), error(back.findViewById(R.id.et_commentBody)));
        View again = row(answers(back), "Plane the edge");
        again.findViewById(R.id.ll_linearReplyToComment).performClick();
        again.findViewById(R.id.iv_sendReply).performClick();
        assertEquals(back.getString(R.string.textAnswerEmpty), error(again.findViewById(R.id.et_replayBody)));
    }
}
