/*
 * Tests the add-contact modal screen under Robolectric by opening it with a JSON contact record
 * for the "contacts" feature, then reading its views, clicking them and checking what the screen
 * shows, saves or starts. Every test goes through open, which returns only once the feature's five
 * tags are cached on the device, so tag lists are filled before any assertion runs. The helpers
 * read text, visibility and solid background colours, and tap hands back the next started intent.
 * Saved records are read back through ContactRepository, and live updates arrive as events on the
 * default EventBus.
 */
package io.aida.plato.activities.my_contacts;

import static io.aida.plato.Waiting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.activities.posts.ContactEvent;
import io.aida.plato.components.base.AppComponent;
import io.aida.plato.data.ContactRepository;
import io.aida.plato.data.Session;
import io.aida.plato.data.TagRepository;
import io.aida.plato.models.Contact;
import io.aida.plato.models.ContactRecord;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** Runs against the stand-in server (stubs/serve), whose db.json offers five tags for "contacts". */
@RunWith(RobolectricTestRunner.class)
public class AddContactTest {
    /**
     * User JSON for contact u7, with every sharing flag true. Its two sessions start 93,600,000 ms
     * (26 hours) apart, so they fall on different calendar days in any time zone, and the
     * second-listed Keynote starts first.
     */
    private static final String USER = "{\"id\":\"u7\",\"first_name\":\"Katherine\",\"last_name\":\"Johnson\",\"status\":\"Hiring\","
            + "\"designation\":\"Engineer\",\"company\":\"Orbit\",\"phone\":\"555\",\"email\":\"kj@orbit.example\",\"assistant_phone\":\"556\","
            + "\"about\":\"Trajectories\",\"image_url\":\"file:///android_asset/logo.png\","
            + "\"sharing_settings\":{\"phone\":true,\"email\":true,\"assistant_phone\":true,\"meetings\":true},"
            + "\"sessions\":[{\"title\":\"Workshop\",\"start_time\":1765274400000,\"end_time\":1765281600000,\"room\":\"Room 2\"},"
            + "{\"title\":\"Keynote\",\"start_time\":1765180800000,\"end_time\":1765184400000,\"room\":\"Main stage\"}]}";
    /**
     * Record wrapping USER with category 2, which the screen shows by filling the warm container,
     * one note and one tag. Tests build variants of it with String.replace.
     */
    private static final String RECORD = "{\"user\":" + USER + ",\"category\":2,\"notes\":\"Met at the keynote\",\"tags\":[{\"id\":\"tag1\",\"name\":\"Lead\"}]}";

