/*
 * Shows the detail screen for one exhibitor, parsed in onCreate from a JSON string passed in the
 * fragment arguments. bindViews looks up every view into lateinit fields, and applyTheme then
 * colours the cards, icons, separators and labels and sets the localized label text.
 * onContentReady fills the views from the exhibitor and then calls finishSetup. Empty optional
 * fields hide their card, or blank the hall and stall text; products and documents appear in
 * horizontal lists. Click listeners on the phone, email and web cards pass their value to a
 * dialer, a mail chooser or a browser.
 */
package io.aida.plato.activities.exhibitors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R
import io.aida.plato.components.aspectviews.AspectRatioTarget
import io.aida.plato.components.base.BaseFragment
import io.aida.plato.loaders.AppConfigLoader
import io.aida.plato.models.AppConfig
import io.aida.plato.models.DocumentList
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.ProductList
import io.aida.plato.utils.BitmapUtils
import io.aida.plato.utils.IntentBuilder
import io.aida.plato.utils.StringUtils
import io.aida.plato.utils.json.JsonParser
import java.util.Arrays

class ExhibitorFragment : BaseFragment() {

    /**
     * Set once in onCreate from the "exhibitor" argument; bindExhibitor and every click listener
     * read from it, so it must be assigned before either runs.
     */
    private lateinit var exhibitor: Exhibitor
    /**
     * Header card; applyTheme styles it together with the title, hall, stall and categories text
     * views.
     */
    private lateinit var cardView: View
    private lateinit var logoImage: ImageView
    private lateinit var titleView: TextView
    private lateinit var hallView: TextView
    private lateinit var stallView: TextView
    private lateinit var categoriesView: TextView
    private lateinit var contactPersonCard: View
    private lateinit var contactPersonView: TextView
    private lateinit var contactPersonIcon: ImageView
    private lateinit var contactPersonLabel: TextView
    private lateinit var phoneCard: View
    private lateinit var phoneView: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var phoneLabel: TextView
    private lateinit var emailCard: View
    private lateinit var emailView: TextView
    private lateinit var emailIcon: ImageView
    private lateinit var emailLabel: TextView
    private lateinit var addressCard: View
    private lateinit var addressView: TextView
    private lateinit var addressLabel: TextView
    private lateinit var aboutCard: View
    private lateinit var aboutLabel: TextView
    private lateinit var aboutView: TextView
    private lateinit var webCard: View
    private lateinit var webIcon: ImageView
    private lateinit var webView: TextView
    private lateinit var webLabel: TextView
    private lateinit var productsCard: View
    private lateinit var documentsCard: View
    private lateinit var productsList: RecyclerView
    private lateinit var documentsList: RecyclerView
    private lateinit var productsLabel: TextView
    private lateinit var documentsLabel: TextView
    /**
     * The separators are only coloured with the theme's divider colour in applyTheme; nothing in
     * this class hides or shows them.
     */
    private lateinit var cardSeparatorContactPerson: View
    private lateinit var cardSeparatorWeb: View
    private lateinit var cardSeparatorAddress: View
    private lateinit var cardSeparatorEmail: View
    private lateinit var cardSeparatorPhone: View
    private lateinit var cardSeparatorAbout: View
    private lateinit var cardSeparatorProducts: View
    /**
     * Only branding.placeholderImageUrl is read here, as the logo used when the exhibitor has
     * none.
     */
    private lateinit var themeConfig: AppConfig

