/*
 * Robolectric tests for the exhibitor and sponsor detail screens, each opened from a JSON string
 * extra plus feature f1. open() blocks until the logo has loaded off the main thread. The tests
 * then read texts and card visibility and tap cards, checking the intents they start. Blank or
 * missing fields are expected to hide their cards, while a blank logo falls back to a placeholder
 * image.
 */
package io.aida.plato.activities.exhibitors;

import static io.aida.plato.Waiting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import io.aida.plato.activities.sponsors.SponsorModalActivity;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorAndSponsorTest {
    /**
     * Fills every exhibitor field. The second product has no image and the single document links
     * to a PDF.
     */
    private static final String EXHIBITOR = "{\"title\":\"Acme\",\"logo_url\":\"file:///android_asset/logo.png\",\"hall\":\"Hall B\",\"stall\":\"S12\","
            + "\"categories\":[\"Robots\",\"Tools\"],\"contact_person\":\"Ada\",\"phone\":\"555\",\"email\":\"a@acme.example\","
            + "\"address\":\"1 Road\",\"website\":\"acme.example\",\"about\":\"Robots\","
            + "\"products\":[{\"name\":\"Arm\",\"image_url\":\"file:///android_asset/placeholder.png\"},{\"name\":\"Rover\"}],"
            + "\"documents\":[{\"name\":\"Catalogue\",\"url\":\"https://acme.example/c.pdf\"}]}";

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * waitUntil asserts, so open() fails a test whose screen never shows a logo.
     */
    private static Activity open(Class<? extends Activity> screen, String key, String json) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, json).putExtra("feature_id", "f1");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // the logo loads off the main thread
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.logo_image)).getDrawable() != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the next activity the tap started, or null when it started none.
     */
    private static Intent tap(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void exhibitorShowsEveryFieldAndBothRows() throws Exception {
        Activity activity = open(ExhibitorModalActivity.class, "exhibitor", EXHIBITOR);
        assertEquals("Acme", text(activity, R.id.title));
        assertEquals("Hall B", text(activity, R.id.hall));
        assertEquals("S12", text(activity, R.id.stall));
        // Categories are joined with a comma and a space.
        assertEquals("Robots, Tools", text(activity, R.id.categories));
        assertEquals("Phone", text(activity, R.id.phone_label));
        assertEquals("Contact person", text(activity, R.id.contact_person_label));
        assertEquals("Brochures", text(activity, R.id.documents_label));
        // Both products get a row, including the one without an image.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.products_list)).getChildCount());
        assertEquals("Catalogue", ((TextView) ((RecyclerView) activity.findViewById(R.id.documents_list)).getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.logo_image)).getDrawable());
    }

    @Test
    public void emptyExhibitorFieldsHideTheirCardsAndTheLogoFallsBackToThePlaceholder() throws Exception {
        // Blank strings count as empty, like an empty product array.
        String exhibitor = new JSONObject(EXHIBITOR).put("email", "").put("phone", "").put("logo_url", "").put("hall", "")
                .put("products", new org.json.JSONArray()).toString();
        Activity activity = open(ExhibitorModalActivity.class, "exhibitor", exhibitor);
        assertTrue(!shown(activity, R.id.email_card) && !shown(activity, R.id.phone_card) && !shown(activity, R.id.products_card));
        // An empty hall turns INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hall).getVisibility());
        assertTrue(shown(activity, R.id.web_card) && shown(activity, R.id.documents_card));
        // With a blank logo URL, the placeholder is still drawn.
        assertNotNull(((ImageView) activity.findViewById(R.id.logo_image)).getDrawable());
    }

    @Test
    public void exhibitorCardsDialMailAndBrowse() throws Exception {
        Activity activity = open(ExhibitorModalActivity.class, "exhibitor", EXHIBITOR);
        Intent dial = tap(activity, activity.findViewById(R.id.phone_card));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());
        // The email card starts a chooser. The mail intent itself is inside its EXTRA_INTENT,
        // addressed as a one-element array.
        Intent mail = tap(activity, activity.findViewById(R.id.email_card)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"a@acme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("http://acme.example", tap(activity, activity.findViewById(R.id.web_card)).getDataString());
        RecyclerView documents = activity.findViewById(R.id.documents_list);
        // Tapping a document row opens that document's URL.
        assertEquals("https://acme.example/c.pdf", tap(activity, documents.getChildAt(0)).getDataString());
    }

    @Test
    public void sponsorShowsCoverAndAppLogoHidesEmptyCardsAndActs() throws Exception {
        // The sponsor's cover image URL is nested under cover.images[0].urls[0].
        String sponsor = "{\"name\":\"Globex\",\"cover\":{\"images\":[{\"urls\":[\"file:///android_asset/placeholder.png\"]}]},"
                + "\"email\":\"e@globex.example\",\"phone\":\"777\",\"website\":\"https://globex.example\"}";
        Activity activity = open(SponsorModalActivity.class, "sponsor", sponsor);
        assertEquals("Globex", activity.getTitle().toString());
        // Without an about text or a product list, those parts stay hidden.
        assertTrue(shown(activity, R.id.cover_image) && !shown(activity, R.id.about_card) && !shown(activity, R.id.list));
        // The cover loads separately from the logo, so it is awaited on its own.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.cover_image)).getDrawable() != null);
        assertEquals("tel:777", tap(activity, activity.findViewById(R.id.phone_card)).getDataString());
        // Unlike the exhibitor, the sponsor's email card starts the mail intent directly.
        assertArrayEquals(new String[]{"e@globex.example"}, tap(activity, activity.findViewById(R.id.email_card)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A website that already has a scheme is opened unchanged.
        assertEquals("https://globex.example", tap(activity, activity.findViewById(R.id.web_card)).getDataString());

        // A sponsor with only a name and an about text must still show a logo, since open() waits
        // for one.
        Activity bare = open(SponsorModalActivity.class, "sponsor", "{\"name\":\"Initech\",\"about\":\"Hi\"}");
        // No cover, phone, email or website means each of those views is hidden.
        assertTrue(!shown(bare, R.id.cover_image) && !shown(bare, R.id.phone_card) && !shown(bare, R.id.email_card) && !shown(bare, R.id.web_card));
        assertEquals("Hi", text(bare, R.id.about));
    }
}
