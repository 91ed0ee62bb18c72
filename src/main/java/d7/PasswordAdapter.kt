/*
 * The adapter keeps the rows in memory, and each holder mirrors one row into two text fields. The
 * holder's watchers write every edit back into the bound row and mark it dirty. addUrl stores the
 * filled rows and takes the ids it gets back, and the delete button drops a row from the list and,
 * if it has an id, from the store. The pending methods let a caller read and clear unsaved edits.
 */
package d7

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import f7.UrlPasswordData
import fast.explorer.web.browser.R
import g7.AutoFillRepository
import j9.TintUtils

/**
 * The sign-in rows (user name and password) of one site. A row is stored when the site is saved
 * (addUrl) and removed from the store with its delete button. An adapter that shows no site field
 * edits a single sign-in.
 */
class PasswordAdapter(
    private val showUrl: Boolean,
    urlValue: String,
    private val onDelete: () -> Unit,
    private val onSave: () -> Unit
) : RecyclerView.Adapter<PasswordAdapter.Holder>() {

    /**
     * An id of -1 marks a row not yet stored. dirty is set by typing and cleared by addUrl or
     * clearPending.
     */
    internal class Row(var id: Long, var username: String, var password: String, var dirty: Boolean = false)

    private val rows = mutableListOf<Row>()
    /**
     * addUrl replaces this, and delete and pendingUrl use the current value.
     */
    private var url = urlValue

    fun isEditMode(): Boolean = !showUrl

    fun addEmptyRow() {
        rows.add(Row(-1, "", ""))
        notifyItemInserted(rows.size - 1)
    }

    /**
     * Loaded rows start clean, since no edit has been typed into them.
     */
    fun showPasswords(list: List<UrlPasswordData>) {
        rows.clear()
        list.forEach { rows.add(Row(it.id, it.username, it.password)) }
        notifyDataSetChanged()
    }

    /** Stores every filled row under the site. */
    fun addUrl(urlStr: String) {
        url = urlStr
        // A row with both fields blank is skipped, so it keeps id -1 and its dirty flag. The first
        // argument is true only for a row still at -1. The value returned becomes the row's id, so
        // a later addUrl passes false for that row.
        rows.filter { it.username.isNotBlank() || it.password.isNotBlank() }.forEach {
            it.id = AutoFillRepository.savePassword(it.id == -1L, UrlPasswordData(url, it.username, it.password, it.id))
            it.dirty = false
        }
        onSave()
    }

    fun hasPendingChanges(): Boolean = rows.any { it.dirty }

    fun pendingUrl(): String? = url

    /**
     * Reads the first dirty row in list order, or null when none is dirty. With two edited rows,
     * only the first is reported.
     */
    fun pendingUsername(): String? = rows.firstOrNull { it.dirty }?.username

    fun pendingPassword(): String? = rows.firstOrNull { it.dirty }?.password

    fun clearPending() {
        rows.forEach { it.dirty = false }
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_auto_fill_password, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(rows[position])
    }

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // An "initTheme" payload only re-tints, leaving the typed text and cursor alone. An empty
        // or other payload list rebinds the row in full.
        if (payloads.contains("initTheme")) holder.tint() else onBindViewHolder(holder, position)
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val username: EditText = view.findViewById(R.id.et_username)
        private val password: EditText = view.findViewById(R.id.et_password)
        private var row: Row? = null

        init {
            username.addTextChangedListener(watcher { row?.username = it })
            password.addTextChangedListener(watcher { row?.password = it })
            view.findViewById<View>(R.id.tv_row_delete).setOnClickListener {
                val position = bindingAdapterPosition
                // The position is NO_POSITION while the row is being removed or laid out, and a
                // tap then does nothing.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val removed = rows.removeAt(position)
                // A row that was never stored is only dropped from the list. A stored one is
                // deleted under the current url.
                if (removed.id != -1L) AutoFillRepository.deletePassword(UrlPasswordData(url, removed.username, removed.password, removed.id))
                notifyItemRemoved(position)
                onDelete()
            }
        }

        private fun watcher(set: (String) -> Unit) = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // bind sets row to null around its setText calls. Without that, a recycled holder
                // would write the new row's text into the old row and mark it dirty.
                val current = row ?: return
                set(s.toString())
                current.dirty = true
            }
        }

        internal fun bind(r: Row) {
            row = null
            username.setText(r.username)
            password.setText(r.password)
            row = r
            tint()
        }

        fun tint() {
            TintUtils.setTint(username, TintUtils.getTintColorList(username.resources))
            TintUtils.setTint(password, TintUtils.getTintColorList(password.resources))
        }
    }
}
