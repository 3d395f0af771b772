package com.talrerel.osmose.core.model.objects.runtime.views

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** What the top banner of the configurator lists: the configurations of the project. */
class TopBannerRecap(val items: List<Configuration>)
