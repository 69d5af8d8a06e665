/*
 * Each click passes a fixed set of sample strings to StringUtils.stringLengthV2, mixing ASCII
 * letters, Chinese characters and escaped UTF-16 sequences.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.util.StringUtils

internal object StringLengthClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        StringUtils.stringLengthV2("我")
        StringUtils.stringLengthV2("a")
        StringUtils.stringLengthV2("\ud83d\ude04")
        // Both this string and the next hold 20 characters, one Chinese and one ASCII, so their
        // results can be compared.
        StringUtils.stringLengthV2("我在马路边捡到一分钱把它交到警察叔叔手里")
        StringUtils.stringLengthV2("longlongagothereisap")
        // Ten escaped symbols. The call two lines down passes the same ten plus one more surrogate
        // pair.
        StringUtils.stringLengthV2("\ud83d\ude04\ud83d\udc94\ud83d\ude0a\ud83d\ude22\u2708\ufe0f\ud83d\ude84\ud83d\ude87\ud83d\udc0e\ud83d\udc02\ud83c\udf7a")
        StringUtils.stringLengthV2("\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc66\u200d\ud83d\udc66我在马路边12ab")
        StringUtils.stringLengthV2("longlongagothereisaprincess")
        StringUtils.stringLengthV2("\ud83d\ude04\ud83d\udc94\ud83d\ude0a\ud83d\ude22\u2708\ufe0f\ud83d\ude84\ud83d\ude87\ud83d\udc0e\ud83d\udc02\ud83c\udf7a\ud83c\udf39")
        StringUtils.stringLengthV2("\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc66\u200d\ud83d\udc66我在马路边pickup")
        StringUtils.stringLengthV2("\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc66\u200d\ud83d\udc66我在马路边pickup")
    }
}
