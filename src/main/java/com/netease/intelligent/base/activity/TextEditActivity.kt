/*
 * Shows a single text field that the caller configures through extras built by bindIntent, and
 * returns the trimmed text as an activity result. init reads the extras, installs a byte-length
 * input filter, a line limit and a change watcher, and fills an optional grid of preset texts.
 * Edits enable the confirm menu item. Confirming runs check, which tests the minimum byte length
 * and then the caller's checker lambda; if both pass, save sets RESULT_OK and finishes. The lambda
 * is handed over through a companion field, so bindIntent must be called before the launch it
 * belongs to.
 */
package com.netease.intelligent.base.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.DividerItemDecoration

/**
 * 文本编辑页
 */
class TextEditActivity : BaseActivity() {
    /**
     * Copy of the companion checker taken in init; onDestroy compares the shared field against it
     * to decide whether to clear that field.
     */
    private var mEditChecker: ((String) -> String?)? = null
    /**
     * Stays false until the first text change after init, which keeps the confirm item disabled;
     * the default text is set before the watcher is added, so it does not count as an edit.
     */
    private var mIsEdited = false

    private val OPTION_SPAN_COUNT = 4

    private val mInputET: EditText by bindView(R.id.et_input)
    private val mClearIV: ImageView by bindView(R.id.iv_clear)
    private val mOptionRV: RecyclerView by bindView(R.id.rv_option)

    private val mTitle: String? by lazy { intent.getStringExtra(EXTRA_KEY_TITLE) }
    private val mHint: String? by lazy { intent.getStringExtra(EXTRA_KEY_HINT) }
    private val mDefaultText: String? by lazy { intent.getStringExtra(EXTRA_KEY_DEFAULT_TEXT) }
    /**
     * Byte counts everywhere use the UTF-8 bytes of the text. An extra that is missing or was put
     * as null reads as -1, which turns the limit off; the same holds for the maximum byte length
     * and the line limit.
     */
    private val mMinByteLength: Int by lazy {
        intent.getIntExtra(
            EXTRA_KEY_MIN_BYTE_LENGTH,
            -1
        )
    }
    private val mMaxByteLength: Int by lazy {
        intent.getIntExtra(
            EXTRA_KEY_MAX_BYTE_LENGTH,
            -1
        )
    }
    private val mMaxLine: Int by lazy { intent.getIntExtra(EXTRA_KEY_MAX_LINE, -1) }
    private val mOptionTexts: Array<String>? by lazy {
        intent.getStringArrayExtra(
            EXTRA_KEY_OPTION_TEXTS
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_edit)
        init()
    }

