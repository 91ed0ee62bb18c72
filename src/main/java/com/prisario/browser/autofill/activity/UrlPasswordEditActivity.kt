/*
 * Lists and edits the username and password rows saved for one site, through a PasswordAdapter
 * that does the row work. When adapter.isEditMode() is true, the add button and URL row are hidden
 * and one empty row is shown. Otherwise the stored passwords whose url equals the given site are
 * loaded, or an empty row is added if there are none. The adapter's callbacks show toasts and may
 * close the page. Pressing back saves any unsaved row as a draft before leaving.
 */
package com.prisario.browser.autofill.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prisario.browser.activity.base.WebBaseActivity
import d7.PasswordAdapter
import fast.explorer.web.browser.R
import g7.AutoFillRepository
import theme.ThemeManager
import app.util.KeyboardUtils
import util.ToastUtils
import kotlinx.coroutines.launch
import v7.ActivityThemeHelper

/**
 * Edits the saved passwords of one site. Unlike the other edit pages, the site arrives as an
 * Intent extra rather than through BundleStore.
 */
class UrlPasswordEditActivity : WebBaseActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context, url: String? = null) {
            val intent = Intent(context, UrlPasswordEditActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra becomes "", which gives the "add" title and makes the filter in initView
     * match only stored entries whose url is also "".
     */
    private val urlValue by lazy { intent.getStringExtra("url") ?: "" }

    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Created lazily on first use in initView, after the intent is available. Each callback first
     * checks that the activity is at least STARTED, so toasts and closing are skipped when the
     * page is not in the foreground.
     */
    private val adapter: PasswordAdapter by lazy {
        PasswordAdapter(
            showUrl = true,
            urlValue = urlValue,
            onDelete = {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    ToastUtils.showToast(this, getString(R.string.delete_success))
                    KeyboardUtils.hideKeyboard(currentFocus, this)
                    // Removing the last row closes the page; for example, deleting the only saved
                    // password leaves 0 items.
                    if (adapter.itemCount == 0) onBackPressed()
                }
            },
            onSave = {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    ToastUtils.showToast(this, getString(R.string.save_success))
                    KeyboardUtils.hideKeyboard(currentFocus, this)
                    // In edit mode a successful save closes the page. Otherwise the page stays
                    // open for more rows.
                    if (adapter.isEditMode()) onBackPressed()
                }
            }
        )
    }
    private var urlEditText: EditText? = null
    private var scrollView: NestedScrollView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_url_password_edit
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar = findViewById(R.id.toolbar_auto_fill)
        toolbar?.apply {
            setTitle(getString(if (urlValue.isNotBlank()) R.string.edit else R.string.add))
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        scrollView = findViewById(R.id.scroll_view)
        recyclerView = findViewById(R.id.recyclerView_auto_fill)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(this)
            // Nested scrolling is off, so the list scrolls together with the surrounding
            // NestedScrollView instead of on its own.
            it.isNestedScrollingEnabled = false
            it.adapter = adapter
        }
        // 添加一组数据
        findViewById<View>(R.id.add_auto_fill)?.apply {
            visibility = if (adapter.isEditMode()) View.GONE else View.VISIBLE
            setOnClickListener(this@UrlPasswordEditActivity)
        }
        // 添加url
        findViewById<View>(R.id.layout_url)?.apply {
            visibility = if (adapter.isEditMode()) View.GONE else View.VISIBLE
        }
        urlEditText = findViewById(R.id.et_url)
        urlEditText?.setText(urlValue)
        findViewById<View>(R.id.tv_save).apply {
            setOnClickListener(this@UrlPasswordEditActivity)
        }

        if (adapter.isEditMode()) {
            adapter.addEmptyRow()
        } else {
            lifecycleScope.launch {
                // The match is exact string equality on url, with no normalisation.
                val list = AutoFillRepository.getAllPasswords()
                    .filter {
                        it.url == urlValue
                    }
                if (list.isEmpty()) {
                    adapter.addEmptyRow()
                } else {
                    adapter.showPasswords(list)
                }
            }
        }
    }

    override fun getToolbarColor(): Int {
        return ActivityThemeHelper.getThemeColor()
    }


    override fun updateSystemBars() {
        super.updateSystemBars()
        ThemeManager.getInstance().applyToolbarTheme(toolbar)
        // A partial update with the "initTheme" payload asks the adapter to rebind every row for
        // the new theme.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "initTheme")
    }

    override fun onBackPressed() {
        // 返回键退出页面，缓存修改后的data
        if (adapter.hasPendingChanges()) {
            // The draft is saved before super.onBackPressed(), so it is stored before the page
            // finishes. clearPending() stops a second back press from saving the same draft again.
            AutoFillRepository.savePasswordDraft(adapter.pendingUrl(), adapter.pendingUsername(), adapter.pendingPassword())
            adapter.clearPending()
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.add_auto_fill -> {
                adapter.addEmptyRow()
                // The scroll is posted so it runs after the new row has been laid out, leaving it
                // in view at the bottom.
                scrollView?.post { scrollView?.fullScroll(View.FOCUS_DOWN) }
            }
            R.id.tv_save -> {
                val urlStr = urlEditText?.text.toString().trim()
                // A blank site shows the "site required" message and stops before anything is
                // passed to the adapter.
                if (urlStr.isBlank()) {
                    ToastUtils.showToast(this, getString(R.string.site_required))
                    return
                }
                // The page stays open after this save, unlike the adapter's onSave path in edit
                // mode.
                adapter.addUrl(urlStr)
                ToastUtils.showToast(this, getString(R.string.save_success))
                KeyboardUtils.hideKeyboard(currentFocus, this@UrlPasswordEditActivity)
            }
        }
    }
}
