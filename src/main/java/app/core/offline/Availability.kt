package app.core.offline

/** The offline download: not offered, still to download (a connection is needed), or done. */
enum class Availability { HIDDEN, ENABLED, DOWNLOADED }
