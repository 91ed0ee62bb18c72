/*
 * Lets the user add a saved credit card or edit an existing one. The caller stores the card (or
 * null) in BundleStore through start(), and initView reads it back once; a null card puts the page
 * in add mode. Save checks the number, builds a new CreditCardData that keeps the old id, passes
 * it to AutoFillRepository and closes the page. Delete is shown only when editing and closes the
 * page afterwards.
 */
package com.prisario.browser.autofill.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.prisario.browser.activity.base.WebBaseActivity
import f7.CreditCardData
import fast.explorer.web.browser.R
import g7.AutoFillRepository
import g7.AutoFillValidator
import theme.ThemeManager
import app.util.KeyboardUtils
import app.util.BundleStore
import j9.TintUtils
import util.ToastUtils
import kotlinx.coroutines.launch
import v7.ActivityThemeHelper

class CreditCardEditActivity : WebBaseActivity() {

    companion object {
        fun start(context: Context, data: CreditCardData? = null) {
            // The card is handed over through BundleStore under "editData", not through the
            // Intent. PersonalInfoEditActivity uses the same key, so a value of another type comes
            // back as null here.
            BundleStore.put("editData", data)
            val intent = Intent(context, CreditCardEditActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var toolbar: Toolbar? = null

    /**
     * The card being edited; null means a new card. Its id is carried into the saved copy.
     */
    private var cardData: CreditCardData? = null
    /**
     * Set in initView from cardData; it picks the title, whether delete is shown, and the flag
     * passed to saveCreditCard.
     */
    private var isNew = true

    override fun getLayoutId(): Int {
        return R.layout.activity_credit_card_edit
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The safe cast turns both a missing entry and an entry of another type into null, so
        // either case opens the page in add mode.
        cardData = BundleStore.get("editData", true) as? CreditCardData
        isNew = cardData == null

        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.apply {
            setTitle(getString(if (isNew) R.string.add else R.string.edit))
            setNavigationOnClickListener {
                onBackPressed()
            }
        }

        val etCardNumber: EditText = findViewById(R.id.et_card_number)
        etCardNumber.setText(cardData?.number)
        TintUtils.setTint(etCardNumber, TintUtils.getTintColorList(etCardNumber.resources))
        val etCardHolder: EditText = findViewById(R.id.et_cardholder)
        etCardHolder.setText(cardData?.holderName)
        TintUtils.setTint(etCardHolder, TintUtils.getTintColorList(etCardHolder.resources))

        // Hidden for a new card, since there is nothing stored to delete.
        findViewById<TextView>(R.id.tv_delete).apply {
            text = context.getString(R.string.delete)
            visibility = if (isNew) View.GONE else View.VISIBLE
            setOnClickListener {
                // Runs on lifecycleScope, so the work is cancelled if the activity is destroyed
                // first.
                lifecycleScope.launch {
                    cardData?.let {
                        AutoFillRepository.deleteCreditCard(it)
                        ToastUtils.showToast(this@CreditCardEditActivity, getString(R.string.delete_success))
                    }
                    onBackPressed() // Close regardless
                }
            }
        }

        findViewById<TextView>(R.id.tv_save).apply {
            text = context.getString(R.string.save_2)
            setOnClickListener {
                // Both fields are trimmed. Only the number is checked below, so an empty holder
                // name is saved as an empty string.
                val cardNum = etCardNumber.text.toString().trim()
                val cardHolder = etCardHolder.text.toString().trim()

                // The blank check comes before the format check, so an empty field gets the
                // "required" message rather than the format message.
                if (cardNum.isBlank()) {
                    ToastUtils.showToast(this@CreditCardEditActivity, getString(R.string.card_num_required))
                    return@setOnClickListener
                }

                if (!AutoFillValidator.isValid(AutoFillValidator.ValidatorType.CREDIT_CARD_NUMBER, cardNum)) {
                    ToastUtils.showToast(this@CreditCardEditActivity, getString(R.string.card_num_format_tips_01))
                    return@setOnClickListener
                }

                // A new card gets id -1. An edited card keeps its id, so editing card 7 saves with
                // id 7.
                val newData = CreditCardData(
                    number = cardNum,
                    holderName = cardHolder,
                    id = cardData?.id ?: -1
                )
                AutoFillRepository.saveCreditCard(isNew, newData)
                // The keyboard is hidden before the page closes.
                KeyboardUtils.hideKeyboard(currentFocus, this@CreditCardEditActivity)
                ToastUtils.showToast(this@CreditCardEditActivity, getString(R.string.save_success))
                onBackPressed()
            }
        }
    }

    override fun getToolbarColor(): Int {
        return ActivityThemeHelper.getThemeColor()
    }


    /**
     * The base class updates the system bars first; then the theme is applied to the toolbar found
     * in initView.
     */
    override fun updateSystemBars() {
        super.updateSystemBars()
        ThemeManager.getInstance().applyToolbarTheme(toolbar)
    }
}
