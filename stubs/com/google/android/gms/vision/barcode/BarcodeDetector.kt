/*
 * Stand-in for Play Services' BarcodeDetector (com.google.android.gms:play-services-vision), not
 * served here. It decodes each frame for real with ZXing (com.google.zxing:core): every format that
 * ZXing reads, QR codes and the 1D product codes among them. Only the members the app calls.
 */
package com.google.android.gms.vision.barcode

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.vision.MultiProcessor
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** A code found in a frame: the text it holds. */
class Barcode(@JvmField val rawValue: String)

class BarcodeDetector private constructor() {
    private var processor: MultiProcessor<Barcode>? = null

    /** ZXing is always there. */
    val isOperational = true

    fun setProcessor(processor: MultiProcessor<Barcode>) {
        this.processor = processor
    }

    /** Decodes [frame]; a code found goes to the processor, a frame without one is dropped. */
    fun receiveFrame(frame: Bitmap) {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        val text = try {
            // Finds at most one code per frame, unlike the library's detector, which reports every
            // barcode in the frame.
            MultiFormatReader().decode(image).text
        } catch (e: ReaderException) {
            return
        }
        processor?.receive(Barcode(text))
    }

    class Builder(context: Context) {
        fun build() = BarcodeDetector()
    }
}
