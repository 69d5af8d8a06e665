package com.netease.intelligent.base.widget

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * A Lottie view that plays an animation from assets by name: "loading" reads assets/loading.json,
 * with its images (if any) under assets/loading/. It loops unless repeatCount is set otherwise.
 */
open class AnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    init {
        repeatCount = LottieDrawable.INFINITE
    }

    fun setAnimationName(name: String) {
        imageAssetsFolder = "$name/"
        setAnimation("$name.json")
    }
}
