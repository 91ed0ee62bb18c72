/*
 * Checks card numbers by length and Luhn checksum after removing spaces and hyphens, and checks
 * phones and emails with Android's Patterns regexes.
 */
package g7

import android.util.Patterns

/** Checks the format of the autofill fields that have one. */
object AutoFillValidator {

    enum class ValidatorType { CREDIT_CARD_NUMBER, PHONE, EMAIL }

    @JvmStatic
    fun isValid(type: ValidatorType, text: String): Boolean = when (type) {
        ValidatorType.CREDIT_CARD_NUMBER -> isCardNumber(text.replace(" ", "").replace("-", ""))
        ValidatorType.PHONE -> Patterns.PHONE.matcher(text).matches()
        ValidatorType.EMAIL -> Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }

    /** 13 to 19 digits passing the Luhn check digit. */
    private fun isCardNumber(digits: String): Boolean {
        if (digits.length !in 13..19 || !digits.all { it in '0'..'9' }) return false
        var sum = 0
        digits.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            // Every second digit from the right is doubled, and 9 is taken off results above 9;
            // for example, a 7 becomes 14, then 5.
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }
}
