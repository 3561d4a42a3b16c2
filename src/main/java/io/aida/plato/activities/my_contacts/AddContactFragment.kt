/*
 * Shows one contact, parsed from JSON in the fragment arguments, as a profile screen, and lets the
 * user store it with notes, a hot/warm/cold category and a set of tags. onCreate builds the
 * record, the contact, the starting category, the selected tags and both repositories. bindViews
 * looks up every view, applyTheme styles and labels them, and setListeners wires the taps. Every
 * other view method dereferences those fields with !!, so bindViews has to run before them.
 * refreshContent fills the screen through bindProfile and loadData. The category and selectedTags
 * fields are shared state: the category circles and the tag picker change them, and saveContact
 * reads them, with the notes text, to build the stored record.
 */
package io.aida.plato.activities.my_contacts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.greenrobot.event.EventBus
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.event_calendars.SessionAdapter
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.base.BaseFragment
import io.aida.plato.core.ui.LocalizedStrings
import io.aida.plato.data.ContactsCache
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.ContactRepository
import io.aida.plato.data.TagRepository
import io.aida.plato.loaders.AppConfigLoader
import io.aida.plato.utils.ActionCallback
import io.aida.plato.utils.AuthGuard
import io.aida.plato.utils.BitmapUtils
import io.aida.plato.utils.IntentBuilder
import io.aida.plato.utils.StringUtils
import io.aida.plato.utils.ToastUtils
import io.aida.plato.utils.images.AvatarLoader
import io.aida.plato.utils.json.JsonBuilder
import io.aida.plato.utils.json.JsonParser
import io.aida.plato.models.Contact
import io.aida.plato.models.ContactRecord
import io.aida.plato.models.EventCalendarConfig
import io.aida.plato.models.EventFilter
import io.aida.plato.models.SlotRequestList
import io.aida.plato.models.TagList
import io.aida.plato.activities.posts.ContactEvent
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R
import java.util.ArrayList
import java.util.HashMap

class AddContactFragment : BaseFragment() {

    /**
     * Every view field below stays null until bindViews assigns it, so any method that reads one
     * with !! throws if it runs before that.
     */
    private var profileCard: View? = null
    private var profileNameView: TextView? = null
    private var profileStatusView: TextView? = null
    private var profileDesignationView: TextView? = null
    private var profileCompanyView: TextView? = null
    private var profileImage: AvatarView? = null
    private var phoneCard: View? = null
    private var phoneView: TextView? = null
    private var phoneIcon: ImageView? = null
    private var emailCard: View? = null
    private var emailView: TextView? = null
    private var emailIcon: ImageView? = null
    private var assistantPhoneCard: View? = null
    private var assistantPhoneView: TextView? = null
    private var assistantPhoneIcon: ImageView? = null
    private var upcomingMeetingsCard: View? = null
    private var upcomingMeetingsView: TextView? = null
    private var upcomingMeetingsIcon: ImageView? = null
    private var upcomingMeetingFetching: ProgressWheel? = null
    private var requestMeetingCard: View? = null
    private var requestMeetingLabel: TextView? = null
    private var requestMeetingIcon: ImageView? = null
    private var assignBadgeIcon: ImageView? = null
    private var aboutCard: View? = null
    private var badgeCard: View? = null
    private var sessionsCard: View? = null
    private var aboutLabel: TextView? = null
    private var aboutView: TextView? = null
    private var sessionsList: RecyclerView? = null
    private var sessionsLabel: TextView? = null
    private var badgeLabel: TextView? = null
    private var badgeList: RecyclerView? = null
    private var notesLabel: TextView? = null
    /**
     * Created empty and sent only as its string form to the upcoming-meetings modal; nothing in
     * this class adds entries to it.
     */
    private val slotRequests = SlotRequestList()
    private var notesCard: View? = null
    private var notesInput: EditText? = null
    /**
     * Read from the "feature_id" argument in onCreate and passed to both repositories, which
     * onCreate builds with featureId!!, so a missing argument throws there.
     */
    private var featureId: String? = null
    private var addButton: FloatingActionButton? = null
    private var loadingOverlay: View? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null
    private var progressWheel: ProgressWheel? = null
    private var meetingSeparator: View? = null
    private var emailSeparator: View? = null
    private var phoneSeparator: View? = null
    private var badgeSeparator: View? = null
    private var notesSeparator: View? = null
    private var emailLabel: TextView? = null
    /**
     * The record parsed from the "contact" argument. bindProfile reads its tags and notes from it.
     * Neither onEvent nor saveContact replaces it, so it always reflects the arguments.
     */
    private var contactRecord: ContactRecord? = null
    private var assistantPhoneSeparator: View? = null
    private var aboutSeparator: View? = null
    private var upcomingMeetingSeparator: View? = null
    private var assignBadgeCard: View? = null
    private var assignBadgeLabel: TextView? = null
    private var selectTagContainer: View? = null
    private var phoneLabel: TextView? = null
    private var assistantPhoneLabel: TextView? = null
    private var contactRepository: ContactRepository? = null
    private var tagRepository: TagRepository? = null
    /**
     * Set in loadData, first from the repository cache and later from a successful fetch. The add
     * button reads it with !!, so a tap before loadData has run throws.
     */
    private var allTags: TagList? = null
    /**
     * Starts as the record's tags. setSelectedTags replaces it, the badge list and the tag picker
     * are built from it, and saveContact serializes it.
     */
    private var selectedTags: TagList? = null
    private var tagAdapter: ContactTagAdapter? = null
    /**
     * The user inside contactRecord, replaced by onEvent when an update for the same id arrives.
     * Every card, click handler and the save read this field, so they follow the latest update.
     */
    private var contact: Contact? = null
    /**
     * Integer category code, seeded from the record. updateCategoryHighlight sets it only when its
     * argument matches the hot, warm or cold code, and saveContact stores it.
     */
    private var category: Int = 0
    private var hotText: TextView? = null
    private var hotContainer: View? = null
    private var warmText: TextView? = null
    private var warmContainer: View? = null
    private var coldText: TextView? = null
    private var coldContainer: View? = null
    private var selectTagTitle: TextView? = null
    private var tagsList: RecyclerView? = null
    private var saveWithTags: Button? = null
    private var selectTagTitleContainer: View? = null
    private var maskView: View? = null
    private var avatarLoader: AvatarLoader? = null
    /**
     * clearCache calls clear() through ?., so it does nothing while this is null. Nothing in this
     * class assigns it.
     */
    private var viewCache: HashMap<*, *>? = null
    private var tagCard: View? = null;

