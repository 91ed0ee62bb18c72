package g7

import android.content.Context
import android.content.SharedPreferences
import f7.CreditCardData
import f7.PersonalInfoData
import f7.UrlPasswordData
import org.json.JSONArray
import org.json.JSONObject
import util.AppContext

/**
 * The saved autofill entries: credit cards, personal details and site sign-ins, each list kept as
 * JSON in a preferences file of its own (so resetting the settings leaves them).
 */
object AutoFillRepository {
    private const val CARDS = "cards"
    private const val INFOS = "personal_infos"
    private const val PASSWORDS = "passwords"

    private fun prefs(): SharedPreferences =
        AppContext.getInstance().context.getSharedPreferences("auto_fill", Context.MODE_PRIVATE)

    private fun read(key: String): MutableList<JSONObject> {
        val array = JSONArray(prefs().getString(key, "[]"))
        return MutableList(array.length()) { array.getJSONObject(it) }
    }

    private fun write(key: String, list: List<JSONObject>) {
        prefs().edit().putString(key, JSONArray(list).toString()).apply()
    }

    /** Adds the entry under a new id, or replaces the stored entry of the same id; returns the id. */
    private fun save(key: String, isNew: Boolean, entry: JSONObject, id: Long): Long {
        val list = read(key)
        if (isNew) {
            val next = prefs().getLong("next_id", 1)
            prefs().edit().putLong("next_id", next + 1).apply()
            list.add(entry.put("id", next))
            write(key, list)
            return next
        } else {
            val i = list.indexOfFirst { it.getLong("id") == id }
            if (i >= 0) list[i] = entry.put("id", id) else list.add(entry.put("id", id))
        }
        write(key, list)
        return id
    }

    private fun delete(key: String, id: Long) {
        write(key, read(key).filter { it.getLong("id") != id })
    }

    fun getCreditCards(): List<CreditCardData> = read(CARDS).map {
        CreditCardData(it.getString("number"), it.getString("holderName"), it.getLong("id"))
    }

    fun saveCreditCard(isNew: Boolean, data: CreditCardData) {
        save(CARDS, isNew,
        JSONObject().put("number", data.number).put("holderName", data.holderName), data.id)
    }

    fun deleteCreditCard(data: CreditCardData) = delete(CARDS, data.id)

    fun getPersonalInfos(): List<PersonalInfoData> = read(INFOS).map {
        PersonalInfoData(it.getString("firstName"), it.getString("lastName"), it.getString("phone"),
            it.getString("email"), it.getString("address"), it.getString("company"), it.getLong("id"))
    }

    fun savePersonalInfo(isNew: Boolean, data: PersonalInfoData) {
        save(INFOS, isNew,
        JSONObject().put("firstName", data.firstName).put("lastName", data.lastName).put("phone", data.phone)
            .put("email", data.email).put("address", data.address).put("company", data.company), data.id)
    }

    fun deletePersonalInfo(data: PersonalInfoData) = delete(INFOS, data.id)

    fun getAllPasswords(): List<UrlPasswordData> = read(PASSWORDS).map {
        UrlPasswordData(it.getString("url"), it.getString("username"), it.getString("password"), it.getLong("id"))
    }

    fun savePassword(isNew: Boolean, data: UrlPasswordData): Long = save(PASSWORDS, isNew,
        JSONObject().put("url", data.url).put("username", data.username).put("password", data.password), data.id)

    fun deletePassword(data: UrlPasswordData) = delete(PASSWORDS, data.id)

    /**
     * Keeps a sign-in typed but not saved when the page was left, unless it has no site to belong
     * to or is stored already.
     */
    fun savePasswordDraft(url: String?, username: String?, password: String?) {
        if (url.isNullOrBlank()) return
        val draft = UrlPasswordData(url, username ?: "", password ?: "")
        if (getAllPasswords().none { it.copy(id = -1) == draft }) savePassword(true, draft)
    }
}
