/*
 * Feeds an AdapterView the numbers 1 through maxValue, one row per number, each shown as text in
 * an inflated row layout whose TextView is cached in a ViewHolder on the row's tag.
 */
package com.netease.intelligent.massage.modules.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.netease.intelligent.massage.R

class HomeTimeAndStrengthAdapter(
    val context: Context,
    val maxValue: Int
) : BaseAdapter() {
    
    private val mInflater by lazy {
        LayoutInflater.from(context)
    }
    
    override fun getItem(position: Int): Any {
        // Positions are zero-based, so position 0 shows 1 and the last position, maxValue - 1,
        // shows maxValue.
        return position + 1
    }
    
    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }
    
    override fun getCount(): Int {
        return maxValue
    }
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        val view: View
        // A recycled view already carries the ViewHolder stored in its tag below, so each row's
        // TextView is looked up only once.
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = mInflater.inflate(R.layout.massage_activity_home_time_and_strength, parent, false)
            viewHolder.textTV = view.findViewById<TextView>(R.id.tv_text)
                view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        viewHolder.textTV.text = "${getItem(position)}"
        return view;
    }
    
    class ViewHolder {
        lateinit var textTV: TextView
    }
}