    /**
     * Binds the profile from the current fields first, then starts the badge-permission check and
     * the tag load. Both steps touch bound views, so this needs bindViews to have run.
     */
    override fun refreshContent() {
        bindProfile()
        loadData()
    }

    /**
     * Does two independent things. It sets the assign-badge card's visibility through the two
     * AuthGuard callbacks, and it fills allTags: first synchronously from the cache, then again
     * when the fetch succeeds. Until the fetch returns, the add button's tag check sees the cached
     * list.
     */
    override fun loadData() {
        AuthGuard.ifLoggedIn(activity, appComponent, object : ActionCallback {
            override fun execute() {
                // Badge settings are loaded fresh through AppConfigLoader on each call. The card
                // is shown only when the current user may assign a badge to this contact under
                // those settings.
                if (session.currentUser!!.canAssignBadge(contact!!, AppConfigLoader(activity!!, appComponent).load().badgeSettings)) {
                    assignBadgeCard!!.visibility = View.VISIBLE
                } else {
                    assignBadgeCard!!.visibility = View.GONE
                }
            }
        }, object : ActionCallback {
            override fun execute() {
                // The second callback hides the card without any permission check.
                assignBadgeCard!!.visibility = View.GONE
            }
        })
        // The cast is non-null, so a null result from cached() throws here before the fetch
        // starts.
        allTags = tagRepository!!.cached() as TagList;
        tagRepository!!.fetch(object : ResultCallback<TagList> {
            // A failed fetch leaves allTags at the cached list.
            override fun onLoadFailed(list: MutableList<String>?) {
            }

            // Replaces the whole list rather than merging. An already-open tag picker keeps the
            // adapter it was built with until it is opened again.
            override fun onLoadSuccess(result: TagList) {
                allTags = result;
            }
        })
    }

