package common.analytics

import app.analytics2.EventSink

/**
 * The base of the app's analytics implementations: the sink that the reported events end in.
 */
abstract class AbstractAnalytics : EventSink
