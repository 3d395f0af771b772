package app.data.fetch

/** How much of the parts a fetch reads: ALL, their whole rows. */
enum class FetchMode { ALL }
