package app.client.main.android.contracts.callbacks

/** What a password dialog asks of its owner: is the entry right, and go on with the process. */
interface PasswordCallback {
    fun checkPassword(password: CharSequence?): Boolean

    fun advanceProcess(processManagerKey: Any)
}
