package com.talrerel.osmose.core.model.enums.shades

/** Whether a part's shades may be made see-through (the chooser's opacity switch). */
enum class ShadeOpacityStyle { NONE, ACTIVABLE }

/** Whether a part's shades may be turned (the chooser's rotate buttons). */
enum class ShadeRotationStyle { NONE, ACTIVABLE }
