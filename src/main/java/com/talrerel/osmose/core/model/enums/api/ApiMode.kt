/*
 * Lists the two kinds of backend the app can be set to use.
 */
package com.talrerel.osmose.core.model.enums.api

/** The kind of backend that the app talks to. */
enum class ApiMode {
    TALREREL,
    HOME_BY_ME,
}
