package code.solution.widget.textview

import android.content.Context
import android.util.AttributeSet

import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The dialogs' text view: `setHtml` renders the title and content as HTML with clickable links.
 */
open class FlyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : HtmlTextView(context, attrs, defStyleAttr)
