/*
 * Extends Lottie's animation view with loading from assets, URLs and plain images. Every
 * constructor creates a FlyImageViewHelper, so setImageUrl and the listener setter can delegate to
 * it with a non-null assertion. playFromUrl downloads animation JSON on a worker thread and hands
 * the parsed composition to the UI thread.
 */
package code.solution.widget.imageview

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

class FlyAnimationView : LottieAnimationView {

    private var mFlyImageViewHelper: FlyImageViewHelper? = null

    // 兼容XML使用
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        mFlyImageViewHelper = FlyImageViewHelper.of(this)
    }

    /**
     * Takes the file name before a .json ending, with an optional query allowed, and uses it as a
     * subfolder. For example, "anim/star.json?v=1" with folder "img/" gives "img/star/". When
     * nothing matches, the folder is used as is and no separator is added.
     */
    fun setImageAssetsFolder(imageAssetsFolder: String, animation: String) {
        val p = Pattern.compile("[^/^\\\\]+(?=\\.json(\\?.*)?\$)")
        val m = p.matcher(animation)

        if (m.find()) {
            // 尝试获取动画文件名, 并构造出目录结构
            // xxx/[animation]/xxxx.png
            setImageAssetsFolder(imageAssetsFolder + m.group() + File.separator)
        } else {
            // xxx/xxxx.png
            setImageAssetsFolder(imageAssetsFolder)
        }
    }

    /**
     * 从网络地址获取json描述文件, 并重新构造动画
     */
    fun playFromUrl(urlString: String) {
        Thread() {
            try {
                val url = URL(urlString)
                val uc = url.openConnection() as HttpURLConnection
                // Parses synchronously on this worker thread with no cache key. A null value, as
                // from bad JSON, does nothing, and post moves setComposition and playAnimation
                // onto the UI thread.
                val result = LottieCompositionFactory.fromJsonInputStreamSync(
                        uc.inputStream,
                        null
                )
                result.value?.let { composition ->
                    post {
                        setComposition(composition)
                        playAnimation()
                    }
                }
            } catch (e: IOException) {
                // Network failures are only logged, and the view keeps whatever it already showed.
                Log.e(javaClass.name, "", e)
            }
        }.start()
    }

    /**
     * 设置图片,
     * 1. 图片url加入@[2|3]x, 则会根据这个值进行缩放, 否则默认两倍.
     */
    fun setImageUrl(imageUrl: String) {
        mFlyImageViewHelper!!.setImageUrl(imageUrl)
    }

    fun setOnImageLoadedListener(onFlyImageLoadedListener: FlyImageViewHelper.OnImageLoadedListener) {
        mFlyImageViewHelper!!.setOnImageLoadedListener(onFlyImageLoadedListener)
    }
}
