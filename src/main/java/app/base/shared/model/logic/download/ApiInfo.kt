package app.base.shared.model.logic.download

import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/** An endpoint of the backend and the path that the download asks it under. */
class ApiInfo(val apiName: String, val endpoint: APIEndpoint)
