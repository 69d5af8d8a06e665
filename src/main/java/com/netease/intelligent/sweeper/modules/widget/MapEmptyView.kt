/*
 * An empty-state panel for map lists. It inflates its layout once at construction and is then
 * configured through setData. The Type chooses the title, the hint text and whether the add-map
 * button shows. The two optional callbacks are wired to the add-map and back buttons.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R

class MapEmptyView : LinearLayout{
    enum class Type {
        MEMORY_MAP_LIST,
        HISTORY_MAP_LIST
    }

    private val mTitle: TextView by bindView(R.id.title)
    private val mContent: TextView by bindView(R.id.content)
    private val mAddMap: Button by bindView(R.id.add_map)
    private val mBack: Button by bindView(R.id.back)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflated without a parent, so the XML root's layout params are ignored. The -1, -1
        // passed to addView (MATCH_PARENT) make it fill this view.
        val inflate: View = LayoutInflater.from(context).inflate(R.layout.sweeper_map_empty_layout, null)
        addView(inflate,-1,-1)
    }

    /**
     * Each call replaces both click listeners. A null callback leaves its button clickable but
     * doing nothing. Because addMapCallback has a default and backCallback does not, a caller
     * omitting the first must name backCallback.
     */
    fun setData(type : Type, addMapCallback: (() -> Unit)? = null, backCallback: (() -> Unit)?){
        when (type){
            Type.MEMORY_MAP_LIST -> {
                mTitle.text = context.resources.getString(R.string.sweeper_map_memory_empty)
                mContent.text = context.resources.getString(R.string.sweeper_map_empty_hint1)
                mAddMap.visibility = View.VISIBLE
            }
            Type.HISTORY_MAP_LIST -> {
                mTitle.text = context.resources.getString(R.string.sweeper_map_history_empty)
                mContent.text = context.resources.getString(R.string.sweeper_map_empty_hint2)
                // In the history case addMapCallback is still bound below, but the hidden button
                // cannot be clicked.
                mAddMap.visibility = View.GONE
            }
        }

        mAddMap.setOnClickListener { addMapCallback?.invoke() }
        mBack.setOnClickListener { backCallback?.invoke() }
    }
}
