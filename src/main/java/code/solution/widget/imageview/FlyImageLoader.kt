/*
 * Contract for the pluggable image loader: load a URL into an ImageView, or hand the bitmap to a
 * Glide Target.
 */
package code.solution.widget.imageview

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.request.target.Target

interface FlyImageLoader {
    fun loadImage(imageUrl: String, imageView: ImageView)
    fun loadImage(imageUrl: String, imageView: ImageView, target: Target<Bitmap>)
}
