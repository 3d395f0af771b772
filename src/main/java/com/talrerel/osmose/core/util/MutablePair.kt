package com.talrerel.osmose.core.util

/** A pair whose two values can be changed. */
class MutablePair<A, B>(var first: A, var second: B)