    override fun onDestroy() {
        // Clears the shared checker only when this instance is really leaving and no newer
        // bindIntent has replaced it; a configuration change keeps it for the recreated instance.
        if (isFinishing && editChecker === mEditChecker) {
            editChecker = null
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_bar_confirm, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs again after each invalidateOptionsMenu call from the text watcher.
        menu?.findItem(R.id.menu_confirm)?.isEnabled = mIsEdited
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_confirm) {
            save();   return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // A lambda cannot travel in the Intent, so bindIntent parks it in the companion. It stays
        // there until this activity finishes, so a recreated instance reads it again.
        mEditChecker =
            editChecker
        window.setBackgroundDrawableResource(R.color.fill_4)
        title = mTitle
        mInputET.hint = mHint
        mInputET.setText(mDefaultText)
        mInputET.setSelection(mDefaultText?.length ?: 0)
        if (mMaxByteLength >= 0) {
            // Replaces any existing filters. Each insertion has its whitespace removed and is cut
            // so the whole text stays within mMaxByteLength bytes; setText calls, including option
            // taps, pass through the same filter.
            mInputET.filters = arrayOf<InputFilter>(object : InputFilter {
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    val newText = StringBuilder()
                    val sub = source.subSequence(start, end)
                    for (i in sub.indices) {
                        val char = sub[i] // 去除文本中的空字符
                        if (!char.isWhitespace()) {
                            newText.append(char)
                        }
                    }
                    val resultText = newText.toString()
                    val destLength = dest.toString().toByteArray().size // 旧文本总长度
                    val replaceLength =
                        dest.subSequence(dstart, dend).toString().toByteArray().size // 需要替换的长度
                    val sourceLength = resultText.toByteArray().size // 输入文本长度
                    // Bytes still free once the replaced span is removed. Example: limit 10, the
                    // field holds 8 one-byte chars, and "xyz" is typed at the end: replaceLength
                    // 0, remainLength 2, sourceLength 3.
                    val remainLength = mMaxByteLength - (destLength - replaceLength)
                    if (remainLength <= 0) { // 无剩余可添加内容字节数时, 返回空字串
                        return ""
                    }
                    // Keeps the longest prefix whose byte size fits. Continuing the example, the
                    // prefixes "", "x" and "xy" fit, so nContent ends at 2 and "xy" is inserted. A
                    // character that needs 3 bytes when only 2 are free yields an empty result.
                    if (remainLength < sourceLength) {
                        var nContent = 0
                        var i = 0
                        val length = resultText.length
                        while (i < length) {
                            val subString = resultText.subSequence(0, i).toString()
                            val stringLength = subString.toByteArray().size
                            if (stringLength > remainLength) {
                                break
                            }
                            nContent = i // 剩余数 < 文本长度, 截取不超过剩余字节长度的文本
                            i++
                        }
                        return resultText.subSequence(0, nContent)
                    }
                    return resultText
                }
            })
        }
        if (mMaxLine >= 0) {
            mInputET.maxLines = mMaxLine
        }
        mInputET.ellipsize = TextUtils.TruncateAt.END
        mInputET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mIsEdited = true
                invalidateOptionsMenu()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        mInputET.postDelayed({
            mInputET.requestFocus()
            UIUtils.showSoftInput(mInputET)
        }, 500)
        // Clearing goes through the watcher like any edit, so confirm can become enabled with
        // empty text; check then applies the minimum length.
        mClearIV.setOnClickListener { mInputET.setText(null) }
        // The grid appears whenever the extra was supplied; an empty array still shows it, with no
        // items.
        if (mOptionTexts != null) {
            mOptionRV.visibility = View.VISIBLE
            mOptionRV.layoutManager = GridLayoutManager(this, OPTION_SPAN_COUNT)
            mOptionRV.adapter = OptionAdapter()
            mOptionRV.addItemDecoration(
                DividerItemDecoration(
                    UIUtils.dip2px(10),
                    0
                )
            ) // 间距
        } else {
            mOptionRV.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless check passes; otherwise the result intent carries the text under
     * RESULT_KEY_TEXT and the activity finishes.
     */
    private fun save() {
        if (check()) {
            val text = mInputET.text.toString().trim() // 需去除首尾空白字符
            val resultIntent = Intent().apply {
                putExtra(RESULT_KEY_TEXT, text)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Returns false after showing a warning. The minimum byte length is tested first: a minimum of
     * exactly 1 uses the non-empty message, and any other minimum uses the message with the
     * number. The caller's checker runs next, and a non-null return is its warning text.
     */
    private fun check(): Boolean {
        val length = mInputET.text.toString().toByteArray().size
        if (mMinByteLength >= 0 && length < mMinByteLength) {
            val warning: String = if (mMinByteLength == 1) {
                resources.getString(
                    R.string.widget_editable_dialog_length_limit_empty,
                    getTitle()
                )
            } else {
                resources.getString(
                    R.string.widget_editable_dialog_length_limit_min,
                    getTitle(), mMinByteLength.toString()
                )
            }
            showAlertMask(warning)
            return false
        }
        val editChecker = mEditChecker
        val warning: String? = editChecker?.invoke(mInputET.text.toString())
        if (warning != null) {
            showAlertMask(warning)
            return false
        }
        return true
    }

    private class OptionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The option item layout's root view must be a TextView, or this cast fails.
         */
        val textTV: TextView = itemView as TextView
    }

    private inner class OptionAdapter : RecyclerView.Adapter<OptionVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionVH {
            val view = layoutInflater.inflate(
                R.layout.activity_text_edit_option,
                parent,
                false
            )
            return OptionVH(view)
        }

        override fun getItemCount(): Int {
            return mOptionTexts?.size ?: 0
        }

        /**
         * Tapping an option replaces the whole input and puts the cursor at its end.
         */
        override fun onBindViewHolder(holder: OptionVH, position: Int) {
            val text = mOptionTexts?.getOrNull(position)
            if (text != null) {
                holder.textTV.text = text
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mInputET.setText(text)
                        mInputET.setSelection(text.length)
                    }
                })
            }
        }
    }


    interface EditChecker {
        fun onCheck(text: String): String?
    }

    companion object {
        private const val EXTRA_KEY_TITLE = "title"
        private const val EXTRA_KEY_HINT = "hint"
        private const val EXTRA_KEY_DEFAULT_TEXT = "defaultText"
        private const val EXTRA_KEY_MIN_BYTE_LENGTH = "minByteLength"
        private const val EXTRA_KEY_MAX_BYTE_LENGTH = "maxByteLength"
        private const val EXTRA_KEY_MAX_LINE = "maxLine"
        private const val EXTRA_KEY_OPTION_TEXTS = "optionTexts"

        /**
         * Key under which save returns the trimmed text.
         */
        val RESULT_KEY_TEXT = "text"

        /**
         * This is shared by all launches. Only the most recent bindIntent's checker exists, and
         * each instance that runs init() reads it.
         */
        private var editChecker: ((String) -> String?)? = null

        /**
         * Builds the launch intent and, as a side effect, overwrites the shared checker with
         * editChecker, even when that is null. Null numeric arguments are read back as -1, so by
         * default no byte limits apply while maxLine is 1.
         */
        fun bindIntent(
            context: Context,
            title: String = "", hint: String? = null, defaultText: String? = null,
            minByteLength: Int? = null, maxByteLength: Int? = null, maxLine: Int? = 1,
            optionTexts: Array<String>? = null, editChecker: ((String) -> String?)? = null
        ): Intent {
            val intent = Intent(context, TextEditActivity::class.java)
            intent.putExtra(EXTRA_KEY_TITLE, title)
            intent.putExtra(EXTRA_KEY_HINT, hint)
            intent.putExtra(EXTRA_KEY_DEFAULT_TEXT, defaultText)
            intent.putExtra(EXTRA_KEY_MIN_BYTE_LENGTH, minByteLength)
            intent.putExtra(EXTRA_KEY_MAX_BYTE_LENGTH, maxByteLength)
            intent.putExtra(EXTRA_KEY_MAX_LINE, maxLine)
            intent.putExtra(EXTRA_KEY_OPTION_TEXTS, optionTexts)
            this.editChecker = editChecker
            return intent
        }
    }
}
