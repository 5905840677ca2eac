/*
 * Robolectric tests that play the quiz across its three screens: MainActivity asks the questions,
 * Main2Activity shows the score and Main3Activity replays the round. The helpers link screen text
 * back to R.array.Questions. The tests read each item there as a slash-led question, its five
 * answers and, after the last slash, the number of the right answer. right() uses that number to
 * pick a button, and answer() clicks a button by its 1-based position. logged() reads back the
 * app's prov.txt to check that it holds the item of the question on screen.
 */
package ru.lorrito.myquiz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Index n-1 holds answer button n on the quiz screen, which is the numbering that right()
     * returns and answer() takes.
     */
    private static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4, R.id.answer5};
    /**
     * The same numbering for the review screen's five answer views, whose text colour marks each
     * answer.
     */
    private static final int[] REVIEW = {R.id.answer13, R.id.answer23, R.id.answer33, R.id.answer43, R.id.answer53};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app writes the current question's item to this file, and the tests read it through
     * logged().
     */
    private final File log = new File(app.getFilesDir(), "prov.txt");

    /** The start: the manifest's launcher activity, as Android opens it; prints its screen. */
    @Test
    public void launch() throws Exception {
        // Filling the log with a stale entry first means the final equality proves that launching
        // overwrites it.
        try (FileWriter old = new FileWriter(log)) {
            old.write("/old/1/2/3/4/5/1/1");
        }
        // Resolves the launcher from the manifest instead of naming MainActivity, so the test
        // starts whatever activity Android would open.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        StringBuilder screen = new StringBuilder(text(activity, R.id.question));
        for (int id : ANSWERS)
            screen.append('/').append(text(activity, id));
        // Prints the question and the answers one per line by turning the joining slashes into
        // newlines.
        System.out.println(screen.toString().replace('/', '\n'));
        String item = item(text(activity, R.id.question));
        // The item must begin with the shown question and all five answers in screen order, each
        // followed by a slash.
        assertTrue(item.startsWith("/" + screen + "/"));
        assertEquals(item, logged());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.fab));
    }

    @Test
    public void tenRightAnswersScoreTenAndTheScoreScreenOpensTheReview() throws Exception {
        MainActivity quiz = Robolectric.buildActivity(MainActivity.class).setup().get();
        // None of the first nine right answers may leave the quiz screen.
        for (int i = 0; i < 9; i++) {
            answer(quiz, right(quiz));
            assertNull(shadowOf(quiz).getNextStartedActivity());
        }
        answer(quiz, right(quiz));
        Intent score = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), score.getComponent().getClassName());
        // The score travels in the "flag" extra; a default of -1 makes a missing extra fail
        // instead of passing as 0.
        assertEquals(10, score.getIntExtra("flag", -1));

        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class, score).setup().get();
        assertEquals(main2.getString(R.string.score, 10), text(main2, R.id.score));
        main2.findViewById(R.id.review).performClick();
        assertEquals(Main3Activity.class.getName(),
                shadowOf(main2).getNextStartedActivity().getComponent().getClassName());

        answer(quiz, right(quiz)); // back from the score screen, a tap on the round's last question
        // Even after the round has ended, a tap keeps prov.txt in step with the question on
        // screen.
        assertEquals(item(text(quiz, R.id.question)), logged());
    }

    @Test
    public void fabAndNavCameraStartAFreshRound() throws Exception {
        // Way 0 restarts with the floating button and way 1 with the drawer's nav_camera item, and
        // both must behave the same.
        for (int way = 0; way < 2; way++) {
            MainActivity quiz = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 3; i++)
                answer(quiz, right(quiz));
            if (way == 0)
                quiz.findViewById(R.id.fab).performClick();
            else
                navigate(quiz, R.id.nav_camera);
            // A restart writes the new first question to the log.
            assertEquals(item(text(quiz, R.id.question)), logged());
            for (int i = 0; i < 9; i++)
                answer(quiz, right(quiz) % 5 + 1);
            assertNull(shadowOf(quiz).getNextStartedActivity());
            answer(quiz, right(quiz));
            // A score of 1 from the tenth answer shows that the three answers given before the
            // restart neither counted toward the ten nor added to the score.
            assertEquals(1, shadowOf(quiz).getNextStartedActivity().getIntExtra("flag", -1));
        }
    }

    @Test
    public void ocenkaOpensTheStoreOrSaysItCannot() {
        Activity[] screens = {Robolectric.buildActivity(MainActivity.class).setup().get(), review()};
        for (Activity screen : screens) {
            navigate(screen, R.id.ocenka);
            Intent rate = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=ru.lorrito.myquiz2", rate.getDataString());
        }
        // From here Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, so the app must take its failure path and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navigate(screens[0], R.id.ocenka);
        assertEquals("Не удалось открыть Android Market. Попробуйте позже", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        Activity[] screens = {Robolectric.buildActivity(MainActivity.class).setup().get(), review()};
        for (Activity screen : screens) {
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            // Opening without animation makes the drawer fully open before back is pressed.
            drawer.openDrawer(GravityCompat.START, false);
            screen.onBackPressed();
            // Advancing the clock a second lets the closing slide's posted frames run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            drawer.computeScroll(); // the frame that Robolectric does not draw ends the slide
            ShadowLooper.idleMainLooper();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // Back must only close the drawer and leave the screen running.
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void reviewColoursEachRecordAndWrapsAfterTheTenth() {
        MainActivity quiz = Robolectric.buildActivity(MainActivity.class).setup().get();
        String question = text(quiz, R.id.question);
        int right = right(quiz);
        // A button other than the right one, for example right 2 gives wrong 3.
        int wrong = right % 5 + 1;
        answer(quiz, wrong);
        for (int i = 0; i < 9; i++)
            answer(quiz, right(quiz));
        Intent score = shadowOf(quiz).getNextStartedActivity();
        assertEquals(9, score.getIntExtra("flag", -1));

        // The review is built with no intent extras, so what it shows must come from the round
        // just played.
        Main3Activity main3 = Robolectric.buildActivity(Main3Activity.class).setup().get();
        int dark = main3.getResources().getColor(R.color.colorPrimaryDark);
        assertEquals(question, text(main3, R.id.question3));
        for (int n = 1; n <= 5; n++)
            assertEquals(n == right ? Color.GREEN : n == wrong ? Color.RED : dark, colour(main3, n));
        main3.findViewById(R.id.next).performClick();
        int second = right(text(main3, R.id.question3));
        for (int n = 1; n <= 5; n++)
            assertEquals(n == second ? Color.GREEN : dark, colour(main3, n));
        // Nine more presses make ten from the start, which must wrap back to record one with its
        // colours restored.
        for (int i = 0; i < 9; i++)
            main3.findViewById(R.id.next).performClick();
        assertEquals(question, text(main3, R.id.question3));
        assertEquals(Color.RED, colour(main3, wrong));
        assertEquals(Color.GREEN, colour(main3, right));
    }

    @Test
    public void reviewFabAndNavCameraOpenTheQuiz() {
        Main3Activity main3 = review();
        main3.findViewById(R.id.fab).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(main3).getNextStartedActivity().getComponent().getClassName());
        navigate(main3, R.id.nav_camera);
        assertEquals(MainActivity.class.getName(),
                shadowOf(main3).getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays a round on the quiz screen, then opens the review of it. */
    private Main3Activity review() {
        // Ten right answers finish the round, so the review has ten records to show.
        MainActivity quiz = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10; i++)
            answer(quiz, right(quiz));
        return Robolectric.buildActivity(Main3Activity.class).setup().get();
    }

    private static void navigate(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Menu actions may post work to the main looper, and idling runs it before the caller
        // checks the results.
        ShadowLooper.idleMainLooper();
    }

    private static void answer(Activity quiz, int n) {
        // n counts from 1, as right() returns it; 0 or a number above 5 throws
        // ArrayIndexOutOfBoundsException.
        quiz.findViewById(ANSWERS[n - 1]).performClick();
    }

    /** The item of R.array.Questions that asks this question. */
    private String item(String question) {
        // Matching the slash-wrapped question skips items whose question only begins with the same
        // words, and finding no match fails the test.
        for (String item : app.getResources().getStringArray(R.array.Questions))
            if (item.startsWith("/" + question + "/"))
                return item;
        throw new AssertionError("not in R.array.Questions: " + question);
    }

    /** The number of the right answer to the question on the quiz screen. */
    private int right(Activity quiz) {
        return right(text(quiz, R.id.question));
    }

    private int right(String question) {
        String item = item(question);
        // The right answer's number is whatever follows the last slash, so an item ending "/4"
        // gives 4; a non-number there throws NumberFormatException.
        return Integer.parseInt(item.substring(item.lastIndexOf('/') + 1));
    }

    /** What the app wrote to prov.txt. */
    private String logged() throws Exception {
        // The bytes are decoded as UTF-8 so that they compare equal to the resource strings.
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    private static int colour(Activity main3, int n) {
        return ((TextView) main3.findViewById(REVIEW[n - 1])).getCurrentTextColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
