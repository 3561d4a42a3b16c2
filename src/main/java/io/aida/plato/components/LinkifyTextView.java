package io.aida.plato.components;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view whose web addresses, emails and phone numbers can be tapped. */
public class LinkifyTextView extends AppCompatTextView {
    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoLinkMask(Linkify.ALL);
    }
}
