package com.talrerel.osmose.core.model.interfaces

/** A part that the part chooser can target: its accessories, shades or theme are chosen on it. */
interface Modifiable
