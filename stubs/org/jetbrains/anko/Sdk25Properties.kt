// Small working replacement for the two Anko view properties the app sets (org.jetbrains.anko,
// which no registry here serves): not the library's code.
@file:JvmName("Sdk25PropertiesKt")

package org.jetbrains.anko

import android.widget.ImageView
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var ImageView.imageResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("imageResource is write-only")
    set(value) = setImageResource(value)
