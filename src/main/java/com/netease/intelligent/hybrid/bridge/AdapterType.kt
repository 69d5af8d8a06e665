/*
 * Defines three adapter kinds: native, WebView and Flutter.
 */
package com.netease.intelligent.hybrid.bridge

import androidx.annotation.Keep

/**
 * Keep stops shrinkers from removing or renaming these constants.
 */
@Keep
enum class AdapterType {
    TYPE_NATIVE,
    TYPE_WEBVIEW,
    TYPE_FLUTTER
}
