package com.talrerel.osmose.core.model.utils.parts

/** How a part added to a configuration applies to the others of its kind. */
enum class AutoApplyMode { DEFAULT, FORCE_AUTOAPPLY, FORCE_NO_AUTOAPPLY }
