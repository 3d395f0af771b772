package com.talrerel.osmose.core.presentation.presenters.project

/** Where a project goes when it is finalized. */
enum class Destination { CART, SEND, EXPORT }
