package com.talrerel.osmose.android.activities

import app.base.VisualizationActivity

/** The configurator's screen on a tablet, in landscape. */
class VisualizationActivityLandscape : VisualizationActivity()
