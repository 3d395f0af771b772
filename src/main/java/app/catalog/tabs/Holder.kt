package app.catalog.tabs

/** The part chooser's controller whose search title a [ProjectIdConsumer] sets. */
class Holder(val outer: PartChooserController)
