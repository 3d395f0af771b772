/*
 * Runtime exception whose constructor requires both a message and a causing throwable.
 */
package app.exception

class WrappedException(detailMessage : String , throwable : Throwable) : RuntimeException(detailMessage , throwable)
