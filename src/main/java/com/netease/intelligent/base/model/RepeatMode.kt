/*
 * Pairs a weekly repeat category with a seven-bit day mask, where bit 0 is Monday and bit 6 is
 * Sunday. fromCode classifies a mask into a Type, and fromType maps the four preset types back to
 * their masks. The isXxxPick tests each read a single bit. getTypeString turns the pair into text
 * built from app string resources. The constructor is public, so type and code can disagree, which
 * is why getTypeString rechecks the code for Customize.
 */
package com.netease.intelligent.base.model

import android.content.Context
import com.netease.intelligent.base.R

data class RepeatMode(val type: Type, val code: Int) {
    /**
     * Once has no day bits, EveryDay has all seven (0x7f), WorkingDay covers Monday to Friday
     * (0x1f), and Weekend covers Saturday and Sunday (0x60). Customize stands for any other mask.
     */
    enum class Type {
        Once,
        EveryDay,
        WorkingDay,
        Weekend,
        Customize
    }

    companion object {
        /**
         * Any code that is not one of the four preset masks becomes Customize. Examples are 0x15
         * (Monday, Wednesday, Friday) and any value with bits above 0x40.
         */
        fun fromCode(code: Int): RepeatMode {
            val type = when (code) {
                0x7f -> RepeatMode.Type.EveryDay
                0x1f -> RepeatMode.Type.WorkingDay
                0x60 -> RepeatMode.Type.Weekend
                0x0 -> RepeatMode.Type.Once
                else -> RepeatMode.Type.Customize
            }
            return RepeatMode(type, code)
        }

        /**
         * Customize has no single mask, so it reaches else and throws IllegalArgumentException.
         * Custom days must come through fromCode or the constructor.
         */
        fun fromType(type: Type): RepeatMode {
            val code = when (type) {
                Type.Once -> 0
                Type.EveryDay -> 0x7f
                Type.WorkingDay -> 0x1f
                Type.Weekend -> 0x60
                else -> throw IllegalArgumentException()
            }
            return RepeatMode(type, code)
        }
    }

    /**
     * Kotlin's infix and binds tighter than >, so this reads (code and 0x01) > 0. Each following
     * day uses the next higher bit, ending with Sunday at 0x40.
     */
    fun isMondayPick() = code and 0x01 > 0
    fun isTuesdayPick() = code and 0x02 > 0
    fun isWednesdayPick() = code and 0x04 > 0
    fun isThursdayPick() = code and 0x08 > 0
    fun isFridayPick() = code and 0x10 > 0
    fun isSaturdayPick() = code and 0x20 > 0
    fun isSundayPick() = code and 0x40 > 0

    /**
     * Each preset type maps straight to one string without looking at code. Only Customize
     * inspects the mask.
     */
    fun getTypeString(context: Context): String {
        return when (type) {
            Type.Once -> context.resources.getString(R.string.widget_week_repeat_once)
            Type.EveryDay -> context.resources.getString(R.string.everyday)
            Type.WorkingDay -> context.resources.getString(R.string.working_day)
            Type.Weekend -> context.resources.getString(R.string.weekend)
            // Rechecks the preset masks because a Customize built through the constructor may
            // still hold 0, 0x7f, 0x1f or 0x60. Those codes get the same text as their preset
            // types.
            Type.Customize -> {
                if (code == 0) {
                    context.resources.getString(R.string.widget_week_repeat_once)
                } else {
                    if (code == 0x7f) {
                        context.resources.getString(R.string.everyday)
                    } else {
                        when (code) {
                            0x1f -> context.resources.getString(R.string.working_day)
                            0x60 -> context.resources.getString(R.string.weekend)
                            else -> {
                                val str = context.resources.getString(R.string.widget_week_repeat_split)
                                // Starts with the "every" text and appends the picked days in
                                // Monday-to-Sunday order, each followed by the separator. For
                                // example, 0x15 gives every, Monday, sep, Wednesday, sep, Friday,
                                // sep.
                                val customMode = StringBuilder(context.resources.getString(R.string.every))
                                if (isMondayPick()) {
                                    customMode.append(context.resources.getString(R.string.monday)).append(str)
                                }
                                if (isTuesdayPick()) {
                                    customMode.append(context.resources.getString(R.string.tuesday)).append(str)
                                }
                                if (isWednesdayPick()) {
                                    customMode.append(context.resources.getString(R.string.wednesday)).append(str)
                                }
                                if (isThursdayPick()) {
                                    customMode.append(context.resources.getString(R.string.thursday)).append(str)
                                }
                                if (isFridayPick()) {
                                    customMode.append(context.resources.getString(R.string.friday)).append(str)
                                }
                                if (isSaturdayPick()) {
                                    customMode.append(context.resources.getString(R.string.saturday)).append(str)
                                }
                                if (isSundayPick()) {
                                    customMode.append(context.resources.getString(R.string.sunday)).append(str)
                                }
                                // deleteCharAt removes exactly one character, the end of the
                                // separator that follows the last picked day.
                                if (customMode.isNotEmpty()) {
                                    customMode.deleteCharAt(customMode.length - 1)
                                }
                                customMode.toString()
                            }
                        }
                    }
                }
            }
        }
    }
}
