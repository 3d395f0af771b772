package com.talrerel.osmose.core.model.objects.runtime.api

/** A request to send to an endpoint of the backend, with its parameters. */
class ApiCall(val parameters: Map<String, Any>)
