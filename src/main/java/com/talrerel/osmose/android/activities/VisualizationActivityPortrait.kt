package com.talrerel.osmose.android.activities

import app.base.VisualizationActivity

/** The configurator's screen on a phone, in portrait. */
class VisualizationActivityPortrait : VisualizationActivity()
