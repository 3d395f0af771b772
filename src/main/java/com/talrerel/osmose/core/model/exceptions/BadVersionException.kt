package com.talrerel.osmose.core.model.exceptions

/** The backend no longer serves this version of the app. */
class BadVersionException(message: String) : Exception(message)
