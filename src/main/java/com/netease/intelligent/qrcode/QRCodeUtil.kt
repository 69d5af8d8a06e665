/*
 * Encodes text into a QR BitMatrix with ZXing and paints that matrix into an ARGB bitmap; callers
 * run encode first and pass its matrix to createBitmap.
 */
package com.netease.intelligent.qrcode

import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

import java.util.Hashtable

object QRCodeUtil {

    fun encode(
        content: String,
        width: Int,
        height: Int,
        characterSet: String?,
        errorCorrection: String?,
        margin: String?
    ): BitMatrix {
        // Only non-null arguments become hints, so a null leaves ZXing's own default for that
        // setting.
        val hashtable = Hashtable<EncodeHintType, Any>()
        if (characterSet != null) {
            hashtable[EncodeHintType.CHARACTER_SET] = characterSet
        }
        if (errorCorrection != null) {
            hashtable[EncodeHintType.ERROR_CORRECTION] = errorCorrection
        }
        if (margin != null) {
            hashtable[EncodeHintType.MARGIN] = margin
        }
        return QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hashtable)
    }

    fun createBitmap(bitMatrix: BitMatrix, colorPositive: Int, colorNegative: Int): Bitmap {
        val width = bitMatrix.width
        val height = bitMatrix.height
        // One color per matrix cell, stored row by row at index y * width + x, so in a 3-wide
        // matrix the cell (1, 2) lands at 7.
        val colors = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Set cells take colorPositive and clear cells take colorNegative, so the two
                // colors set the code's foreground and background.
                if (bitMatrix.get(x, y)) {
                    colors[y * width + x] = colorPositive
                } else {
                    colors[y * width + x] = colorNegative
                }
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            // The stride equals width because colors holds whole rows with no padding between
            // them.
            setPixels(colors, 0, width, 0, 0, width, height)
        }
    }

}
