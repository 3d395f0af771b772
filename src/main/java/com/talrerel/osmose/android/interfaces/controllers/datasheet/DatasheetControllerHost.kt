package com.talrerel.osmose.android.interfaces.controllers.datasheet

/** A screen that shows what a [DatasheetController] loads. */
interface DatasheetControllerHost
