/*
 * Process-wide holder for the image loader; while it is null, FlyImageViewHelper loads nothing.
 */
package code.solution.widget.imageview

object FlyImageConfig {
    var imageLoader: FlyImageLoader? = null
}
