/*
 * Robolectric tests for the challenge screens, driven by one five-task challenge built from JSON
 * strings and passed as intent extras. They check the task list, each task screen before and after
 * completion, and the hand-off to the type-specific screens. Completion comes either from a result
 * stored in shared preferences or from a photo finished through simulated camera results. Printing
 * goes through a shadowed PrintManager that only records the job name. Work finishing off the main
 * thread is awaited with waitUntil.
 */
package io.aida.plato.activities.challenges;

import static io.aida.plato.Waiting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;

import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChallengeScreensTest.ShadowPrintManager.class)
public class ChallengeScreensTest {
    /**
     * One task of each type, in the order the start-label test expects. t3 and t4 carry no points.
     */
    private static final String TASKS = "[{\"id\":\"t1\",\"type\":\"quiz\",\"title\":\"Quiz\",\"description\":\"Answer\",\"points\":20},"
            + "{\"id\":\"t2\",\"type\":\"photo\",\"title\":\"Selfie\",\"description\":\"Smile\",\"points\":50},"
            + "{\"id\":\"t3\",\"type\":\"qr_code\",\"title\":\"Code\",\"description\":\"Scan it\"},"
            + "{\"id\":\"t4\",\"type\":\"gps_checkin\",\"title\":\"Hall B\",\"description\":\"Go there\"},"
            + "{\"id\":\"t5\",\"type\":\"puzzle\",\"title\":\"Pieces\",\"description\":\"Solve it\",\"points\":10}]";
    /**
     * Challenge c1 embeds all five tasks. Together with feature f1 it forms the stored-result key
     * "f1/c1".
     */
    private static final String CHALLENGE = "{\"id\":\"c1\",\"title\":\"Expo\",\"tasks\":" + TASKS + "}";

