/*
 * Builds a list row with a title, an optional subtitle, a content slot aligned to the end, and a
 * divider, all inside the inflated widget_visible_info_item layout. Every constructor funnels into
 * init. init reads the XML attributes, inflates the layout into this frame, applies text and
 * colours through the public setters, and can rewire constraints so the subtitle sits beside the
 * title. The setters keep the last value in fields and push it to child views found lazily by id.
 * onFinishInflate then moves children declared in XML into the content slot.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import com.netease.intelligent.base.R

open class VisibleInfoItem : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    /**
     * Last values handed to the setters; the getters return these instead of reading the TextViews
     * back. init fills them from XML before the layout exists, then applies them once it is
     * inflated.
     */
    private var title: CharSequence? = null
    private var titleColor: ColorStateList? = null
    private var subtitle: CharSequence? = null
    private var subtitleColor: ColorStateList? = null

    /**
     * These are colour resource ids, not colour values; init resolves them with resources.getColor
     * only when XML supplied no colour.
     */
    private val DEFAULT_TITLE_COLOR = R.color.txt_1
    private val DEFAULT_SUBTITLE_COLOR = R.color.txt_3

    /**
     * Looked up on first use, so they must not be touched before init inflates the layout; the
     * lookups then find views inside the inflated child.
     */
    private val titleTV : TextView by lazy { findViewById<TextView>(R.id.tv_title)}
    private val subTitleTV : TextView by lazy { findViewById<TextView>(R.id.tv_subtitle)}
    protected val contentFL : FrameLayout by lazy { findViewById<FrameLayout>(R.id.fl_content)}
    private val dividerView : View by lazy { findViewById<View>(R.id.view_divider) }

    /**
     * Resolves a string resource with getText, which keeps any styled spans, then goes through the
     * CharSequence overload.
     */
    fun setTitle(titleId: Int) {
        val text = context.resources.getText(titleId)
        setTitle(text)
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
        titleTV.text = title
    }

    fun getTitle(): CharSequence? {
        return this.title
    }

    /**
     * The Int is treated as a colour value, not a resource id, and wrapped in a single-colour list
     * used for every state.
     */
    fun setTitleColor(i: Int) {
        this.titleColor = ColorStateList.valueOf(i)
        titleTV.setTextColor(this.titleColor)
    }

    fun setTitleColor(colors: ColorStateList) {
        this.titleColor = colors
        titleTV.setTextColor(this.titleColor)
    }

    fun getTitleColor(): ColorStateList? {
        return this.titleColor
    }

    fun setSubtitle(titleId: Int) {
        val text = context.resources.getText(titleId)
        setSubtitle(text)
    }

    fun setSubtitle(subtitle: CharSequence?) {
        this.subtitle = subtitle
        // Null or empty hides the subtitle with GONE so it takes no space; the previous text stays
        // in the view while it is hidden.
        if(subtitle.isNullOrEmpty()) {
            subTitleTV.visibility = View.GONE
        } else {
            subTitleTV.visibility = View.VISIBLE
            subTitleTV.text = subtitle
        }
    }

    fun getSubtitle(): CharSequence? {
        return this.subtitle
    }

    fun setSubTitleColor(i: Int) {
        this.subtitleColor = ColorStateList.valueOf(i)
        subTitleTV.setTextColor(this.subtitleColor)
    }

    fun setSubTitleColor(colors: ColorStateList) {
        this.subtitleColor = colors
        subTitleTV.setTextColor(this.subtitleColor)
    }

    fun getSubTitleColor(): ColorStateList? {
        return this.subtitleColor
    }

    /**
     * Clears the content slot first, so it holds one content view at a time. A view without layout
     * params gets wrap_content on both axes; otherwise its width and height are carried into new
     * FrameLayout params. Either way the view is pinned to the end edge and centred vertically, so
     * a 23dp check icon sits at the row's end.
     */
    fun setContentView(view: View) {
        contentFL.removeAllViews()
        val l = (if(view.layoutParams == null)
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                else FrameLayout.LayoutParams(view.layoutParams)).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        contentFL.addView(view, l)
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if(visible) View.VISIBLE else View.GONE
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Keeps the layout's own arrangement unless XML sets subtitle_inline.
        var subtitleInLine = false
        if(attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VisibleInfoItem)

            title = typedArray.getString(R.styleable.VisibleInfoItem_info_title)
            titleColor = typedArray.getColorStateList(R.styleable.VisibleInfoItem_info_titleColor)
            subtitle = typedArray.getString(R.styleable.VisibleInfoItem_info_subtitle)
            subtitleColor = typedArray.getColorStateList(R.styleable.VisibleInfoItem_info_subtitleColor)
            subtitleInLine = typedArray.getBoolean(R.styleable.VisibleInfoItem_subtitle_inline, false)

            typedArray.recycle()
        }

        // Attaches the inflated layout as child 0 of this frame; onFinishInflate relies on that
        // index.
        LayoutInflater.from(context).inflate(R.layout.widget_visible_info_item, this, true)

        // Runs after inflation so the lazy views resolve. These setters also fill the getters'
        // fields, so the title and subtitle colours are non-null after construction.
        setTitle(title)
        setTitleColor(titleColor?: ColorStateList.valueOf(resources.getColor(DEFAULT_TITLE_COLOR)))
        setSubtitle(subtitle)
        setSubTitleColor(subtitleColor?: ColorStateList.valueOf(resources.getColor(DEFAULT_SUBTITLE_COLOR)))

        // Place the subtitle on the same line, right after the title
        if(subtitleInLine) {
            // Cloning the inflated constraints means only the connections below change. Both texts
            // are bound between the same top and bottom guidelines, and the subtitle starts at the
            // title's end.
            val root: ConstraintLayout = findViewById(R.id.root)
            val set = ConstraintSet();
            set.clone(root)

            val guideTop: Guideline = findViewById(R.id.guideline_top)
            val guideBottom: Guideline = findViewById(R.id.guideline_bottom)
            set.connect(titleTV.id, ConstraintSet.TOP, guideTop.id, ConstraintSet.TOP)
            set.connect(titleTV.id, ConstraintSet.BOTTOM, guideBottom.id, ConstraintSet.BOTTOM)
            set.connect(titleTV.id, ConstraintSet.START, root.id, ConstraintSet.START)
            set.connect(subTitleTV.id, ConstraintSet.TOP, guideTop.id, ConstraintSet.TOP)
            set.connect(subTitleTV.id, ConstraintSet.BOTTOM, guideBottom.id, ConstraintSet.BOTTOM)
            set.connect(subTitleTV.id, ConstraintSet.START, titleTV.id, ConstraintSet.END)
            set.applyTo(root)
        }
        // Set last, so it replaces any background given through XML.
        setBackgroundResource(R.drawable.item_white)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children declared in XML are moved into the content area
        while (childCount >= 2) {
            val childView = getChildAt(1)
            this.removeView(childView)
            setContentView(childView)
        }
    }

}
