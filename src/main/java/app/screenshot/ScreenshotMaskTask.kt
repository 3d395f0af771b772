/*
 * Only holds references: a task points to a Step, which points to the consumer.
 */
package app.screenshot

/**
 * A mask task of the captures' camera consumer, whose errors [ScreenshotErrorCallback] shows through
 * the captures' owner: two steps down from [UpdateCaptureCameraConsumer] ([parent], then its parent).
 */
class ScreenshotMaskTask(val parent: Step) {
    class Step(val parent: UpdateCaptureCameraConsumer)
}
