/*
 * Tests the timeline search screen under Robolectric against a server that serves posts for the
 * "timeline" and "news" features. open builds the screen for a feature and an optional hashtag,
 * and settle waits until its list has an adapter and the loading view is gone. That wait is needed
 * because pages load off the main thread. Started activities are read from Robolectric's queue and
 * answered with receiveResult, and live changes are posted on the default EventBus. Sign-in state
 * is written through Session before a screen is opened, so buttons and post menus follow that
 * user.
 */
package io.aida.plato.activities.timeline;

import static io.aida.plato.Waiting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.posts.ContactEvent;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.PostRemovedEvent;
import io.aida.plato.components.base.AppComponent;
import io.aida.plato.components.camera.CameraActivity;
import io.aida.plato.data.Session;
import io.aida.plato.models.Contact;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** Runs against the stand-in server (stubs/serve) and its db.json. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * User u1, the author of a post already on the first page, so posts made while signed in as
     * this user appear under the same name.
     */
    private static final String ADA = "{\"id\":\"u1\",\"first_name\":\"Ada\",\"last_name\":\"Byron\"}";

    /**
     * Grants camera, audio and storage permissions up front, so the media buttons go on without a
     * permission prompt.
     */
    @Before
    public void setUp() {
        // granted permissions let Dexter go straight on
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void signIn(String user) throws Exception {
        new Session(RuntimeEnvironment.getApplication(), new AppComponent(RuntimeEnvironment.getApplication().getPackageName()))
                .signIn(new Contact(new JSONObject(user)));
    }

    /**
     * A null hashtag opens the full feed for the feature, and a value such as "#keynote" filters
     * it and becomes the screen's title.
     */
    private static FragmentActivity open(String feature, String hashtag) throws Exception {
        return settle(Robolectric.buildActivity(TimelineSearchModalActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TimelineSearchModalActivity.class).putExtra("feature_id", feature).putExtra("hashtag", hashtag)).setup());
    }

    /**
     * Takes a controller that has already been set up, so it can also wait again after a pause and
     * resume. It blocks until the list has an adapter and loading_container is GONE.
     */
    private static FragmentActivity settle(ActivityController<? extends FragmentActivity> controller) throws Exception {
        FragmentActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && activity.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * Joins a row's title and text with ": ". A row with an empty text gives, for example, "Latest
     * posts: ".
     */
    private static String row(Activity activity, int position) {
        View row = list(activity).getChildAt(position);
        return ((TextView) row.findViewById(R.id.title)).getText() + ": " + ((TextView) row.findViewById(R.id.text)).getText();
    }

    /**
     * Idles the main looper after the click so that any work the click posted, such as showing a
     * sheet or starting an activity, has run before the test checks it.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the activity that the screen started for a result, and returns the composer the
     * screen then started, which is closed in turn (results come back in the order asked).
     */
    private static Intent answer(Activity activity, int resultCode, Intent data) {
        // The result goes to the activity the screen started most recently, so only one start may
        // be pending when this is called.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        Intent composer = shadowOf(activity).getNextStartedActivity();
        // A refused result starts no composer, so null comes back; cancelling the composer leaves
        // the queue empty for the next route.
        if (composer != null) {
            shadowOf(activity).receiveResult(composer, Activity.RESULT_CANCELED, null);
        }
        return composer;
    }

    private static void tapSheetItem(Activity activity, int index) {
        // The sheet is the second child of the bottom sheet layout, because it is added after the
        // content. Within it the item rows begin at child 1, so index 0 clicks child 1.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomsheet)).getChildAt(1);
        sheet.getChildAt(index + 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timelineShowsItsFirstPageNewestFirstThenMoreOnScrollAndOnPull() throws Exception {
        FragmentActivity activity = open("timeline", null);
        // The first page holds 10 entries, newest first.
        assertEquals(10, list(activity).getAdapter().getItemCount());
        assertEquals("Alan Turing: See you tomorrow!", row(activity, 0));
        assertEquals("Ada Byron: Last session of the day #keynote", row(activity, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        // Scrolling far past the end makes the list ask for the next page, which brings the count
        // to 13.
        list(activity).scrollBy(0, 100000);
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 13);

        // the pull itself is the system's: the test hands its end to the layout's listener
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read by
        // reflection and called directly. The refreshing flag is set first, just as a real pull
        // would set it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // After the refresh ends, the count is back to 13.
        assertEquals(13, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void hashtagTimelineShowsOnlyItsPostsAndHashtagsOpenTheirTimeline() throws Exception {
        FragmentActivity activity = open("timeline", "#keynote");
        assertEquals("#keynote", activity.getTitle().toString());
        // Only the three posts carrying the hashtag are listed.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertTrue(row(activity, 2).endsWith("The keynote starts at ten #keynote"));

        TextView text = list(activity).getChildAt(0).findViewById(R.id.text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineSearchModalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("#keynote", started.getStringExtra("hashtag"));
        assertEquals("timeline", started.getStringExtra("feature_id"));
    }

    @Test
    public void signedInUserPostsAMessageThatComesToTheTopAndDeletesItFromItsMenu() throws Exception {
        signIn(ADA);
        ActivityController<TimelineSearchModalActivity> timeline = Robolectric.buildActivity(TimelineSearchModalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimelineSearchModalActivity.class).putExtra("feature_id", "timeline")).setup();
        FragmentActivity activity = settle(timeline);
        // A signed-in user's post button starts the composer, which is built and driven here as a
        // separate activity.
        tap(activity, R.id.post_btn);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), compose.getComponent().getClassName());
        Activity composer = Robolectric.buildActivity(NewPostActivity.class, compose).setup().get();
        ((EditText) composer.findViewById(R.id.text)).setText("Hello from the test #robolectric");
        composer.findViewById(R.id.post_btn).performClick();
        // Posting finishes the composer only once the server has answered, hence the wait.
        waitUntil(composer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        // While the composer is still open, the new post is already in the timeline, one entry
        // above the 10 of the first page.
        assertEquals(11, list(activity).getAdapter().getItemCount());
        // back on the timeline, its first page is loaded again and shown from the top, the post first
        shadowOf(activity).receiveResult(compose, Activity.RESULT_OK, null);
        // Pausing and resuming, after the composer's result, reloads the first page, so the count
        // goes back to 10 with the new post on top.
        settle(timeline.pause().resume());
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 10);
        assertEquals("Ada Byron: Hello from the test #robolectric", row(activity, 0));

        View menu = list(activity).getChildAt(0).findViewById(R.id.menu);
        // The post menu shows only on the signed-in user's own post; the next row, by another
        // author, hides it.
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.menu).getVisibility());
        menu.performClick();
        // Sheet item 0 deletes the post. The row then shows the earlier top post, and a freshly
        // opened screen confirms the server no longer lists it.
        tapSheetItem(activity, 0);
        waitUntil(() -> row(activity, 0).equals("Alan Turing: See you tomorrow!"));
        FragmentActivity reopened = open("timeline", null);
        assertEquals("Alan Turing: See you tomorrow!", row(reopened, 0));
    }

    @Test
    public void mediaRoutesReachTheComposerWithTheirExtras() throws Exception {
        signIn(ADA);
        FragmentActivity activity = open("timeline", null);
        File picked = new File(activity.getCacheDir(), "picked.png");
        // Writes a 4 by 4 image to the cache so the gallery route has a real file to copy.
        io.aida.plato.utils.FileUtil.saveBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888), picked);

        tap(activity, R.id.camera_btn);
        // Camera sheet item 0 picks an image. The picked URI comes back as data, and the composer
        // gets post_image and a path to a file that exists.
        tapSheetItem(activity, 0);
        Intent post = answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(post.getBooleanExtra("post_image", false) && new File(post.getStringExtra("path")).exists());

        tap(activity, R.id.camera_btn);
        tapSheetItem(activity, 1);
        // Camera item 1 is answered with no data; the composer still gets a path, ending in .png.
        post = answer(activity, Activity.RESULT_OK, null);
        assertTrue(post.getBooleanExtra("post_image", false) && post.getStringExtra("path").endsWith(".png"));

        tap(activity, R.id.video_btn);
        tapSheetItem(activity, 0);
        // Video item 0 passes the picked content URI on, unchanged, as the Parcelable extra
        // video_uri_path.
        post = answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos/1")));
        assertEquals(Uri.parse("content://videos/1"), post.getParcelableExtra("video_uri_path"));

        tap(activity, R.id.video_btn);
        tapSheetItem(activity, 1);
        // peekNextStartedActivity leaves the intent queued, so answer can still pop it afterwards.
        Intent camera = shadowOf(activity).peekNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The in-app camera limits video to 30, and its video_path result reaches the composer
        // along with post_video.
        assertEquals(30, camera.getIntExtra("max_video_length", 0));
        post = answer(activity, Activity.RESULT_OK, new Intent().putExtra("video_path", "/v.mp4"));
        assertTrue(post.getBooleanExtra("post_video", false) && "/v.mp4".equals(post.getStringExtra("video_path")));

        tap(activity, R.id.audio_btn);
        Intent recorder = shadowOf(activity).peekNextStartedActivity();
        assertEquals(AudioRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder is answered with the path the screen itself gave it, and that path ends in
        // .m4a.
        post = answer(activity, Activity.RESULT_OK, new Intent().putExtra("audio_path", recorder.getStringExtra("audio_path")));
        assertTrue(post.getBooleanExtra("post_audio", false) && post.getStringExtra("audio_path").endsWith(".m4a"));
        assertEquals(NewPostActivity.class.getName(), post.getComponent().getClassName());

        tap(activity, R.id.camera_btn);
        tapSheetItem(activity, 0);
        // A cancelled image pick starts no composer and shows a toast instead.
        assertNull(answer(activity, Activity.RESULT_CANCELED, null));
        assertEquals("Unable to use the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsFollowTheConfigAndTheUser() throws Exception {
        FragmentActivity activity = open("news", null);
        tap(activity, R.id.post_btn);
        // On the news feature the post button starts nothing before the menu's last item is
        // chosen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ViewGroup menu = activity.findViewById(R.id.timeline_posts);
        // The last child of the timeline_posts menu switches the screen to posting; for a user who
        // is not an admin it shows only the post button.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_btn).getVisibility());
        for (int id : new int[]{R.id.camera_btn, R.id.video_btn, R.id.audio_btn, R.id.admin_btn}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        // An admin sees post, camera, video and the admin button after the same menu choice; the
        // audio button is not checked here.
        signIn("{\"id\":\"u9\",\"first_name\":\"Root\",\"admin\":true}");
        FragmentActivity admin = open("news", null);
        menu = admin.findViewById(R.id.timeline_posts);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        for (int id : new int[]{R.id.post_btn, R.id.camera_btn, R.id.video_btn, R.id.admin_btn}) {
            assertEquals(View.VISIBLE, admin.findViewById(id).getVisibility());
        }
        tap(admin, R.id.admin_btn);
        Intent started = shadowOf(admin).getNextStartedActivity();
        assertEquals(AdminModalActivity.class.getName(), started.getComponent().getClassName());
        // The admin button opens the admin modal, which is titled "Admin".
        assertEquals("Admin", Robolectric.buildActivity(AdminModalActivity.class, started).setup().get().getTitle().toString());
    }

    @Test
    public void liveEntriesAreAddedAndRemovedPostsTakenAway() throws Exception {
        FragmentActivity activity = open("timeline", "#expo");
        int count = list(activity).getAdapter().getItemCount();
        // The entries carry created_at values above every stored post, so they go to the top of
        // the list.
        EventBus.getDefault().post(new ContactEvent("post", "{\"id\":\"live1\",\"type\":\"post\",\"text\":\"Live!\",\"created_at\":9999999999999,"
                + "\"author\":{\"first_name\":\"Grace\"}}"));
        EventBus.getDefault().post(new ContactEvent("feed", "{\"id\":\"live2\",\"type\":\"feed\",\"title\":\"News\",\"text\":\"Hall C opens\",\"created_at\":9999999999998}"));
        // Four events add three rows: the post, the feed entry, and a "Latest posts" row with
        // empty text, which ends up first.
        EventBus.getDefault().post(new ContactEvent("filter", null));
        EventBus.getDefault().post(new ContactEvent("other", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count + 3, list(activity).getAdapter().getItemCount());
        assertEquals("Latest posts: ", row(activity, 0));
        assertEquals("Grace: Live!", row(activity, 1));
        assertEquals("News: Hall C opens", row(activity, 2));

        // Removal matches the entry by its id. The feed entry moves up to row 1, and no row after
        // it still shows the removed text.
        EventBus.getDefault().post(new PostRemovedEvent("post", "{\"id\":\"live1\",\"created_at\":9999999999999}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count + 2, list(activity).getAdapter().getItemCount());
        assertEquals("News: Hall C opens", row(activity, 1));
        assertFalse(row(activity, 2).contains("Live!"));
    }
}
