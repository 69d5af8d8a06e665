/*
 * Property delegates that find a view by id on first read and keep it for later reads. Each
 * bindView and bindOptionalView extension supplies a lookup for its owner type, and required or
 * optional wraps that lookup in a Lazy delegate. The two-argument bindView chooses the lookup at
 * read time through find. Required bindings throw IllegalStateException naming the id and the
 * property when the lookup returns null; optional ones keep the null.
 */
package com.netease.intelligent.base.util

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * View delegates: `val v: TextView by bindView(R.id.x)` finds the view on first read and keeps it.
 * bindOptionalView gives null where the layout has no such id.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = required(id) { findViewById(it) }
fun <V : View> Dialog.bindView(id: Int): ReadOnlyProperty<Dialog, V> = required(id) { findViewById(it) }
/**
 * A Fragment's lookup goes through its view, which is null before its view is created; a read then
 * throws, or in the optional form caches null.
 */
fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> = required(id) { view?.findViewById(it) }
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = required(id) { findViewById(it) }
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    required(id) { itemView.findViewById(it) }

/** The two-argument form: the owner (an Activity, Dialog, Fragment, View or ViewHolder) is named. */
fun <V : View> bindView(owner: Any, id: Int): ReadOnlyProperty<Any, V> = required(id) { find(owner, it) }

fun <V : View> Activity.bindOptionalView(id: Int): ReadOnlyProperty<Activity, V?> = optional(id) { findViewById(it) }
fun <V : View> Dialog.bindOptionalView(id: Int): ReadOnlyProperty<Dialog, V?> = optional(id) { findViewById(it) }
fun <V : View> Fragment.bindOptionalView(id: Int): ReadOnlyProperty<Fragment, V?> = optional(id) { view?.findViewById(it) }
fun <V : View> View.bindOptionalView(id: Int): ReadOnlyProperty<View, V?> = optional(id) { findViewById(it) }
fun <V : View> RecyclerView.ViewHolder.bindOptionalView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V?> =
    optional(id) { itemView.findViewById(it) }

/**
 * An unsupported owner fails on the first read, not when the delegate is created.
 */
private fun find(owner: Any, id: Int): View? = when (owner) {
    is Activity -> owner.findViewById(id)
    is Dialog -> owner.findViewById(id)
    is Fragment -> owner.view?.findViewById(id)
    is View -> owner.findViewById(id)
    is RecyclerView.ViewHolder -> owner.itemView.findViewById(id)
    else -> throw IllegalArgumentException("bindView: unsupported owner ${owner.javaClass.name}")
}

/**
 * The cast to V is unchecked, so a view of another type than declared shows up as
 * ClassCastException where the property's value is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T, V : View> required(id: Int, finder: T.(Int) -> View?) = Lazy { t: T, desc ->
    (t.finder(id) ?: throw IllegalStateException("View ID $id for '${desc.name}' not found.")) as V
}

@Suppress("UNCHECKED_CAST")
private fun <T, V : View> optional(id: Int, finder: T.(Int) -> View?) = Lazy { t: T, _ -> t.finder(id) as V? }

private class Lazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private object EMPTY
    /**
     * EMPTY marks a value not yet looked up, so a cached null from the optional form is not looked
     * up again.
     */
    private var value: Any? = EMPTY

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }
        return value as V
    }
}
