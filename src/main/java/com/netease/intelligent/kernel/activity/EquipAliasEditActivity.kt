/*
 * Lets the user rename the alias of an Equip passed in through the launching Intent, then saves it
 * and hands the updated Equip back as the activity result. Callers build the Intent with
 * bindIntent, which stores the Equip under RESULT_KEY_EQUIP and an optional hint. init pre-fills
 * the field and then installs a watcher. Every later text change sets mIsEdited and rebuilds the
 * menu, which enables the save item. save validates and trims the text, writes it into the shared
 * mEquip, sends it through EquipPresenter on the io scheduler, and returns the result only on
 * success.
 */
package com.netease.intelligent.kernel.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.text.isBlank
import kotlin.text.trim

class EquipAliasEditActivity : BaseActivity() {

    private val MAX_LENGTH = 10
    private val mInputET by bindView<EditText>(R.id.et_input)
    private val mClearIV by bindView<ImageView>(R.id.iv_clear)
    /**
     * Stays false until the first text change after init, so the save item starts disabled; it is
     * never reset to false.
     */
    private var mIsEdited = false

    private val mEquip by lazy { intent.getSerializableExtra(RESULT_KEY_EQUIP) as Equip }
    private val mHint by lazy { intent.getStringExtra("hint") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_text_edit)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_bar_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called again after each invalidateOptionsMenu, so the save item's enabled state and its
     * colour (blue when edited, gray otherwise) track mIsEdited; the title is sized 18 with the
     * dip flag set.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_save).let {
            it.isEnabled = mIsEdited
            val title = SpannableStringBuilder("保存")
            title.setSpan(AbsoluteSizeSpan(18, true), 0, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            title.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, if (mIsEdited) {R.color.blue_700B_303AB2} else {R.color.gray_500T_E0E4E8})),
                0,
                title.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.title = title
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        window.setBackgroundDrawableResource(R.color.fill_4)
        mInputET.hint = mHint
        // Falls back to the device name when the alias is null or empty, so the field always
        // starts with something editable.
        val alias = if (mEquip.alias.isNullOrEmpty()) mEquip.name else mEquip.alias
        mInputET.setText(alias)
        mInputET.setSelection(alias?.length ?: 0)
        // The length filter is installed after the field is pre-filled, so it limits later typing
        // and pasting to 10 characters but does not cut the pre-filled text.
        mInputET.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        mInputET.maxLines = 1
        mInputET.ellipsize = TextUtils.TruncateAt.END
        // Added after setText, so filling in the starting text does not count as an edit.
        mInputET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mIsEdited = true
                invalidateOptionsMenu()
            }
        })
        // Focus and the soft keyboard are requested 500 ms after setup, not right away.
        mInputET.postDelayed(object : Runnable {
            override fun run() {
                mInputET.requestFocus()
                UIUtils.showSoftInput(mInputET)
            }
        }, 500)
        mClearIV.setOnClickListener {
            // Clearing the field counts as an edit and enables save, but check then rejects the
            // empty text.
            mInputET.setText(null as String?)
        }
    }

    private fun save() {
        if (check()) {
            // Trimming strips surrounding whitespace, e.g. "  Lamp " is saved as "Lamp". check has
            // already rejected whitespace-only input, so the trimmed text is never empty.
            val inputStr = mInputET.text.trim()
            mInputET.setText(inputStr)
            mEquip.alias = inputStr.toString()
            val equip = mEquip
            EquipPresenter.get(equip.productId).updateEquip(equip).subscribeOn(Schedulers.io())
                .handleNetworkError(this).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showSuccMask(R.string.kernel_equip_alias_edit_success)
                    val intent = Intent()
                    intent.putExtra(RESULT_KEY_EQUIP, equip)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }, { L.exception(it) })
        }
    }

    private fun check(): Boolean {
        val inputStr = mInputET.text
        // isBlank also treats whitespace-only text as empty, so "   " shows the alert and stops
        // the save.
        if (inputStr.isBlank()) {
            showAlertMask(R.string.kernel_equip_alias_edit_empty)
            return false
        }
        return true
    }

    companion object {
        fun bindIntent(context: Context, equip: Equip, hint: String? = null): Intent {
            return Intent(context, EquipAliasEditActivity::class.java).apply {
                putExtra(RESULT_KEY_EQUIP, equip)
                putExtra("hint", hint)
            }
        }

        /**
         * The same key carries the Equip both into the activity and back out in the result Intent.
         */
        const val RESULT_KEY_EQUIP = "equip"
    }
}
