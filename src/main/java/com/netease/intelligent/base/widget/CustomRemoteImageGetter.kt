/*
 * Supplies images for Html.fromHtml by returning an empty placeholder drawable at once and
 * downloading the real image on an AsyncTask. When the download finishes, the task sizes the
 * placeholder, stores the loaded drawable inside it for drawing, and reassigns the TextView's text
 * so it is laid out again. Relative sources are resolved against an optional base URL. The scale
 * is either the container width divided by the image width or a value derived from display
 * density, which is held in a companion field that every constructor overwrites.
 */
package com.netease.intelligent.base.widget

import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.text.Html
import android.view.View
import android.widget.TextView
import com.netease.intelligent.base.util.L
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URL

class CustomRemoteImageGetter : Html.ImageGetter {
    internal var container: TextView
    internal var baseUri: URI? = null
    internal var matchParentWidth: Boolean = false

    constructor(textView: TextView) {
        this.container = textView
        this.matchParentWidth = false
        this.getDensity()
    }

    constructor(textView: TextView, baseUrl: String?) {
        this.container = textView
        if (baseUrl != null) {
            // URI.create throws on a base URL that does not parse as a URI.
            this.baseUri = URI.create(baseUrl)
        }

        this.getDensity()
    }

    constructor(textView: TextView, baseUrl: String?, matchParentWidth: Boolean) {
        this.container = textView
        this.matchParentWidth = matchParentWidth
        if (baseUrl != null) {
            this.baseUri = URI.create(baseUrl)
        }

        this.getDensity()
    }

    /**
     * Returns before the image is loaded: the placeholder has no inner drawable and empty bounds
     * until the task fills it in.
     */
    override fun getDrawable(source: String): Drawable {
        val urlDrawable = UrlDrawable()
        ImageGetterAsyncTask(urlDrawable, this, this.container, this.matchParentWidth).execute(*arrayOf(source))
        return urlDrawable
    }

    private fun getDensity() {
        if (this.container == null) {
            sDensity = 1.0f
        } else {
            val res = this.container!!.resources
            sDensity = res.displayMetrics.density
        }

    }

    /**
     * Placeholder handed to the text; it draws nothing until the task sets drawable.
     */
    inner class UrlDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            if (this.drawable != null) {
                this.drawable!!.draw(canvas)
            }

        }
    }

    private class ImageGetterAsyncTask
    internal constructor(d: UrlDrawable, imageGetter: CustomRemoteImageGetter, container: View, private val matchParentWidth: Boolean) : AsyncTask<String, Void, Drawable>() {
        private var source: String? = null
        // Weak references let the placeholder, getter and view be collected while the download
        // runs; if the placeholder or getter is gone, the result is dropped.
        private val drawableReference: WeakReference<UrlDrawable>
        private val imageGetterReference: WeakReference<CustomRemoteImageGetter>
        private val containerReference: WeakReference<View>
        // Set on the background thread by fetchDrawable and read in onPostExecute so the
        // placeholder gets the same scaled size.
        private var scale: Float = 0.toFloat()

        init {
            this.drawableReference = WeakReference(d)
            this.imageGetterReference = WeakReference(imageGetter)
            this.containerReference = WeakReference(container)
        }

        override fun doInBackground(vararg params: String): Drawable? {
            this.source = params[0]
            return this.fetchDrawable(this.source)
        }

        override fun onPostExecute(result: Drawable?) {
            if (result == null) {
                L.warn("HtmlTextView", "Drawable result is null! (source: " + this.source + ")")
            } else {
                val urlDrawable = this.drawableReference.get()
                if (urlDrawable != null) {
                    // The placeholder copies the scaled size; for example, a 200x100 image at
                    // scale 2.0 gives 400x200.
                    urlDrawable.setBounds(0, 0, (result.intrinsicWidth.toFloat() * this.scale).toInt(), (result.intrinsicHeight.toFloat() * this.scale).toInt())
                    urlDrawable.drawable = result
                    val imageGetter = this.imageGetterReference.get()
                    if (imageGetter != null) {
                        val container = imageGetter!!.container
                        container!!.invalidate()
                        // Reassigning the same text makes the TextView lay out its spans again, so
                        // the placeholder's new size takes effect.
                        container!!.text = container!!.text
                    }
                }
            }
        }

        fun fetchDrawable(urlString: String?): Drawable? {
            return try {
                // use closes the stream after decoding; any failure in fetching, decoding or
                // sizing returns null, which onPostExecute logs.
                val drawable = this.fetch(urlString).use { Drawable.createFromStream(it, "src") }
                this.scale = this.getScale(drawable)
                drawable.setBounds(0, 0, (drawable.intrinsicWidth.toFloat() * this.scale).toInt(), (drawable.intrinsicHeight.toFloat() * this.scale).toInt())
                drawable
            } catch (e: Exception) {
                null
            }

        }

        // With matchParentWidth and a live container, a 1080-pixel view and a 540-pixel image give
        // 2.0; otherwise the scale is density squared over two, so density 3.0 gives 4.5 and
        // density 2.0 gives 2.0.
        private fun getScale(drawable: Drawable): Float {
            val container = this.containerReference.get()
            return if (this.matchParentWidth && container != null) {
                container!!.width.toFloat() / drawable.intrinsicWidth.toFloat()
            } else {
                sDensity * sDensity / 2.0f
            }
        }

        @Throws(IOException::class)
        private fun fetch(urlString: String?): InputStream? {
            val imageGetter = this.imageGetterReference.get()
            return if (imageGetter != null) {
                val url: URL
                // A base URI lets relative sources resolve against it; without one, the source
                // must be an absolute URL.
                url = if (imageGetter!!.baseUri != null) {
                    imageGetter!!.baseUri!!.resolve(urlString!!).toURL()
                } else {
                    URI.create(urlString!!).toURL()
                }

                // The cast throws if getContent returns something other than a stream, and
                // fetchDrawable turns that into null.
                url.getContent() as InputStream
            } else {
                null
            }
        }
    }

    companion object {
        /**
         * Shared by all instances; the density read by the most recent constructor wins.
         */
        private var sDensity: Float = 0.toFloat()
    }
}
