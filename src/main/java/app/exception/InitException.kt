/*
 * Runtime exception with a message and, optionally, the throwable that caused it.
 */
package app.exception

class InitException : java.lang.RuntimeException {
    constructor(detailMessage : String) : super(detailMessage)
    constructor(detailMessage : String , throwable : Throwable) : super(detailMessage , throwable)
}