    /**
     * Pushes contact and record data into the views. Each optional field is shown only when it has
     * text and is set to GONE otherwise, so a rebind never leaves a stale value visible. Contact
     * details are also gated by the contact's sharing settings. The method ends by restoring the
     * record's notes and repainting the category circles.
     */
    private fun bindProfile() {
        profileNameView!!.text = contact!!.fullName()
        if (StringUtils.hasText(contact!!.status())) {
            profileStatusView!!.visibility = View.VISIBLE
            profileStatusView!!.text = contact!!.status()
        } else {
            profileStatusView!!.visibility = View.GONE
        }
        if (StringUtils.hasText(contact!!.designation())) {
            profileDesignationView!!.visibility = View.VISIBLE
            profileDesignationView!!.text = contact!!.designation()
        } else {
            profileDesignationView!!.visibility = View.GONE
        }

        if (StringUtils.hasText(contact!!.company())) {
            profileCompanyView!!.visibility = View.VISIBLE
            profileCompanyView!!.text = contact!!.company()
        } else {
            profileCompanyView!!.visibility = View.GONE
        }

        // Both conditions must hold: a phone number with showsPhone() false stays hidden, and so
        // does an empty number with showsPhone() true. The click handlers rely on this, because a
        // hidden card cannot be tapped.
        if (contact!!.sharingSettings().showsPhone() && StringUtils.hasText(contact!!.phone())) {
            phoneCard!!.visibility = View.VISIBLE
            phoneView!!.text = contact!!.phone()
        } else {
            phoneCard!!.visibility = View.GONE
        }

        if (contact!!.sharingSettings().showsEmail() && StringUtils.hasText(contact!!.email())) {
            emailCard!!.visibility = View.VISIBLE
            emailView!!.text = contact!!.email()
        } else {
            emailCard!!.visibility = View.GONE
        }

        if (contact!!.sharingSettings().showsAssistantPhone() && StringUtils.hasText(contact!!.assistantPhone())) {
            assistantPhoneCard!!.visibility = View.VISIBLE
            assistantPhoneView!!.text = contact!!.assistantPhone()
        } else {
            assistantPhoneCard!!.visibility = View.GONE
        }

        if (StringUtils.hasText(contact!!.about())) {
            aboutCard!!.visibility = View.VISIBLE
            aboutView!!.text = contact!!.about()
        } else {
            aboutCard!!.visibility = View.GONE
        }
        // Visibility follows the tag count of the record from the arguments, while the list is
        // built from selectedTags. After setSelectedTags, a rebind lists the new selection
        // whenever the original record had tags.
        if (contactRecord!!.tags().size != 0) {
            badgeCard!!.visibility = View.VISIBLE
            // A horizontal single row of tag chips, with no reverse layout.
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            val adapter = ContactTagAdapter(activity!!, selectedTags!!, selectedTags!!, appComponent, this, true);
            badgeList!!.layoutManager = layoutManager
            badgeList!!.adapter = wrapAdapter(adapter)
        } else {
            badgeCard!!.visibility = View.GONE
        }
        // A new loader is created on every bind, and the contact's avatar text is passed alongside
        // the image URL.
        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(profileImage!!, contact!!.imageUrl(), contact!!.avatarText())
        // The request-meeting card depends only on the contact's allowsMeetings() setting, not on
        // the signed-in user.
        if (contact!!.sharingSettings().allowsMeetings()) {
            requestMeetingCard!!.visibility = View.VISIBLE;
            upcomingMeetingsCard!!.visibility = View.GONE
        } else {
            requestMeetingCard!!.visibility = View.GONE;
            upcomingMeetingsCard!!.visibility = View.GONE
        }
        // A new SessionAdapter is built on every bind, with a fresh EventFilter and
        // EventCalendarConfig and a null fourth argument.
        if (!contact!!.sessions().isEmpty()) {
            sessionsCard!!.visibility = View.VISIBLE
            val adapter = SessionAdapter(activity!!, contact!!.sessions(), appComponent, null, EventFilter(), EventCalendarConfig(), true)
            val layoutManager = LinearLayoutManager(activity)
            sessionsList!!.layoutManager = layoutManager
            // Tells RecyclerView that adapter changes do not alter the list's own size, so it can
            // skip a full relayout when items change.
            sessionsList!!.setHasFixedSize(true)
            sessionsList!!.adapter = adapter

            // library decoration built from the session adapter, attached to the list
            val decoration = StickyRecyclerHeadersDecoration(adapter)
            sessionsList!!.addItemDecoration(decoration)

        } else {
            sessionsCard!!.visibility = View.GONE
        }

        // Every bind resets the notes field to the record's stored notes; onEvent puts the typed
        // text back after its rebind.
        notesInput!!.setText(contactRecord!!.notes())
        // Runs after the notes reset so the highlight shows the current category field. After a
        // user tap followed by an update event, the tapped category stays selected instead of
        // reverting to the record's.
        updateCategoryHighlight(category)
    }

    /**
     * Clears the view cache when it exists. onDestroyView calls this after super.
     */
    override fun clearCache() {
        this.viewCache?.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.add_contact
    }


