package com.talrerel.osmose.android.interfaces.controllers.catalog

/** The tab bar a catalog shows under, with the title of its current item. */
interface TabHost {
    var title: String?
}
