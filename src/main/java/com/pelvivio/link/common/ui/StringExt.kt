/*
 * Renders a string as a square QR code bitmap in black and white, with the given side length in
 * pixels.
 */
package com.pelvivio.link.common.ui

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Converts string to a QR code [Bitmap]
 */
fun String.toQrCodeBitmap(size: Int): Bitmap {
    val encoder = QRCodeWriter()
    val hintsMap = HashMap<EncodeHintType, Any>()
    // A margin of 1 leaves only a thin quiet zone around the code.
    hintsMap[EncodeHintType.MARGIN] = 1
    val bitMatrix = encoder.encode(this, BarcodeFormat.QR_CODE, size, size, hintsMap)
    // RGB_565 has no alpha channel, which a two-colour image does not need.
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    for (x in 0 until size) {
        for (y in 0 until size) {
            // Set matrix cells become black pixels and all other cells become white.
            bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
    }
    return bitmap
}
