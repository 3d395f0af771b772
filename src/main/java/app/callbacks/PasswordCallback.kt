/*
 * A password dialog's owner implements this: one check of an entry and one action once it matches.
 */
package app.callbacks

/**
 * What a password dialog asks of its owner: whether an entry is the right password, and what to
 * do once it is ([key] tells the dialogs apart).
 */
interface PasswordCallback {
    fun matchesCurrentLogin(password: CharSequence?): Boolean
    fun onSettingSelected(key: Any)
}
