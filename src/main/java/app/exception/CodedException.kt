/*
 * Runtime exception that carries an integer code alongside its message.
 */
package app.exception

class CodedException : RuntimeException {
    val code : Int

    constructor(detailMessage : String, code : Int):super(detailMessage) { this.code = code }
}
