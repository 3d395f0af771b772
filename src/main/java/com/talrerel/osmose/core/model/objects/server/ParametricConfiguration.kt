package com.talrerel.osmose.core.model.objects.server

/** The sizing bounds of a parametric catalog; no catalog of this data has one. */
class ParametricConfiguration(row: Map<String, Any?>) : ServerObject(row)