    @Before
    public void setUp() throws Exception {
        // Sets up Picasso's content provider, from which Picasso takes its context, before any
        // screen loads the profile image.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Stores user u1 as signed in, so the opened contact u7 is someone else's profile. Only
     * screens opened after this call see the signed-in state, which is what the badge test
     * compares.
     */
    private static void signIn() throws Exception {
        new Session(RuntimeEnvironment.getApplication(), new AppComponent(RuntimeEnvironment.getApplication().getPackageName()))
                .signIn(new Contact(new JSONObject("{\"id\":\"u1\",\"first_name\":\"Ada\"}")));
    }

    /**
     * The record goes in as the "contact" string extra, and feature_id picks both the tag set
     * waited for here and the repository that a save writes to.
     */
    private static Activity open(String record) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactModalActivity.class)
                .putExtra("contact", record).putExtra("feature_id", "contacts");
        // setup() runs create, start and resume before the tags have arrived, so the wait below is
        // needed before any tag list is checked.
        Activity activity = Robolectric.buildActivity(AddContactModalActivity.class, intent).setup().get();
        // the tags come from the server, off the main thread, and are kept on the device
        waitUntil(() -> new TagRepository(activity, "contacts", new AppComponent(activity.getPackageName())).cached().getSize() == 5);
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int fill(Activity activity, int id) {
        // Works only for a GradientDrawable background with a single solid colour; any other
        // drawable type fails the cast.
        return ((GradientDrawable) activity.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Clicks, then pops the next intent the activity started from Robolectric's queue. Null means
     * the click started nothing, and because the intent is popped, a later tap sees only its own
     * start.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void contactShowsItsProfileCardsSessionsByDayNotesAndCategory() throws Exception {
        Activity activity = open(RECORD);
        assertEquals("Katherine Johnson", text(activity, R.id.profile_name));
        assertEquals("Hiring", text(activity, R.id.profile_status));
        assertEquals("Engineer", text(activity, R.id.profile_designation));
        assertEquals("Orbit", text(activity, R.id.profile_company));
        assertEquals("555", text(activity, R.id.phone));
        assertEquals("kj@orbit.example", text(activity, R.id.email));
        assertEquals("556", text(activity, R.id.assistant_phone));
        assertEquals("Trajectories", text(activity, R.id.about));
        assertEquals("Met at the keynote", text(activity, R.id.notes));
        // The badge list's first child is the text view bound to the record's one tag.
        assertEquals("Lead", ((TextView) ((RecyclerView) activity.findViewById(R.id.badge_list)).getChildAt(0)).getText().toString());
        RecyclerView sessions = activity.findViewById(R.id.sessions_list);
        assertEquals(2, sessions.getAdapter().getItemCount());
        // Keynote is first although it is listed second, so sessions are ordered by start time.
        assertEquals("Keynote", ((TextView) sessions.getChildAt(0).findViewById(R.id.title)).getText().toString());
        Rect header = new Rect();
        // Decorated bounds include space that item decorations add, so bounds taller than the row
        // mean a day header is drawn above the second session, which starts 26 hours after the
        // first.
        sessions.getDecoratedBoundsWithMargins(sessions.getChildAt(1), header);
        assertTrue(header.height() > sessions.getChildAt(1).getHeight());
        // Category 2 from RECORD is shown by filling the warm container.
        assertEquals(0xFFF1C40F, fill(activity, R.id.warm_container));

        // Picking hot fills it and puts warm back to the neutral 0xFFECEFF1, so only one category
        // container is filled at a time; the cold click then does the same to hot.
        activity.findViewById(R.id.hot_container).performClick();
        assertEquals(0xFFE74C3C, fill(activity, R.id.hot_container));
        assertEquals(0xFFECEFF1, fill(activity, R.id.warm_container));
        activity.findViewById(R.id.cold_container).performClick();
        assertEquals(0xFF2980B9, fill(activity, R.id.cold_container));
        assertEquals(0xFFECEFF1, fill(activity, R.id.hot_container));

        // The replace hits only the sharing flags. The phone value "555" is a string, and in
        // "assistant_phone":true an underscore, not a quote, comes before phone, so the assistant
        // phone stays shared. Email stays shared too, so its card stays visible.
        Activity privateContact = open(RECORD.replace("\"phone\":true", "\"phone\":false").replace("\"meetings\":true", "\"meetings\":false"));
        assertTrue(!shown(privateContact, R.id.phone_card) && !shown(privateContact, R.id.request_meeting_card) && shown(privateContact, R.id.email_card));
    }

    @Test
    public void newContactSavesWithThePickedTagsAndASavedOneAtOnce() throws Exception {
        Activity activity = open(RECORD);
        // For a contact not yet saved, add_btn opens the tag picker over a mask instead of saving.
        activity.findViewById(R.id.add_btn).performClick();
        assertTrue(shown(activity, R.id.select_tag_container) && shown(activity, R.id.mask));
        RecyclerView tags = activity.findViewById(R.id.tags_list);
        // Lets the main looper run queued work so the tag rows are laid out before they are
        // counted and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, tags.getAdapter().getItemCount());
        // Each tap toggles one row. Rows 0 and 2 leave exactly one tag picked, as the checks below
        // show.
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        ((EditText) activity.findViewById(R.id.notes)).setText("Call back");
        activity.findViewById(R.id.cold_container).performClick();
        activity.findViewById(R.id.save_with_tags).performClick();
        assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Reads the stored record back by the user's id, u7.
        ContactRecord saved = new ContactRepository(activity, "contacts", new AppComponent(activity.getPackageName())).findById("u7");
        assertEquals("Call back", saved.notes());
        // Picking cold before saving stores category 3, where RECORD had 2.
        assertEquals(3, saved.category());
        // Lead was the contact's tag and is taken off; Press is added
        assertEquals(1, saved.tags().getSize());
        assertEquals("Press", saved.tags().get(0).getName());

        // u7 is stored now, so add_btn saves straight away and closes the screen without showing
        // the picker.
        Activity again = open(RECORD);
        again.findViewById(R.id.add_btn).performClick();
        assertTrue(!shown(again, R.id.select_tag_container) && again.isFinishing());
    }

    @Test
    public void cardsDialMailRequestMeetingsShowThePhotoAndOfferBadges() throws Exception {
        Activity signedOut = open(RECORD);
        // While signed out, the meeting card starts no activity and the badge card is hidden.
        assertNull(tap(signedOut, R.id.request_meeting_card));
        assertTrue(!shown(signedOut, R.id.assign_badge_card));

        signIn();
        Activity activity = open(RECORD);
        // The phone cards dial through tel: URIs built from the phone and assistant_phone fields.
        assertEquals("tel:555", tap(activity, R.id.phone_card).getDataString());
        assertEquals("tel:556", tap(activity, R.id.assistant_phone_card).getDataString());
        // The address goes in EXTRA_EMAIL as a one-element array.
        assertArrayEquals(new String[]{"kj@orbit.example"}, tap(activity, R.id.email_card).getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent meeting = tap(activity, R.id.request_meeting_card);
        assertEquals(SelectSlotModalActivity.class.getName(), meeting.getComponent().getClassName());
        // The slot picker takes the contact's full name, first and last, as its title.
        assertEquals("Katherine Johnson", Robolectric.buildActivity(SelectSlotModalActivity.class, meeting).setup().get().getTitle().toString());
        Intent photo = tap(activity, R.id.profile_image);
        assertEquals(ShowImageModalActivity.class.getName(), photo.getComponent().getClassName());
        Activity big = Robolectric.buildActivity(ShowImageModalActivity.class, photo).setup().get();
        // The image is loaded from the record's asset URL off the main thread, so the test waits
        // for a drawable instead of asserting at once.
        waitUntil(() -> ((ImageView) big.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(shown(activity, R.id.assign_badge_card));
    }

    @Test
    public void anUpdateOfThisContactRebindsIt() throws Exception {
        Activity activity = open(RECORD);
        // An update for another id (u8) must leave the shown name alone. The assertions right
        // after each post rely on the update being applied before post returns.
        EventBus.getDefault().post(new ContactEvent(Contact.Companion.updateEventType(), "{\"id\":\"u8\",\"first_name\":\"Other\"}"));
        assertEquals("Katherine Johnson", text(activity, R.id.profile_name));
        // The same user JSON with a changed first name is rebound into the profile card.
        EventBus.getDefault().post(new ContactEvent(Contact.Companion.updateEventType(), USER.replace("Katherine", "Kate")));
        assertEquals("Kate Johnson", text(activity, R.id.profile_name));
    }
}
