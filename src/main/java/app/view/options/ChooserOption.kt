package app.view.options

/** An option of the configurator's choosers, whose picture a project screenshot is. */
interface ChooserOption
