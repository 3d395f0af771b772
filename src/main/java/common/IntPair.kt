package common

/** Two values that travel together. */
data class IntPair<A, B>(val first: A, val second: B)
