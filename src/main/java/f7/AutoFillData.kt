package f7

/** A saved credit card; id -1 until the repository stores it. */
data class CreditCardData(val number: String, val holderName: String, val id: Long = -1)

/** A saved set of personal details; id -1 until the repository stores it. */
data class PersonalInfoData(
    val firstName: String,
    val lastName: String,
    val phone: String,
    val email: String,
    val address: String,
    val company: String,
    val id: Long = -1
)

/** A saved sign-in of a site; id -1 until the repository stores it. */
data class UrlPasswordData(val url: String, val username: String, val password: String, val id: Long = -1)
