/*
 * Runtime exception built from a detail message alone.
 */
package app.exception

class StateException : RuntimeException {
    constructor(detailMessage : String): super(detailMessage)
}
