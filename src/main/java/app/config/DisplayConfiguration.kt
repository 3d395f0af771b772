package app.config

/** The unit system the configurator shows dimensions in. */
enum class DisplayConfiguration { METRIC, IMPERIAL }
