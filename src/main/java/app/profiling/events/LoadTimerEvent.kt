package app.profiling.events

/** The moments that a load timer marks. */
enum class LoadTimerEvent { DB_LOAD_END }