    /**
     * Copies each exhibitor field into its view and chooses per field whether it is shown, so a
     * new optional field needs both a view in bindViews and a branch here.
     */
    private fun bindExhibitor() {
        titleView.text = exhibitor.title()
        // Fall back to the app's placeholder image when the exhibitor has no logo
        if (StringUtils.isNotEmpty(exhibitor.logoUrl())) {
            // Picasso loads the image asynchronously and hands the bitmap to the
            // AspectRatioTarget, which draws it into logoImage.
            Picasso.get().load(exhibitor.logoUrl()).into(AspectRatioTarget(activity, logoImage, true))
        } else {
            Picasso.get().load(themeConfig.branding.placeholderImageUrl).into(AspectRatioTarget(activity, logoImage, true))
        }

        // GONE takes the whole card out of the layout, so an exhibitor with no contact person
        // leaves no gap; the else branch only sets text and leaves visibility as it is.
        if (StringUtils.isEmpty(exhibitor.contactPerson())) {
            contactPersonCard.visibility = View.GONE
        } else {
            contactPersonView.text = exhibitor.contactPerson()
        }

        if (StringUtils.isEmpty(exhibitor.address())) {
            addressCard.visibility = View.GONE
        } else {
            addressView.text = exhibitor.address()
        }

        if (StringUtils.isEmpty(exhibitor.email())) {
            emailCard.visibility = View.GONE
        } else {
            emailView.text = exhibitor.email()
        }

        if (StringUtils.isEmpty(exhibitor.phone())) {
            phoneCard.visibility = View.GONE
        } else {
            phoneView.text = exhibitor.phone()
        }

        if (StringUtils.isEmpty(exhibitor.about())) {
            aboutCard.visibility = View.GONE
        } else {
            aboutView.text = exhibitor.about()
        }

        if (StringUtils.isEmpty(exhibitor.website())) {
            webCard.visibility = View.GONE
        } else {
            webView.text = exhibitor.website()
        }

        // Hall and stall use INVISIBLE rather than GONE, so an empty value still keeps its space
        // in the header and the other view does not move; both branches set visibility explicitly.
        if (StringUtils.isEmpty(exhibitor.stall())) {
            stallView.visibility = View.INVISIBLE
        } else {
            stallView.text = exhibitor.stall()
            stallView.visibility = View.VISIBLE
        }

        if (StringUtils.isEmpty(exhibitor.hall())) {
            hallView.visibility = View.INVISIBLE
        } else {
            hallView.text = exhibitor.hall()
            hallView.visibility = View.VISIBLE
        }

        val categoriesString = exhibitor.categories()

        // Categories use GONE, so a missing value collapses that line of the header entirely.
        if (StringUtils.isEmpty(categoriesString)) {
            categoriesView.visibility = View.GONE
        } else {
            categoriesView.visibility = View.VISIBLE
            categoriesView.text = categoriesString
        }

        // setupProducts runs only when there is at least one item, so no adapter is built for an
        // empty list; for example, zero items hides the card and leaves productsList without an
        // adapter.
        if (exhibitor.products().items().size == 0) {
            productsCard.visibility = View.GONE
        } else {
            productsCard.visibility = View.VISIBLE
            setupProducts(exhibitor.products())
        }

        // Documents are checked by the list's own size, whereas products go through items().
        if (exhibitor.documents().size == 0) {
            documentsCard.visibility = View.GONE
        } else {
            documentsCard.visibility = View.VISIBLE
            setupDocuments(exhibitor.documents())
        }

    }

    /**
     * Each handler reads the exhibitor at click time, not the text shown in the view.
     */
    override fun setListeners() {
        phoneCard.setOnClickListener({
            try {
                // Repeats the emptiness check even though bindExhibitor hides an empty phone card,
                // so a click can never dial an empty number.
                if (exhibitor.phone() == null || exhibitor.phone().isEmpty()) {
                    return@setOnClickListener
                }
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call. For example, phone "555 0100" becomes the Uri "tel:555 0100".
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + exhibitor.phone())
                startActivity(intent)
            } catch (e: Exception) {
                // Any failure, such as no app handling the dial intent, is logged instead of
                // crashing the screen.
                Log.e("ExhibitorFragment", "Call Swahaa!", e)
            }
        })

        emailCard.setOnClickListener {
            try {
                if (exhibitor.email() == null || exhibitor.email().isEmpty()) {
                    return@setOnClickListener
                }
                // ACTION_SEND with text/plain lets any app that takes plain text appear in the
                // chooser, with the recipient preset.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val iBuilder = IntentBuilder(intent)
                // EXTRA_EMAIL is read as a String array, so the single address is wrapped in one.
                iBuilder.put(Intent.EXTRA_EMAIL, arrayOf(exhibitor.email()))
                iBuilder.build()
                // startActivity receives the same intent object that was given to IntentBuilder,
                // wrapped in a chooser titled "Send Email".
                startActivity(Intent.createChooser(intent, "Send Email"))
            } catch (e: Exception) {
                Log.e("ExhibitorFragment", "Email Swahaa!", e)
            }

        }

        // Unlike the phone and email handlers, this one has no emptiness check or try/catch of its
        // own.
        webCard.setOnClickListener {
            // Links without a scheme are opened as http
            val linkUrl: String? = if (exhibitor.website() != null && (exhibitor.website().startsWith("http://") || exhibitor.website().startsWith("https://"))) {
                exhibitor.website()
            } else {
                "http://" + exhibitor.website()
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
            startActivity(intent)
        }
    }

