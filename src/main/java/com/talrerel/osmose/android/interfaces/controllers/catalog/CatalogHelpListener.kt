package com.talrerel.osmose.android.interfaces.controllers.catalog

/** A catalog screen that shows the catalog tips when the host asks for their help. */
interface CatalogHelpListener
