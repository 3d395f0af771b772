package com.talrerel.osmose.core.model.interfaces

/** What a configuration takes as an option: a part or a theme that the part chooser offers. */
interface Optionable