    /**
     * Replaces PrintManager.print in every test of this class, so print taps record a job name
     * instead of opening the print system.
     */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static, so it is cleared in setUp to keep one test's print from leaking into the next.
         */
        static String printedJob;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            printedJob = printJobName;
            // No real job is created; this works only while the screen ignores the returned value.
            return null;
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPrintManager.printedJob = null;
    }

    private static Intent challengeIntent(String challenge) {
        return new Intent(RuntimeEnvironment.getApplication(), ChallengeModalActivity.class)
                .putExtra("challenge", challenge).putExtra("feature_id", "f1");
    }

    /**
     * Opens the task screen for TASKS[index] with the full challenge and feature f1, already
     * resumed. The controller is returned so a test can move the screen through later lifecycle
     * steps.
     */
    private static ActivityController<ChallengeTaskModalActivity> openTask(int index) throws Exception {
        String task = new JSONObject(CHALLENGE).getJSONArray("tasks").getJSONObject(index).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeTaskModalActivity.class)
                .putExtra("challenge_task", task).putExtra("challenge", CHALLENGE).putExtra("feature_id", "f1");
        return Robolectric.buildActivity(ChallengeTaskModalActivity.class, intent).setup();
    }

    /**
     * Writes the result as the only entry for challenge c1 under feature f1, replacing any results
     * stored before. For example, ("t5", "{...}") stores {"t5": {...}} under "f1/c1".
     */
    private static void storeResult(String taskId, String result) {
        RuntimeEnvironment.getApplication().getSharedPreferences("challenge_tasks_" + RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putString("f1/c1", "{\"" + taskId + "\":" + result + "}").commit();
    }

    /**
     * An 8×8 PNG is enough for image loaders to decode a real bitmap.
     */
    private static File imageFile(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void challengeListsItsTasksOverTheThemeBackground() {
        Activity activity = Robolectric.buildActivity(ChallengeModalActivity.class, challengeIntent(CHALLENGE)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // All five rows are laid out, so each task has a child view.
        assertEquals(5, list.getChildCount());
        assertEquals("Quiz", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("20 points", ((TextView) list.getChildAt(0).findViewById(R.id.points)).getText().toString());
        assertEquals("Pieces", ((TextView) list.getChildAt(4).findViewById(R.id.title)).getText().toString());
        assertEquals("Expo", activity.getTitle().toString());
        // With no background image, the list shows a plain colour, which must equal this value.
        assertEquals(0xFFECEFF1, ((ColorDrawable) list.getBackground()).getColor());
    }

    @Test
    public void tappingATaskOpensIt() {
        Activity activity = Robolectric.buildActivity(ChallengeModalActivity.class, challengeIntent(CHALLENGE)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Row 2 is task t3, the QR code task.
        list.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeTaskModalActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("challenge_task").contains("\"id\":\"t3\""));
        assertTrue(started.getStringExtra("challenge").contains("\"id\":\"c1\""));
        assertEquals("f1", started.getStringExtra("feature_id"));
        // The scope extra defaults to the package name when the opening intent gave none.
        assertEquals(activity.getPackageName(), started.getStringExtra("scope"));
    }

    @Test
    public void taskShowsItsTypeAndStartOpensTheTypeScreen() throws Exception {
        String[] labels = {"Start quiz", "Take photo", "Scan QR code", "Check in", "Solve puzzle"};
        for (int i = 0; i < labels.length; i++) {
            Activity activity = openTask(i).get();
            assertEquals(labels[i], text(activity, R.id.start));
            assertNotNull(((ImageView) activity.findViewById(R.id.task_image)).getDrawable());
            // Before completion, title, description and start are visible and every completion
            // view is hidden.
            assertTrue(shown(activity, R.id.title) && shown(activity, R.id.description) && shown(activity, R.id.start));
            assertTrue(!shown(activity, R.id.completed_image) && !shown(activity, R.id.points) && !shown(activity, R.id.user_image_container));
        }
        Activity activity = openTask(2).get();
        assertEquals("Code", text(activity, R.id.title));
        assertEquals("Scan it", text(activity, R.id.description));
        activity.findViewById(R.id.start).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChallengeTaskQrCodeModalActivity.class.getName(), started.getComponent().getClassName());
        // Type screens are asked to hide their toolbar, and the feature id is passed along.
        assertTrue(started.getBooleanExtra("hide_toolbar", false));
        assertEquals("f1", started.getStringExtra("feature_id"));
        Activity typeScreen = Robolectric.buildActivity(ChallengeTaskQrCodeModalActivity.class, started).setup().get();
        assertEquals("Code", typeScreen.getTitle().toString());
        assertEquals("Scan it", text(typeScreen, R.id.description));
    }

    @Test
    public void photoTakenOnTheTaskScreenCompletesTheTaskWhichPrintsItAndTheTickCloses() throws Exception {
        // The photo screen needs camera permission before it starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ChallengeTaskModalActivity> controller = openTask(1);
        Activity activity = controller.get();
        activity.findViewById(R.id.start).performClick();
        // Stopping the task screen while the photo screen is open lets the later restart make it
        // reread the stored result.
        controller.pause().stop();
        Activity photoScreen = Robolectric.buildActivity(ChallengeTaskTakePhotoModalActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Smile", text(photoScreen, R.id.description));
        assertEquals("Take photo", text(photoScreen, R.id.start));

        // the camera is cancelled: its empty file goes and the screen stays
        photoScreen.findViewById(R.id.start).performClick();
        Intent camera = shadowOf(photoScreen).getNextStartedActivity();
        // The photo screen creates the output file before starting the camera. A cancelled capture
        // must delete it again.
        File cancelled = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(cancelled.exists());
        shadowOf(photoScreen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(!cancelled.exists() && !photoScreen.isFinishing());

        photoScreen.findViewById(R.id.start).performClick();
        camera = shadowOf(photoScreen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Stands in for the camera by writing a real image to the path the screen asked for.
        imageFile(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(photoScreen).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful capture finishes the photo screen by itself.
        assertTrue(photoScreen.isFinishing());

        controller.restart().start().resume();
        // The taken photo loads off the main thread, so its drawable appears only after some
        // waiting.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.user_image)).getDrawable() != null);
        // The completed photo task shows the task's own 50 points.
        assertEquals("50 points", text(activity, R.id.points));
        assertTrue(shown(activity, R.id.completed_image) && shown(activity, R.id.user_image_container) && shown(activity, R.id.print));
        assertTrue(!shown(activity, R.id.start) && !shown(activity, R.id.title) && !shown(activity, R.id.description));
        assertEquals("Selfie", text(activity, R.id.photo_title));

        activity.findViewById(R.id.print).performClick();
        // A completed photo task prints under the job name "photo.png".
        assertEquals("photo.png", ShadowPrintManager.printedJob);
        // The completed tick doubles as the close button.
        activity.findViewById(R.id.completed_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completedPuzzleOffersItsResultAndOnlyPhotosPrint() throws Exception {
        // The stored puzzle result gives 7 points, which must win over the 10 in the task JSON.
        storeResult("t5", "{\"completed\":true,\"points\":7}");
        Activity activity = openTask(4).get();
        assertEquals("See result", text(activity, R.id.start));
        assertEquals("7 points", text(activity, R.id.points));
        assertTrue(shown(activity, R.id.start) && shown(activity, R.id.title));
        activity.findViewById(R.id.print).performClick();
        // The print tap on a puzzle leaves the job name null, so nothing was printed.
        assertEquals(null, ShadowPrintManager.printedJob);
        activity.findViewById(R.id.start).performClick();
        assertEquals(ChallengeTaskPuzzleModalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void challengeBackgroundImageReplacesTheThemeBackground() throws Exception {
        File background = imageFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.png"));
        // Adds background.urls with one file URI to the challenge JSON, giving a local image to
        // load.
        String challenge = new JSONObject(CHALLENGE).put("background", new JSONObject().put("urls", new org.json.JSONArray().put(android.net.Uri.fromFile(background).toString()))).toString();
        Activity activity = Robolectric.buildActivity(ChallengeModalActivity.class, challengeIntent(challenge)).setup().get();
        // The list background changes from the plain colour to a bitmap once the image has loaded.
        waitUntil(() -> activity.findViewById(R.id.list).getBackground() instanceof BitmapDrawable);
    }
}
