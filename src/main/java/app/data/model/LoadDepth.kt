package app.data.model

/** How much of an object's linked data is loaded with it: ALL takes every link (a product's videos). */
enum class LoadDepth { ALL }
