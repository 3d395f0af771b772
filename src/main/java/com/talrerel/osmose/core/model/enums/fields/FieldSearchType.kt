package com.talrerel.osmose.core.model.enums.fields

/** How a search field matches: by text, or between a minimum and a maximum. */
enum class FieldSearchType { TEXT, MINMAX }