    /**
     * Requires an arguments bundle holding a "contact" JSON string and a "feature_id". The !! on
     * each makes a missing value throw at creation. The record is parsed first because contact,
     * category and selectedTags all come from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        featureId = args.getString("feature_id")
        val jsonStr = args.getString("contact")!!
        this.contactRecord = ContactRecord(JsonParser.parseObject(jsonStr))
        this.contact = contactRecord!!.getUser()
        this.category = contactRecord!!.category()
        selectedTags = contactRecord!!.tags()
        // Must happen here, because applyTheme and saveContact read localizedStrings for labels
        // and the success toast.
        setLocalizedStrings(LocalizedStrings(activity!!, appComponent))
        ContactsCache(this.activity!!, appComponent)
        contactRepository = ContactRepository(activity!!, featureId!!, appComponent)
        tagRepository = TagRepository(activity!!, featureId!!, appComponent)
    }


    override fun clearState() {
    }

    /**
     * Event-bus registration is tied to the view's lifetime, pairing with onViewCreated, because
     * onEvent writes straight into view fields. Unregistering before super means no event is
     * delivered into a view that is being torn down.
     */
    override fun onDestroyView() {

        // leave the event bus
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        clearCache()

    }

    /**
     * Wires every tap on the screen. All handlers read the contact field when they fire, not when
     * they are set, so they pick up updates delivered by onEvent.
     */
    override fun setListeners() {
        addButton!!.setOnClickListener {
            // The tag picker opens only when this contact is not yet in the repository and there
            // are tags to offer. Otherwise the button saves at once. allTags must already be set
            // by loadData, or this check fails.
            if (contactRepository!!.findById(contact!!.getId()) == null && !allTags!!.isEmpty()) {
                // The add button toggles the picker. A second tap while it is open hides both the
                // picker and the mask without saving.
                if (selectTagContainer!!.visibility == View.VISIBLE) {
                    selectTagContainer!!.visibility = View.GONE;
                    maskView!!.visibility = View.GONE
                } else {
                    maskView!!.visibility = View.VISIBLE
                    selectTagContainer!!.visibility = View.VISIBLE;
                    // A three-column grid. Each opening builds a new ContactTagAdapter over
                    // allTags with selectedTags as the current selection, and passes in this
                    // fragment; setSelectedTags is the public way to replace that selection.
                    val layoutManager = GridLayoutManager(activity, 3);
                    tagAdapter = ContactTagAdapter(activity!!, allTags!!, selectedTags!!, appComponent, this, false);
                    tagsList!!.layoutManager = layoutManager
                    tagsList!!.adapter = wrapAdapter(tagAdapter!!)

                }
            } else {
                // Contacts that are already saved, or screens with no tags to offer, save straight
                // away with the current notes, category and tags.
                saveContact()
            }
        }
        // Saves with whatever selectedTags holds at that moment. The activity then finishes, so
        // the picker is not closed first.
        saveWithTags!!.setOnClickListener {
            saveContact()
        }

        phoneCard!!.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in and leaves the actual call to
            // the user. The number is whatever phone() returns, prefixed with "tel:".
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact!!.phone()))  // Here no need to add android.permission.CALL_PHONE
            activity!!.startActivity(intent)
        }

        assistantPhoneCard!!.setOnClickListener {
            // Same as the phone card, but using the assistant number, which bindProfile shows only
            // when it is shared and has text.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact!!.assistantPhone()))  // Here no need to add android.permission.CALL_PHONE
            activity!!.startActivity(intent)
        }

        emailCard!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:" + contact!!.email())
            intent.type = "message/rfc822"
            val i = IntentBuilder(intent)
            // The recipient goes into EXTRA_EMAIL as a one-element array, with an empty string
            // when email() is null. Subject and body are set to empty strings.
            i.put(Intent.EXTRA_EMAIL, arrayOf(contact!!.email() ?: ""))
            i.put(Intent.EXTRA_SUBJECT, "")
            i.put(Intent.EXTRA_TEXT, "")
            i.build()
            activity!!.startActivity(intent)
        }

        requestMeetingCard!!.setOnClickListener {
            // The slot-selection modal receives the contact's JSON string under "user". It is
            // launched only through the AuthGuard.guard callback.
            AuthGuard.guard(activity, appComponent, object : ActionCallback {
                override fun execute() {
                    val intent = Intent(this@AddContactFragment.activity, SelectSlotModalActivity::class.java)
                    val i = IntentBuilder(intent)
                    i.setComponent(appComponent)
                    i.put("user", contact!!.toString())
                    i.build()
                    startActivity(intent)
                }
            })

        }

        upcomingMeetingsCard!!.setOnClickListener {
            AuthGuard.guard(activity, appComponent, object : ActionCallback {
                override fun execute() {
                    // Alongside the contact under "user", this modal gets slotRequests as a string
                    // under "slot_requests".
                    val intent = Intent(this@AddContactFragment.activity, MeetingsWithUserModalActivity::class.java)
                    val i = IntentBuilder(intent)
                    i.setComponent(appComponent)
                    i.put("user", contact!!.toString())
                    i.put("slot_requests", slotRequests.toString())
                    i.build()
                    startActivity(intent)
                }
            })
        }

        profileImage!!.setOnClickListener {
            // Taps on the avatar do nothing when the contact has no image URL. Otherwise the URL
            // goes to the full-image modal under "url".
            if (StringUtils.hasText(contact!!.imageUrl())) {
                val intent = Intent(this@AddContactFragment.activity, ShowImageModalActivity::class.java)
                val i = IntentBuilder(intent)
                i.setComponent(appComponent)
                i.put("url", contact!!.imageUrl())
                i.build()
                startActivity(intent)
            }
        }

        // Each circle passes its own category code, which both repaints the circles and sets the
        // category field that saveContact stores.
        hotContainer!!.setOnClickListener {
            updateCategoryHighlight(ContactRecord.hotCategory())
        }

        warmContainer!!.setOnClickListener {
            //Warm
            updateCategoryHighlight(ContactRecord.warmCategory())
        }

        coldContainer!!.setOnClickListener {
            //Cold
            updateCategoryHighlight(ContactRecord.coldCategory())
        }
    }

    /**
     * Registering here, after super, means events are only delivered once the view exists, which
     * onEvent needs because it writes into view fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // join the event bus
        EventBus.getDefault().register(this)
    }

    /**
     * Reacts only to update events for the contact shown here, and rebinds the profile from the
     * new payload. contactRecord is not replaced, so the badge-card check still comes from the
     * record passed in the arguments, and the notes keep what the user has typed.
     */
    fun onEvent(event: ContactEvent) {
        // Ignores event types other than the contact-update type, and updates for other contacts.
        // The payload is parsed into a new Contact before the id comparison.
        if (event.type == Contact.updateEventType()) {
            val updatedContact = Contact(JsonParser.parseObject(event.data))
            if (this.contact!!.getId() == updatedContact.getId()) {
                this.contact = updatedContact
                val typedNotes = notesInput!!.text.toString()
                this.bindProfile()
                notesInput!!.setText(typedNotes)
            }
        }
    }

    /**
     * Looks up every view from the root through requireView(), which throws if the fragment has no
     * view. The mask and the loading overlay start hidden, so the first frame shows only the
     * profile.
     */
    override fun bindViews() {
        profileCard = requireView().findViewById(R.id.profile_card)
        tagCard = requireView().findViewById(R.id.tag_card)
        hotContainer = requireView().findViewById(R.id.hot_container)
        hotText = requireView().findViewById(R.id.hot_text)
        warmContainer = requireView().findViewById(R.id.warm_container)
        warmText = requireView().findViewById(R.id.warm_text)
        coldContainer = requireView().findViewById(R.id.cold_container)
        coldText = requireView().findViewById(R.id.cold_text)
        notesCard = requireView().findViewById(R.id.notes_card)
        notesInput = requireView().findViewById(R.id.notes)
        emailCard = requireView().findViewById(R.id.email_card)
        emailView = requireView().findViewById(R.id.email)
        sessionsCard = requireView().findViewById(R.id.sessions_card)
        sessionsLabel = requireView().findViewById(R.id.sessions)
        sessionsList = requireView().findViewById(R.id.sessions_list)
        phoneCard = requireView().findViewById(R.id.phone_card)
        phoneView = requireView().findViewById(R.id.phone)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        assistantPhoneCard = requireView().findViewById(R.id.assistant_phone_card)
        assistantPhoneView = requireView().findViewById(R.id.assistant_phone)
        assistantPhoneIcon = requireView().findViewById(R.id.assistant_phone_icon)
        upcomingMeetingsCard = requireView().findViewById(R.id.upcoming_meetings_card)
        upcomingMeetingsView = requireView().findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = requireView().findViewById(R.id.upcoming_meetings_icon)
        requestMeetingCard = requireView().findViewById(R.id.request_meeting_card)
        requestMeetingLabel = requireView().findViewById(R.id.request_meeting)
        assignBadgeCard = requireView().findViewById(R.id.assign_badge_card)
        assignBadgeLabel = requireView().findViewById(R.id.assign_badge)
        aboutCard = requireView().findViewById(R.id.about_card)
        aboutLabel = requireView().findViewById(R.id.about_label)
        aboutView = requireView().findViewById(R.id.about)
        badgeCard = requireView().findViewById(R.id.badge_card)
        badgeLabel = requireView().findViewById(R.id.badge)
        badgeList = requireView().findViewById(R.id.badge_list)
        val badgeClickView = requireView().findViewById<View>(R.id.badge_click_view)
        profileNameView = requireView().findViewById(R.id.profile_name)
        profileStatusView = requireView().findViewById(R.id.profile_status)
        profileDesignationView = requireView().findViewById(R.id.profile_designation)
        profileCompanyView = requireView().findViewById(R.id.profile_company)
        profileImage = requireView().findViewById(R.id.profile_image)
        emailIcon = requireView().findViewById(R.id.email_icon)
        assignBadgeIcon = requireView().findViewById(R.id.assign_badge_icon)
        requestMeetingIcon = requireView().findViewById(R.id.request_meeting_icon)
        addButton = requireView().findViewById(R.id.add_btn)
        selectTagContainer = requireView().findViewById(R.id.select_tag_container)
        selectTagTitleContainer = requireView().findViewById(R.id.select_tag_title_container)
        selectTagTitle = requireView().findViewById(R.id.select_tag_title)
        tagsList = requireView().findViewById(R.id.tags_list)
        saveWithTags = requireView().findViewById(R.id.save_with_tags)
        meetingSeparator = requireView().findViewById(R.id.card_separator_meeting)
        upcomingMeetingSeparator = requireView().findViewById(R.id.card_separator_upcoming_meeting)
        emailSeparator = requireView().findViewById(R.id.card_separator_email)
        phoneSeparator = requireView().findViewById(R.id.card_separator_phone)
        assistantPhoneSeparator = requireView().findViewById(R.id.card_separator_assistant_phone)
        aboutSeparator = requireView().findViewById(R.id.card_separator_about)
        badgeSeparator = requireView().findViewById(R.id.card_separator_badge)
        notesSeparator = requireView().findViewById(R.id.card_separator_notes)
        val tagSeparator = requireView().findViewById<View>(R.id.card_separator_tag)
        emailLabel = requireView().findViewById(R.id.email_label)

        notesLabel = requireView().findViewById(R.id.notes_label)

        phoneLabel = requireView().findViewById(R.id.phone_label)
        assistantPhoneLabel = requireView().findViewById(R.id.assistant_phone_label)
        maskView = requireView().findViewById(R.id.mask)

        val badgesView = requireView().findViewById<RelativeLayout>(R.id.badges_view)
        val badgesContainer = requireView().findViewById<View>(R.id.badges_container)
        val badgeRecycler = requireView().findViewById<RecyclerView>(R.id.list)
        val badgesLabel = requireView().findViewById<TextView>(R.id.badges_label)
        upcomingMeetingFetching = requireView().findViewById(R.id.upcoming_meeting_fetching)
        // The mask is shown only while the tag picker is open; the add button toggles the two
        // together.
        maskView!!.visibility = View.GONE
        loadingOverlay = requireView().findViewById(R.id.loading_overlay)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingText = requireView().findViewById(R.id.loading_text)
        loadingOverlay!!.visibility = View.GONE
        progressWheel = requireView().findViewById(R.id.progress_wheel)
    }

    /**
     * Styles cards, bars, inputs, icons and separators from themeHelper, tints icons with the
     * accent color, and sets the label texts. It needs bindViews to have run and localizedStrings
     * to have been set in onCreate.
     */
    override fun applyTheme() {
        themeHelper.applyBackground(requireView())
        themeHelper.styleCard(selectTagContainer!!, ArrayList(), ArrayList())
        themeHelper.styleBar(selectTagTitleContainer!!, listOf(selectTagTitle!!), ArrayList())
        themeHelper.styleButtons(listOf(saveWithTags!!))
        themeHelper.styleCard(notesCard!!, listOf(notesLabel!!), ArrayList())
        themeHelper.styleCard(tagCard!!, ArrayList(), listOf(hotText, warmText, coldText))
        themeHelper.styleInputs(listOf<TextView>(notesInput!!))

        themeHelper.styleCard(emailCard!!, listOf(emailView, emailLabel), ArrayList())
        themeHelper.styleCard(phoneCard!!, listOf(phoneView, phoneLabel), ArrayList())
        themeHelper.styleCard(assistantPhoneCard!!, listOf(assistantPhoneView, assistantPhoneLabel), ArrayList())
        themeHelper.styleCard(upcomingMeetingsCard!!, listOf(upcomingMeetingsView!!), ArrayList())
        themeHelper.styleCard(assignBadgeCard!!, listOf(assignBadgeLabel!!), ArrayList())
        themeHelper.styleCard(aboutCard!!, listOf(aboutLabel, aboutView), ArrayList())
        themeHelper.styleCard(badgeCard!!, listOf(badgeLabel!!), ArrayList())
        themeHelper.styleCard(requestMeetingCard!!, listOf(requestMeetingLabel!!), ArrayList())
        themeHelper.styleCard(sessionsCard!!, listOf(sessionsLabel!!), ArrayList())
        themeHelper.styleCard(profileCard!!, listOf(profileStatusView, profileNameView, profileDesignationView, profileCompanyView), ArrayList())

        upcomingMeetingFetching!!.setBarColor(themeHelper.accentColor())

        // Each icon is a tinted copy of a drawable in the accent color. The same phone drawable
        // serves both the phone and the assistant-phone cards.
        assistantPhoneIcon!!.setImageBitmap(BitmapUtils.tintedBitmap(activity!!, R.drawable.phone_black_filled, themeHelper.accentColor()))
        phoneIcon!!.setImageBitmap(BitmapUtils.tintedBitmap(activity!!, R.drawable.phone_black_filled, themeHelper.accentColor()))
        upcomingMeetingsIcon!!.setImageBitmap(BitmapUtils.tintedBitmap(activity!!, R.drawable.today, themeHelper.accentColor()))
        emailIcon!!.setImageBitmap(BitmapUtils.tintedBitmap(activity!!, R.drawable.email_black_filled, themeHelper.accentColor()))
        requestMeetingIcon!!.setImageBitmap(BitmapUtils.tintedBitmap(activity!!, R.drawable.agenda_selected, themeHelper.accentColor()))
        assignBadgeIcon!!.setImageBitmap(BitmapUtils.tintedBitmap(activity!!, R.drawable.sponsors_selected, themeHelper.accentColor()))
        meetingSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        upcomingMeetingSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        phoneSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        assistantPhoneSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        aboutSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        badgeSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        emailSeparator!!.setBackgroundColor(themeHelper.dividerColor())
        notesSeparator!!.setBackgroundColor(themeHelper.dividerColor())

        emailLabel!!.setTextColor(themeHelper.accentColor())
        badgeLabel!!.setTextColor(themeHelper.accentColor())
        phoneLabel!!.setTextColor(themeHelper.accentColor())
        notesLabel!!.setTextColor(themeHelper.accentColor())
        assistantPhoneLabel!!.setTextColor(themeHelper.accentColor())
        themeHelper.styleCard(loadingContainer!!, listOf(loadingText!!), ArrayList())
        progressWheel!!.setBarColor(themeHelper.dividerColor())
        addButton!!.setColorNormal(themeHelper.accentColor())
        addButton!!.setColorPressed(themeHelper.accentColor())
        // The floating button's icon is built from a tinted bitmap, using the theme's icon color
        // rather than the accent color.
        addButton!!.setIconDrawable(BitmapDrawable(this.activity!!.getResources(), BitmapUtils.tintedBitmap(activity!!, R.drawable.modal_ok, themeHelper.iconColor())))
        // Paints the three category circles for the category taken from the record, so the saved
        // choice shows on first display.
        updateCategoryHighlight(category)
        assignBadgeLabel!!.text = localizedStrings.translate("profile.labels.assign_badge")
        sessionsLabel!!.text = localizedStrings.translate("profile.labels.sessions")
        emailLabel!!.text = localizedStrings.translate("global.labels.email")
        phoneLabel!!.text = localizedStrings.translate("global.labels.phone")
        assistantPhoneLabel!!.text = localizedStrings.translate("global.labels.assistant_phone")
        aboutLabel!!.text = localizedStrings.translate("about.action")
        badgeLabel!!.text = localizedStrings.translate("user_badges.action")
        requestMeetingLabel!!.text = localizedStrings.translate("profile.labels.request_meeting")
        notesLabel!!.text = "Notes"
        notesInput!!.hint = "Type your notes here"

        hotText!!.text = "HOT"
        warmText!!.text = "WARM"
        coldText!!.text = "COLD"
        saveWithTags!!.text = "Save"
        selectTagTitle!!.text = "SelectTags"

    }

    /**
     * Resets all three circles to their outlined look, then fills the one matching type. For
     * example, with the warm code, every circle first gets an outline, then the warm circle gets
     * the warm fill, its text switches to the background color, and category becomes the warm
     * code. A type matching none of the three codes leaves all circles outlined and category
     * unchanged.
     */
    private fun updateCategoryHighlight(type: Int) {
        applyStatusColors()
        if (type == ContactRecord.hotCategory()) {
            category = ContactRecord.hotCategory()
            val hotColor = themeHelper.parseColor("#e74c3c")
            (hotContainer!!.background as GradientDrawable).setColor(hotColor)
            hotText!!.setTextColor(themeHelper.backgroundColor())
        }

        if (type == ContactRecord.warmCategory()) {
            category = ContactRecord.warmCategory()
            val warmColor = themeHelper.parseColor("#f1c40f")
            (warmContainer!!.background as GradientDrawable).setColor(warmColor)
            warmText!!.setTextColor(themeHelper.backgroundColor())
        }
        if (type == ContactRecord.coldCategory()) {
            category = ContactRecord.coldCategory()
            val coldColor = themeHelper.parseColor("#2980b9")
            (coldContainer!!.background as GradientDrawable).setColor(coldColor)
            coldText!!.setTextColor(themeHelper.backgroundColor())
        }
    }

    /**
     * Gives each of the three containers a new oval drawable filled with the background color and
     * stroked in its category color, and sets the text to that same color. Using a separate
     * drawable per container means filling one circle later does not change the others.
     */
    private fun applyStatusColors() {

        val hotColor = themeHelper.parseColor("#e74c3c")
        val hotDrawable = GradientDrawable()
        hotDrawable.setColor(themeHelper.backgroundColor())
        hotDrawable.shape = GradientDrawable.OVAL
        // The stroke width is 2 passed through dpToPx, so the outline scales with screen density.
        hotDrawable.setStroke(BitmapUtils.dpToPx(activity!!, 2), hotColor)
        hotContainer!!.background = hotDrawable
        hotText!!.setTextColor(hotColor)


        val warmColor = themeHelper.parseColor("#f1c40f")
        var warmDrawable = GradientDrawable()
        warmDrawable.setColor(themeHelper.backgroundColor())
        warmDrawable.shape = GradientDrawable.OVAL
        warmDrawable.setStroke(BitmapUtils.dpToPx(activity!!, 2), warmColor)
        warmContainer!!.background = warmDrawable
        warmText!!.setTextColor(warmColor)


        val coldColor = themeHelper.parseColor("#2980b9")
        val coldDrawable = GradientDrawable()
        coldDrawable.setColor(themeHelper.backgroundColor())
        coldDrawable.shape = GradientDrawable.OVAL
        coldDrawable.setStroke(BitmapUtils.dpToPx(activity!!, 2), coldColor)
        coldContainer!!.background = coldDrawable
        coldText!!.setTextColor(coldColor)

    }

    /**
     * Builds a JSON object with four keys: "user" (the current contact), "notes" (the text typed
     * into the field), "tags" (selectedTags as an array) and "category" (the integer field). It
     * wraps the object in a ContactRecord and hands it to the repository. The success toast and
     * finish follow directly after the save call.
     */
    private fun saveContact() {
        var contactBuilder = JsonBuilder();
        // The contact goes through its string form and back, so the stored user is a JSON copy
        // that includes any update received through onEvent.
        contactBuilder.put("user", JsonParser.parseObject(contact!!.toString()));
        contactBuilder.put("notes", notesInput!!.text.toString())
        contactBuilder.put("tags", JsonParser.parseArray(selectedTags!!.toString()));
        contactBuilder.put("category", category);
        // This local contact shadows the contact field for the rest of the method.
        var contact = contactBuilder.build();
        val contactRecord = ContactRecord(contact);
        contactRepository!!.save(contactRecord);
        ToastUtils.show(activity, localizedStrings.translate("my_contact.message.add_success"))
        // Finishing the hosting activity ends the screen after every save, whichever button
        // triggered it.
        activity!!.finish()

    }

    /**
     * Only replaces the reference. The badge list is not rebuilt until the next bindProfile, but
     * saveContact and the next opening of the tag picker use the new list.
     */
    fun setSelectedTags(selectedTags: TagList) {
        this.selectedTags = selectedTags
    }

}
