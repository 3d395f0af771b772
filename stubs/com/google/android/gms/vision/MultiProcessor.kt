/*
 * Stand-in for Play Services' vision MultiProcessor (com.google.android.gms:play-services-vision),
 * not served here: it hands each item that a detector finds to a new tracker from its factory.
 * Only the members the app calls.
 */
package com.google.android.gms.vision

/**
 * Every item gets a new tracker, while the library reuses one tracker across frames.
 */
class MultiProcessor<T> private constructor(private val factory: Factory<T>) {
    private var nextId = 0

    /** A new [item] found in a frame. */
    fun receive(item: T) = factory.create(item).onNewItem(nextId++, item)

    /** Makes the tracker of each new item. */
    interface Factory<T> {
        fun create(item: T): Tracker<T>
    }

    class Builder<T>(private val factory: Factory<T>) {
        fun build() = MultiProcessor(factory)
    }
}

/** Follows one detected item. */
open class Tracker<T> {
    open fun onNewItem(id: Int, item: T) {}
}