    /**
     * view!! requires the fragment's view to exist, so this may only run after the view has been
     * created; each lookup fills one lateinit field used later by applyTheme, setListeners and
     * bindExhibitor.
     */
    override fun bindViews() {
        cardView = view!!.findViewById(R.id.card)
        titleView = view!!.findViewById(R.id.title)
        hallView = view!!.findViewById(R.id.hall)
        stallView = view!!.findViewById(R.id.stall)
        categoriesView = view!!.findViewById(R.id.categories)
        logoImage = view!!.findViewById(R.id.logo_image)
        contactPersonCard = view!!.findViewById(R.id.contact_person_card)
        contactPersonView = view!!.findViewById(R.id.contact_person)
        contactPersonIcon = view!!.findViewById(R.id.contact_person_icon)
        contactPersonLabel = view!!.findViewById(R.id.contact_person_label)
        phoneCard = view!!.findViewById(R.id.phone_card)
        phoneView = view!!.findViewById(R.id.phone)
        phoneIcon = view!!.findViewById(R.id.phone_icon)
        phoneLabel = view!!.findViewById(R.id.phone_label)
        emailView = view!!.findViewById(R.id.email)
        emailCard = view!!.findViewById(R.id.email_card)
        emailIcon = view!!.findViewById(R.id.email_icon)
        emailLabel = view!!.findViewById(R.id.email_label)
        addressView = view!!.findViewById(R.id.address)
        addressCard = view!!.findViewById(R.id.address_card)
        addressLabel = view!!.findViewById(R.id.address_label)
        aboutLabel = view!!.findViewById(R.id.about_label)
        aboutView = view!!.findViewById(R.id.about)
        aboutCard = view!!.findViewById(R.id.about_card)
        webView = view!!.findViewById(R.id.web)
        webCard = view!!.findViewById(R.id.web_card)
        webIcon = view!!.findViewById(R.id.web_icon)
        webLabel = view!!.findViewById(R.id.web_label)
        productsCard = view!!.findViewById(R.id.products_card)
        productsList = view!!.findViewById(R.id.products_list)
        productsLabel = view!!.findViewById(R.id.products_label)
        documentsCard = view!!.findViewById(R.id.documents_card)
        documentsList = view!!.findViewById(R.id.documents_list)
        documentsLabel = view!!.findViewById(R.id.documents_label)
        cardSeparatorContactPerson =
                view!!.findViewById<View>(R.id.card_separator_contact_person)
        cardSeparatorWeb = view!!.findViewById(R.id.card_separator_web)
        cardSeparatorAddress = view!!.findViewById(R.id.card_separator_address)
        cardSeparatorEmail = view!!.findViewById(R.id.card_separator_email)
        cardSeparatorPhone = view!!.findViewById<View>(R.id.card_separator_phone)
        cardSeparatorAbout = view!!.findViewById<View>(R.id.card_separator_about)
        cardSeparatorProducts = view!!.findViewById<View>(R.id.card_separator_products)
    }

