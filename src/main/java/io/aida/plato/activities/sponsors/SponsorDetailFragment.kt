/*
 * Shows the details of a single sponsor that reaches the fragment as a JSON string argument.
 * onCreate parses that string into the sponsor field and loads the app config. Both fields are
 * then read by the view callbacks. bindViews resolves the views, and applyTheme colours the cards,
 * labels, icons and separators. bindSponsor fills the cards with the sponsor's data and hides any
 * card whose field is empty. setListeners makes the phone, email and web cards open the dialer, a
 * mail app or a browser.
 */
package io.aida.plato.activities.sponsors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.base.BaseFragment
import io.aida.plato.components.base.ThemeHelper
import io.aida.plato.loaders.AppConfigLoader
import io.aida.plato.utils.BitmapUtils
import io.aida.plato.utils.IntentBuilder
import io.aida.plato.utils.StringUtils
import io.aida.plato.utils.json.JsonParser
import io.aida.plato.models.AppConfig
import io.aida.plato.models.Sponsor
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R
import java.util.ArrayList

class SponsorDetailFragment : BaseFragment() {
    private lateinit var sponsor: Sponsor
    private lateinit var appConfig: AppConfig

    private lateinit var card: View
    private lateinit var coverImage: CoverImageView
    private lateinit var logoImage: ImageView
    private lateinit var title: TextView
    private lateinit var emailCard: View
    private lateinit var email: TextView
    private lateinit var emailLabel: TextView
    private lateinit var webCard: View
    private lateinit var web: TextView
    private lateinit var webLabel: TextView
    private lateinit var phoneCard: View
    private lateinit var phone: TextView
    private lateinit var phoneLabel: TextView
    private lateinit var aboutCard: View
    private lateinit var aboutLabel: TextView
    private lateinit var about: TextView
    private lateinit var list: RecyclerView
    private lateinit var separatorWeb: View
    private lateinit var separatorEmail: View
    private lateinit var separatorPhone: View
    private lateinit var separatorAbout: View
    private lateinit var emailIcon: ImageView
    private lateinit var webIcon: ImageView
    private lateinit var phoneIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "sponsor" argument is required, because the !! on the next line throws a
        // NullPointerException when the arguments or that key are missing.
        val sponsorString = arguments?.getString("sponsor")
        val data = JsonParser.parse(sponsorString!!)
        sponsor = Sponsor(data)
        // appConfig is only read in bindSponsor, where its branding logo replaces a missing
        // sponsor logo.
        appConfig = AppConfigLoader(requireActivity(), getAppComponent()).load()
    }

    override fun getLayoutId() = R.layout.sponsor

    /**
     * Every lateinit view is assigned here, so this must run before applyTheme or onContentReady touch
     * them; reading one earlier throws UninitializedPropertyAccessException.
     */
    override fun bindViews() {
        card = requireView().findViewById(R.id.card)
        title = requireView().findViewById(R.id.title)
        coverImage = requireView().findViewById(R.id.cover_image)
        logoImage = requireView().findViewById(R.id.logo_image)
        emailCard = requireView().findViewById(R.id.email_card)
        email = requireView().findViewById(R.id.email)
        emailLabel = requireView().findViewById(R.id.email_label)
        webCard = requireView().findViewById(R.id.web_card)
        web = requireView().findViewById(R.id.web)
        webLabel = requireView().findViewById(R.id.web_label)
        phoneCard = requireView().findViewById(R.id.phone_card)
        phone = requireView().findViewById(R.id.phone)
        phoneLabel = requireView().findViewById(R.id.phone_label)
        aboutCard = requireView().findViewById(R.id.about_card)
        aboutLabel = requireView().findViewById(R.id.about_label)
        about = requireView().findViewById(R.id.about)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        emailIcon = requireView().findViewById(R.id.email_icon)
        webIcon = requireView().findViewById(R.id.web_icon)
        list = requireView().findViewById(R.id.list)
        // The list is hidden as soon as it is found, and nothing else in this class fills it or
        // shows it again.
        list.visibility = View.GONE
        separatorWeb = requireView().findViewById(R.id.card_separator_web)
        separatorEmail = requireView().findViewById(R.id.card_separator_email)
        separatorPhone = requireView().findViewById(R.id.card_separator_phone)
        separatorAbout = requireView().findViewById(R.id.card_separator_about)
    }

    override fun applyTheme() {
        themeHelper.applyBackground(requireView())
        // The about card passes both its label and its body text to styleCard. The other cards
        // pass only their value text, because their labels get the accent colour further down.
        themeHelper.styleCard(card, listOf(title), ArrayList())
        themeHelper.styleCard(emailCard, listOf(email), ArrayList())
        themeHelper.styleCard(phoneCard, listOf(phone), ArrayList())
        themeHelper.styleCard(aboutCard, listOf(aboutLabel, about), ArrayList())
        themeHelper.styleCard(webCard, listOf(web), ArrayList())
        emailLabel.setTextColor(themeHelper.accentColor())
        webLabel.setTextColor(themeHelper.accentColor())
        phoneLabel.setTextColor(themeHelper.accentColor())
        // The icons use the same accent colour as their labels, so each contact row reads as one
        // coloured unit.
        phoneIcon.setImageBitmap(BitmapUtils.tintedBitmap(requireActivity(), R.drawable.phone_black_filled, themeHelper.accentColor()))
        emailIcon.setImageBitmap(BitmapUtils.tintedBitmap(requireActivity(), R.drawable.email_black_filled, themeHelper.accentColor()))
        webIcon.setImageBitmap(BitmapUtils.tintedBitmap(requireActivity(), R.drawable.open_web_black_filled, themeHelper.accentColor()))
        separatorWeb.setBackgroundColor(themeHelper.dividerColor())
        separatorPhone.setBackgroundColor(themeHelper.dividerColor())
        separatorAbout.setBackgroundColor(themeHelper.dividerColor())
        separatorEmail.setBackgroundColor(themeHelper.dividerColor())
    }

    override fun onContentReady() {
        bindSponsor()
        finishSetup()
    }

    private fun bindSponsor() {
        title.text = sponsor.name

        // The cover is shown only when the sponsor has at least one image, so a cover with an
        // empty image list collapses the view instead of leaving a blank gap.
        if (sponsor.cover.images.size > 0) {
            coverImage.visibility = View.VISIBLE
            coverImage.setCover(sponsor.cover)
        } else {
            coverImage.visibility = View.GONE
        }

        // Fall back to the app's own logo when the sponsor has none
        if (StringUtils.isNotEmpty(sponsor.logoUrl)) {
            Picasso.get().load(sponsor.logoUrl).into(logoImage)
        } else {
            Picasso.get().load(appConfig.branding.logoUrl).into(logoImage)
        }

        // This code only ever sets the about, email, phone and web cards to GONE and never sets
        // them back to VISIBLE. They therefore stay visible only through the layout's own default.
        if (StringUtils.isNotEmpty(sponsor.about)) {
            about.text = sponsor.about
        } else {
            aboutCard.visibility = View.GONE
        }

        // A GONE view cannot receive clicks, so hiding the card on an empty email also keeps its
        // listener from firing with an empty address. The phone and web checks below work the same
        // way.
        if (StringUtils.isEmpty(sponsor.email)) {
            emailCard.visibility = View.GONE
        } else {
            email.text = sponsor.email
        }

        if (StringUtils.isEmpty(sponsor.phone)) {
            phoneCard.visibility = View.GONE
        } else {
            phone.text = sponsor.phone
        }

        if (StringUtils.isEmpty(sponsor.website)) {
            webCard.visibility = View.GONE
        } else {
            web.text = sponsor.website
        }

        // The labels are filled from the strings lookup even when their card is hidden.
        aboutLabel.text = strings.get("global.labels.about")
        emailLabel.text = strings.get("global.labels.email")
        phoneLabel.text = strings.get("global.labels.phone")
        webLabel.text = strings.get("global.labels.web")
    }

    override fun onViewReady() {}

    override fun setListeners() {
        phoneCard.setOnClickListener {
            // A number such as "555 0100" gives the URI "tel:555 0100". ACTION_DIAL only opens the
            // dialer with that number filled in, so no call permission is needed.
            val uri = Uri.parse("tel:" + sponsor.phone)
            val intent = Intent(Intent.ACTION_DIAL, uri)
            // The !! throws if the fragment is detached from its activity when the card is tapped.
            activity!!.startActivity(intent)
        }

        emailCard.setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.data = Uri.parse("mailto:" + sponsor.email)
            // Intent.setType clears any data set before it, so the mailto URI from the line above
            // is dropped. The recipient reaches the mail app only through the EXTRA_EMAIL extra.
            emailIntent.type = "message/rfc822"
            val intentBuilder = IntentBuilder(emailIntent)
            // EXTRA_EMAIL must be a String array, which is why the single address is wrapped in
            // arrayOf.
            intentBuilder.put(Intent.EXTRA_EMAIL, arrayOf(sponsor.email))
            intentBuilder.put(Intent.EXTRA_SUBJECT, "")
            intentBuilder.put(Intent.EXTRA_TEXT, "")
            intentBuilder.build()
            // The intent that is started is emailIntent itself, and the value returned by build()
            // is ignored.
            activity!!.startActivity(emailIntent)
        }

        webCard.setOnClickListener {
            // Prefix a scheme when the address has none
            val url =
                    if (sponsor.website != null && (sponsor.website!!.startsWith("http://") || sponsor.website!!.startsWith(
                                    "https://"
                            ))
                    ) {
                        sponsor.website
                    } else {
                        "http://" + sponsor.website
                    }

            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // This listener calls the fragment's own startActivity, while the phone and email
            // listeners call through activity!!.
            startActivity(browserIntent)
        }
    }
}
