/*
 * A single tab built in code: an icon, a label under it and a small dot anchored near the icon's
 * top-end corner, all placed with a ConstraintSet. The constructor reads the style attributes
 * first and then builds the children, because building needs the icon ids and the isBig flag.
 * updateState switches icon and label colour between the normal and selected values, showDot
 * toggles the dot, and a click anywhere on the tab passes this view to the callback from
 * setOnChildClickListener.
 */
package code.solution.widget.bottomnavigation

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.imageview.ShapeableImageView
import kotlin.math.max

class FlyTabView : ConstraintLayout {

    private var iconSize = 0
    private var text = ""
    private var normalColor: Int = Color.BLACK
    private var selectedColor: Int = Color.BLACK
    private var normalIcon = 0
    private var selectedIcon = 0
    private var onChildClick: ((View) -> Unit)? = null
    private var textView: TextView? = null
    private var imageView: ShapeableImageView? = null
    private var dot: ImageView? = null
    private var dotSpace: Space? = null

    /**
     * When set, the icon is cropped round, padded by 4dp and given a fixed size.
     */
    private var isBig = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Passes the tab view itself, which the parent looks up in its tab list to get the index.
        setOnClickListener {
            onChildClick?.invoke(it)
        }
        // initAttr has to run first, since init reads the icons, colours, text and isBig it fills
        // in.
        initAttr(attrs, defStyleAttr).also { init() }
    }

    fun setOnChildClickListener(block: (View) -> Unit) {
        onChildClick = block
    }

    private fun initAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        val obtain = context.obtainStyledAttributes(attrs, R.styleable.FlyTabView, defStyleAttr, 0)
        text = obtain.getString(R.styleable.FlyTabView_text).orEmpty()
        normalColor = obtain.getColor(R.styleable.FlyTabView_normalColor, Color.BLACK)
        selectedColor = obtain.getColor(R.styleable.FlyTabView_selectedColor, Color.BLACK)
        normalIcon = obtain.getResourceId(R.styleable.FlyTabView_normalIcon, 0)
        selectedIcon = obtain.getResourceId(R.styleable.FlyTabView_selectedIcon, 0)
        isBig = obtain.getBoolean(R.styleable.FlyTabView_isBig, false)
        obtain.recycle()
    }

    private fun init() {
        var imageView = ShapeableImageView(context).apply {
            id = R.id.iv
            setImageResource(normalIcon)
        }

        if (isBig) {
            // iconSize is the larger side of the normal icon's drawable, so with isBig the normal
            // icon has to resolve to a drawable. Example: 48x40 gives 48, and a corner radius of
            // 24 on a square box makes a circle.
            val max = max(imageView.drawable.intrinsicWidth, imageView.drawable.intrinsicHeight)
            iconSize = max
            val newShape = imageView.shapeAppearanceModel
                .toBuilder()
                .setAllCornerSizes(iconSize / 2f)
                .build()
            imageView.shapeAppearanceModel = newShape
            // Pairs with the width and height in getConstraint: iconSize plus 4dp padding on both
            // sides, so the drawable keeps its intrinsic size inside the padding.
            val padding = getDp(4)
            imageView.setPadding(padding, padding, padding, padding)
        }
        this.imageView = imageView
        var textView = TextView(context).apply {
            id = R.id.tv
            setText(this@FlyTabView.text)
            setTextColor(normalColor)
            textSize = 12f
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        this.textView = textView
        dotSpace = Space(context).apply {
            id = R.id.space
        }
        dot = ImageView(context).apply {
            id = R.id.dot
            setImageResource(R.drawable.dot)
        }
        addView(imageView)
        addView(textView)
        addView(dotSpace)
        addView(dot)

        // Applied only after addView, because the set refers to the children by their ids.
        getConstraint().applyTo(this)
        // Starts hidden; only showDot makes it visible.
        dot?.visibility = View.GONE
    }

    private fun getConstraint(): ConstraintSet {
        val constraintSet = ConstraintSet()
        constraintSet.connect(R.id.iv, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(R.id.iv, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        // The label is pinned 4dp above the bottom edge and the icon's bottom is tied to the
        // label's top, so both stack upward from the bottom with nothing holding the icon's top.
        constraintSet.connect(R.id.iv, ConstraintSet.BOTTOM, R.id.tv, ConstraintSet.TOP)
        if (isBig) {
            constraintSet.constrainWidth(R.id.iv, iconSize + 2 * getDp(4))
            constraintSet.constrainHeight(R.id.iv, iconSize + 2 * getDp(4))
            // Big icons keep a 1dp gap above the label.
            constraintSet.setMargin(R.id.iv, ConstraintSet.BOTTOM, getDp(1).toInt())
        } else {
            constraintSet.constrainWidth(R.id.iv, ConstraintSet.WRAP_CONTENT)
            constraintSet.constrainHeight(R.id.iv, ConstraintSet.WRAP_CONTENT)
        }

        constraintSet.connect(R.id.tv, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(R.id.tv, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(R.id.tv, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.constrainWidth(R.id.tv, ConstraintSet.WRAP_CONTENT)
        constraintSet.constrainHeight(R.id.tv, ConstraintSet.WRAP_CONTENT)
        constraintSet.setMargin(R.id.tv, ConstraintSet.BOTTOM, getDp(4).toInt())


        // The space serves as an anchor 4dp inside the icon's top-end corner; the dot's
        // bottom-start is tied to it, so the 8dp dot sits over that corner.
        constraintSet.connect(R.id.space, ConstraintSet.TOP, R.id.iv, ConstraintSet.TOP)
        constraintSet.connect(R.id.space, ConstraintSet.END, R.id.iv, ConstraintSet.END)
        constraintSet.setMargin(R.id.space, ConstraintSet.TOP, getDp(4).toInt())
        constraintSet.setMargin(R.id.space, ConstraintSet.END, getDp(4).toInt())

        constraintSet.connect(R.id.dot, ConstraintSet.BOTTOM, R.id.space, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.dot, ConstraintSet.START, R.id.space, ConstraintSet.START)
        constraintSet.constrainWidth(R.id.dot, getDp(8).toInt())
        constraintSet.constrainHeight(R.id.dot, getDp(8).toInt())
        return constraintSet
    }

    fun updateState(selected: Boolean) {
        if (selected) {
            textView?.setTextColor(selectedColor)
            // Only the drawable changes; the round shape and padding set for big icons stay on the
            // view.
            imageView?.setImageResource(selectedIcon)
        } else {
            textView?.setTextColor(normalColor)
            imageView?.setImageResource(normalIcon)
        }
    }

    fun showDot(show: Boolean) {
        dot?.visibility =  if (show) View.VISIBLE else View.GONE
    }
}
