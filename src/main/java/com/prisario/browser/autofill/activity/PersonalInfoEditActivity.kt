/*
 * Lets the user add or edit one saved set of personal details: name, phone, email, company and
 * address. start() puts the data (or null) into BundleStore, and initView reads it back, with null
 * meaning a new entry. Save checks phone and email, builds a PersonalInfoData that keeps the old
 * id, hands it to AutoFillRepository and closes the page. Delete is offered only when editing.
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
import f7.PersonalInfoData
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

class PersonalInfoEditActivity : WebBaseActivity() {

    companion object {
        fun start(context: Context, data: PersonalInfoData? = null) {
            // Uses the same "editData" key as CreditCardEditActivity; the cast in initView drops a
            // value of the wrong type to null.
            BundleStore.put("editData", data)
            val intent = Intent(context, PersonalInfoEditActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var toolbar: Toolbar? = null

    /**
     * The entry being edited; null means add mode. Its id is reused when saving.
     */
    private var infoData: PersonalInfoData? = null
    /**
     * Derived in initView; it picks the title, whether delete is visible, and the flag passed to
     * savePersonalInfo.
     */
    private var isNew = true

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info_edit
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing entry and one of another type both come back as null here, and either case
        // opens add mode.
        infoData = BundleStore.get("editData", true) as? PersonalInfoData
        isNew = infoData == null

        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.apply {
            setTitle(getString(if (isNew) R.string.add else R.string.edit))
            setNavigationOnClickListener {
                onBackPressed()
            }
        }

        // Each field is filled from infoData when editing and gets the shared tint; in add mode
        // infoData is null and the fields start empty.
        val etFirstName: EditText = findViewById(R.id.et_first_name)
        etFirstName.setText(infoData?.firstName)
        TintUtils.setTint(etFirstName, TintUtils.getTintColorList(etFirstName.resources))
        val etLastName: EditText = findViewById(R.id.et_last_name)
        etLastName.setText(infoData?.lastName)
        TintUtils.setTint(etLastName, TintUtils.getTintColorList(etLastName.resources))
        val etPhone: EditText = findViewById(R.id.et_phone)
        etPhone.setText(infoData?.phone)
        TintUtils.setTint(etPhone, TintUtils.getTintColorList(etPhone.resources))
        val etEmail: EditText = findViewById(R.id.et_email)
        etEmail.setText(infoData?.email)
        TintUtils.setTint(etEmail, TintUtils.getTintColorList(etEmail.resources))
        val etCompany: EditText = findViewById(R.id.et_company)
        etCompany.setText(infoData?.company)
        TintUtils.setTint(etCompany, TintUtils.getTintColorList(etCompany.resources))
        val etAddress: EditText = findViewById(R.id.et_address)
        etAddress.setText(infoData?.address)
        TintUtils.setTint(etAddress, TintUtils.getTintColorList(etAddress.resources))

        // Delete stays hidden for a new entry.
        findViewById<TextView>(R.id.tv_delete).apply {
            text = context.getString(R.string.delete)
            visibility = if (isNew) View.GONE else View.VISIBLE
            setOnClickListener {
                // Launched on lifecycleScope, so it is cancelled if the activity is destroyed.
                lifecycleScope.launch {
                    // With no loaded entry, nothing is deleted and no toast is shown.
                    infoData?.let {
                        AutoFillRepository.deletePersonalInfo(it)
                        ToastUtils.showToast(this@PersonalInfoEditActivity, getString(R.string.delete_success))
                    }
                    onBackPressed() // Close regardless
                }
            }
        }

        findViewById<TextView>(R.id.tv_save).apply {
            text = context.getString(R.string.save_2)
            setOnClickListener {
                // Every field is trimmed. First name, last name, address and company are saved as
                // typed, even when empty.
                val firstNameStr = etFirstName.text.toString().trim()
                val lastNameStr = etLastName.text.toString().trim()
                val phoneStr = etPhone.text.toString().trim()
                val emailStr = etEmail.text.toString().trim()
                val addressStr = etAddress.text.toString().trim()
                val companyStr = etCompany.text.toString().trim()

                // The checks run in order: phone present, phone format, email present, email
                // format. Only the first failure is reported; for example, a blank phone with a
                // bad email shows just the phone message.
                if (phoneStr.isBlank()) {
                    ToastUtils.showToast(this@PersonalInfoEditActivity, getString(R.string.phone_required))
                    return@setOnClickListener
                }

                if (!AutoFillValidator.isValid(AutoFillValidator.ValidatorType.PHONE, phoneStr)) {
                    ToastUtils.showToast(this@PersonalInfoEditActivity, getString(R.string.phone_format_tips_01))
                    return@setOnClickListener
                }

                if (emailStr.isBlank()) {
                    ToastUtils.showToast(this@PersonalInfoEditActivity, getString(R.string.email_required))
                    return@setOnClickListener
                }

                if (!AutoFillValidator.isValid(AutoFillValidator.ValidatorType.EMAIL, emailStr)) {
                    ToastUtils.showToast(this@PersonalInfoEditActivity, getString(R.string.email_format_tips_01))
                    return@setOnClickListener
                }

                // A new entry gets id -1. An edited entry keeps its id, so an entry with id 12 is
                // saved again with id 12.
                val newData = PersonalInfoData(
                    firstName = firstNameStr,
                    lastName = lastNameStr,
                    phone = phoneStr,
                    email = emailStr,
                    address = addressStr,
                    company = companyStr,
                    id = infoData?.id ?: -1
                )
                AutoFillRepository.savePersonalInfo(isNew, newData)
                // The keyboard is hidden before the page closes.
                KeyboardUtils.hideKeyboard(currentFocus, this@PersonalInfoEditActivity)
                ToastUtils.showToast(this@PersonalInfoEditActivity, getString(R.string.save_success))
                onBackPressed()
            }
        }
    }

    override fun getToolbarColor(): Int {
        return ActivityThemeHelper.getThemeColor()
    }


    /**
     * Applies the toolbar theme after the base class has updated the system bars.
     */
    override fun updateSystemBars() {
        super.updateSystemBars()
        ThemeManager.getInstance().applyToolbarTheme(toolbar)
    }
}
