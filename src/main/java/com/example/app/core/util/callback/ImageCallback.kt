package com.example.app.core.util.callback

/** Receives one value. */
fun interface ImageCallback<T> {
    fun call(value: T)
}