    /**
     * Reads only views from bindViews and values from themeHelper and localizedStrings, not the
     * exhibitor, so it does not depend on bindExhibitor having run.
     */
    override fun applyTheme() {

        // Each styleCard call receives a card, the text views inside it and an empty list for the
        // third argument.
        themeHelper().styleCard(cardView, Arrays.asList<TextView>(titleView, hallView, stallView, categoriesView), ArrayList<View>())

        // view!! again requires the fragment view to be present when theming runs.
        themeHelper().applyBackground(view!!)

        themeHelper().styleCard(emailCard, Arrays.asList(emailView), ArrayList<View>())
        themeHelper().styleCard(phoneCard, Arrays.asList(phoneView), ArrayList<View>())

        themeHelper().styleCard(aboutCard, Arrays.asList<TextView>(aboutLabel, aboutView), ArrayList<View>())
        themeHelper().styleCard(webCard, Arrays.asList(webView), ArrayList<View>())
        themeHelper().styleCard(addressCard, Arrays.asList<TextView>(addressView, addressLabel), ArrayList<View>())

        themeHelper().styleCard(contactPersonCard, Arrays.asList(contactPersonView), ArrayList<View>())
        themeHelper().styleCard(productsCard, Arrays.asList(productsLabel), ArrayList<View>())
        themeHelper().styleCard(documentsCard, Arrays.asList(documentsLabel), ArrayList<View>())

        // The four icons start from black drawables and are tinted to the theme accent colour;
        // activity!! throws if the fragment is detached.
        contactPersonIcon.setImageBitmap(BitmapUtils.tintedBitmap(
                activity!!,
                R.drawable.person_black_filled,
                themeHelper().accentColor())
        )
        phoneIcon.setImageBitmap(BitmapUtils.tintedBitmap(
                activity!!,
                R.drawable.phone_black_filled,
                themeHelper().accentColor())
        )
        emailIcon.setImageBitmap(BitmapUtils.tintedBitmap(
                activity!!,
                R.drawable.email_black_filled,
                themeHelper().accentColor())
        )
        webIcon.setImageBitmap(BitmapUtils.tintedBitmap(
                activity!!,
                R.drawable.open_web_black_filled,
                themeHelper().accentColor())
        )

        cardSeparatorContactPerson.setBackgroundColor(themeHelper().dividerColor())
        cardSeparatorAddress.setBackgroundColor(themeHelper().dividerColor())
        cardSeparatorWeb.setBackgroundColor(themeHelper().dividerColor())
        cardSeparatorPhone.setBackgroundColor(themeHelper().dividerColor())
        cardSeparatorAbout.setBackgroundColor(themeHelper().dividerColor())
        cardSeparatorEmail.setBackgroundColor(themeHelper().dividerColor())
        cardSeparatorProducts.setBackgroundColor(themeHelper().dividerColor())

        // Only the labels of clickable or contact cards get the accent colour; the about, address,
        // products and documents labels are styled through styleCard instead.
        emailLabel.setTextColor(themeHelper().accentColor())
        webLabel.setTextColor(themeHelper().accentColor())
        phoneLabel.setTextColor(themeHelper().accentColor())
        contactPersonLabel.setTextColor(themeHelper().accentColor())

        // localizedStrings()!! throws if no strings are loaded; the documents card label is taken
        // from the "brochures" key.
        productsLabel.text = localizedStrings()!!.getString("exhibitor.labels.products")
        documentsLabel.text = localizedStrings()!!.getString("exhibitor.labels.brochures")
        aboutLabel.text = localizedStrings()!!.getString("global.labels.about")
        addressLabel.text = localizedStrings()!!.getString("global.labels.address")
        emailLabel.text = localizedStrings()!!.getString("global.labels.email")
        phoneLabel.text = localizedStrings()!!.getString("global.labels.phone")
        webLabel.text = localizedStrings()!!.getString("global.labels.web")
        contactPersonLabel.text = localizedStrings()!!.getString("exhibitor.labels.contact_person")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both !! operators make a missing arguments bundle or a missing "exhibitor" string fail
        // at creation, before any view is bound.
        val extras = arguments
        val exhibitorJson = extras!!.getString("exhibitor")!!
        exhibitor = Exhibitor(JsonParser.parse(exhibitorJson))
        // activity!! needs the fragment to be attached, which holds while onCreate runs.
        themeConfig = AppConfigLoader(activity!!, appComponent).load()
    }

    /**
     * The exhibitor's fields are bound first, then finishSetup runs.
     */
    override fun onContentReady() {
        bindExhibitor()
        finishSetup()
    }

    /**
     * A horizontal, non-reversed LinearLayoutManager makes the products scroll sideways inside
     * their card.
     */
    private fun setupProducts(products: ProductList) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        val adapter =
                ProductsAdapter(
                        activity!!,
                        products,
                        appComponent
                )
        productsList.layoutManager = layoutManager
        // The adapter is passed through the base class's wrapAdapter before it is attached, rather
        // than set directly.
        productsList.adapter = wrapAdapter(adapter)
    }

    /**
     * Mirrors setupProducts for the documents list, using DocumentsAdapter and the same horizontal
     * layout.
     */
    private fun setupDocuments(documents: DocumentList) {
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        val adapter =
                DocumentsAdapter(
                        activity!!,
                        documents,
                        appComponent
                )
        documentsList.layoutManager = layoutManager
        documentsList.adapter = wrapAdapter(adapter)

    }

    /**
     * Nothing is paused or saved when the fragment is hidden.
     */
    override fun onHidden() {
    }

    /**
     * Every id looked up in bindViews is expected in this layout.
     */
    override fun getLayoutId() = R.layout.exhibitor

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
