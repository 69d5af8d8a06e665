/*
 * Stand-in for the html-textview library (org.sufficientlysecure:html-textview), which no registry here
 * serves: a TextView that renders an HTML string with Android's own Html parser and makes its links clickable.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the HTML text; null shows nothing. */
    public void setHtml(String html) {
        setHtml(html, null);
    }

    /** Shows the HTML text, with images fetched through the getter. */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    /** Shows the HTML held in a raw resource. */
    public void setHtml(int resId) {
        setHtml(resId, null);
    }

    public void setHtml(int resId, Html.ImageGetter imageGetter) {
        try (java.util.Scanner s = new java.util.Scanner(getResources().openRawResource(resId), "UTF-8").useDelimiter("\\A")) {
            setHtml(s.hasNext() ? s.next() : "", imageGetter);
        }
    }
}
