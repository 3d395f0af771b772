package app.screenshot

/** Takes a shades page's sections; [partLoadingInfo]: parts were still downloading. */
class ChooserSectionConsumer(val partLoadingInfo: Boolean)
