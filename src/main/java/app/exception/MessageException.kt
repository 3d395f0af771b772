/*
 * Runtime exception that carries only a detail message.
 */
package app.exception

class MessageException : RuntimeException {
    constructor(detailMessage : String):super(detailMessage)
}
