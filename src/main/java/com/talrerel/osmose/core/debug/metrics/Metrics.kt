package com.talrerel.osmose.core.debug.metrics

/** Measures of the configurator shown by debug builds: a key with a blank value heads a group. */
class Metrics(val entries: Map<String, String>)
