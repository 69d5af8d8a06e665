/*
 * Holds one share request (type, title, summary, image URLs, per-target jump links, statistics and
 * the list of share targets). It is filled either from a string map by the second constructor or
 * from a JSON object by setJson. Both paths read the same PARAMS_ keys. The targetUrl and statics
 * values arrive as JSON objects and are flattened into string maps. Readers call getTarget for the
 * target names and getTargetUrl for each name's link, which falls back to the default entry.
 */
package com.netease.intelligent.kernel.vender.share

import android.text.TextUtils
import code.solution.util.Utils
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L

/**
 * 分享信息实体
 * 主要用于分享内容
 */
class ShareInfo {
    /**
     * 分享类型
     */
    var type: Int = 0

    /**
     * 分享标题（可选）
     */
    var title: String? = null

    /**
     * 分享内容
     */
    var summary: String? = null

    /**
     * 分享图片链接（可选）
     */
    var imgUrl = ArrayList<String>()

    /**
     * 各分享中跳转链接
     */
    private var targetUrl: MutableMap<String, String> = HashMap()

    /**
     * target统计信息
     */
    var statics: MutableMap<String, String> = HashMap()

    /**
     * target为分享目标位，多个分享位以"|"分隔
     */
    private var target: String? = null

    /**
     * 是否显示分享
     */
    var isShowShareBtn: Boolean = false

    constructor() {}

    constructor(urlParam: Map<String, String>) {
        if (urlParam.containsKey(PARAMS_TYPE)) {
            try {
                // A present key with a null value parses as 0. A non-numeric value throws, is
                // logged, and leaves type at its initial 0.
                type = Integer.parseInt(urlParam[PARAMS_TYPE] ?: "0")
            } catch (t: Throwable) {
                L.exception(t)
            }

        }
        title = urlParam[PARAMS_TITLE]
        summary = urlParam[PARAMS_SUMMARY]
        // targetUrl must be JSON object text. A parse error from str2map is not caught here, so it
        // propagates out of the constructor.
        str2map(urlParam[PARAMS_TARGET_URL], targetUrl)

        val imageUrlStr = urlParam[PARAMS_IMAGE_URL]
        try {
            // imgUrl is first read as a JSON array of strings, so ["a.png","b.png"] adds two
            // entries and an empty array adds nothing.
            val image = GsonUtil.gson.fromJson<List<String>>(imageUrlStr, object : TypeToken<List<String>>() {

            }.type)
            if (image != null && image.isNotEmpty()) {
                imgUrl.addAll(image)
            }
        } catch (t: Throwable) {
            L.exception(t)
            // When the text is not a JSON array, such as a bare image link, the whole string is
            // kept as a single image URL.
            if (imageUrlStr != null) {
                imgUrl.add(imageUrlStr)
            }
        }

        target = urlParam[PARAMS_TARGET]
        // Only the text true, in any letter case, turns the button on. A missing value gives
        // false.
        isShowShareBtn = urlParam[PARAMS_SHOW_BTN].toBoolean()
        str2map(urlParam[PARAMS_STATISTICS], statics)
    }

    /**
     * 从json字段填充字段
     * @param jsonString
     */
    fun setJson(jsonString: String) {
        // Merges into the current state rather than resetting it. Absent keys keep their values,
        // image URLs are appended, and map entries are added or overwritten. The input must be a
        // JSON object with each field of the expected JSON kind, or Gson's accessors throw.
        val parser = JsonParser()
        val element = parser.parse(jsonString)
        val obj = element.asJsonObject

        if (obj.has(PARAMS_TYPE)) {
            val el = obj.get(PARAMS_TYPE)
            type = el.asInt
        }
        if (obj.has(PARAMS_TITLE)) {
            val el = obj.get(PARAMS_TITLE)
            title = el.asString
        }
        if (obj.has(PARAMS_SUMMARY)) {
            val el = obj.get(PARAMS_SUMMARY)
            summary = el.asString
        }
        if (obj.has(PARAMS_IMAGE_URL)) {
            val el = obj.get(PARAMS_IMAGE_URL)
            val array = el.asJsonArray
            val list = ArrayList<String>(array.size())
            for (e in array) {
                val str = e.asString
                list.add(str.replace("cacheDir://", "file://" + Utils.sContext?.cacheDir?.absolutePath))
            }
            imgUrl.addAll(list)
        }
        if (obj.has(PARAMS_TARGET_URL)) {
            val el = obj.get(PARAMS_TARGET_URL)
            val node = el.asJsonObject
            for (key in node.keySet()) {
                val val2 = node.get(key)
                val strVal = val2.asString
                targetUrl[key] = strVal
            }

        }
        if (obj.has(PARAMS_TARGET)) {
            val el = obj.get(PARAMS_TARGET)
            target = el.asString
        }
        if (obj.has(PARAMS_SHOW_BTN)) {
            val el = obj.get(PARAMS_SHOW_BTN)
            isShowShareBtn = el.asBoolean
        }
        if (obj.has(PARAMS_STATISTICS)) {
            val el = obj.get(PARAMS_STATISTICS)
            val node = el.asJsonObject
            for (key in node.keySet()) {
                val val2 = node.get(key)
                val strVal = val2.asString
                statics[key] = strVal
            }

        }
    }

    /**
     * Copies top-level entries of JSON object text into map. Null text or a non-object value
     * leaves map untouched. Primitives are stored as strings and nested values as JSON text, e.g.
     * {"id":3,"tags":[1]} gives id=3 and tags=[1].
     */
    private fun str2map(str: String?, map: MutableMap<String, String>) {
        if (str == null) {
            return
        }
        val parser = JsonParser()
        val obj = parser.parse(str)
        if (obj == null || !obj.isJsonObject) {
            return
        }
        for ((key, value) in obj.asJsonObject.entrySet()) {
            map[key] = if (value.isJsonPrimitive) value.asString else value.toString()
        }
    }

    /**
     * 根据target获取对应的跳转链接
     * @param targetName
     * @return
     */
    fun getTargetUrl(targetName: String): String? {
        // A missing or empty link falls back to the default entry, which may itself be absent and
        // yield null.
        val targetUrl = targetUrl[targetName]
        return if (TextUtils.isEmpty(targetUrl)) {
            this.targetUrl[TARGET_DEFAULT]
        } else targetUrl
    }

    fun setTargetUrl(targetUrl: MutableMap<String, String>) {
        // Keeps the caller's map itself, so later setJson writes land in that same map.
        this.targetUrl = targetUrl
    }

    /**
     * 获取target参数中的所有target类型
     * @return
     */
    fun getTarget(): Array<String> {
        if (!TextUtils.isEmpty(target)) {
            val tar = target!!.trim { it <= ' ' }
            // Trims, splits on the separator and drops trailing empty pieces, so " weixin|qq| "
            // gives [weixin, qq]. Empty pieces in the middle are kept.
            return tar.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }
        return arrayOf()
    }

    fun setTarget(target: String) {
        this.target = target
    }

    fun setTargets(vararg target: String) {
        // Joins with the same separator getTarget splits on, so setTargets("qq", "sms") reads back
        // as [qq, sms].
        this.target = TextUtils.join(SPLIT, target)
    }

    companion object {

        /* 分享类型 */
        const val PARAMS_TYPE = "type"            // 分享主要类型

        /* 分享内容 */
        const val PARAMS_TITLE = "title"            // 分享标题
        const val PARAMS_SUMMARY = "summary"        // 分享内容
        const val PARAMS_IMAGE_URL = "imgUrl"        // 分享图片地址

        /* 分享跳转参数 */
        const val PARAMS_TARGET_URL = "targetUrl"    // 不同分享渠道对应跳转地址

        /* target相关 */
        const val PARAMS_TARGET = "target"            // 分享位
        const val PARAMS_SHOW_BTN = "showShareBtn"    // 是否显示分享按钮

        /* 统计相关 */
        const val PARAMS_STATISTICS = "statics"        // 统计信息

        /* 分享结果 */
        const val RESULT_SUCC = 0    // 成功
        const val RESULT_ERR = 1    // 失败
        const val RESULT_CANCEL = 2    // 取消

        /* 分享来源 */
        const val FROM_HEALTH = "FROM_HEALTH"

        val DEFAULT_TARGET = listOf("weixin", "weixinTimeLine", "weibo")

        /*
     * 分享目标
     */
        // 默认
        const val TARGET_DEFAULT = "default"

        // 易信
        const val TARGET_YX = "yixin"                // 易信
        const val TARGET_YX_TIME_LINE = "yixinTimeLine"    // 易信朋友圈

        // 微信
        const val TARGET_WX = "weixin"                // 微信
        const val TARGET_WX_TIME_LINE = "weixinTimeLine"    // 微信朋友圈

        // 手机QQ
        const val TARGET_QQ = "qq"
        const val TARGET_QQ_ZONE = "qqZone"

        // 其他第三方主流平台
        const val TARGET_WB = "weibo"

        // 短信
        const val TARGET_SMS = "sms"        // 短信
        const val TARGET_EMAIL = "email"    // 邮件分享

        // 自定义操作分享位
        const val TARGET_SAVE = "save"        // 保存到相册
        const val TARGET_COPY = "copy"        // 复制链接

        /* 分享位分割符 */
        private const val SPLIT = "|"

        /**
         * These are the targets that generateAllTargetUrls builds links for. TARGET_SAVE is not
         * among them.
         */
        private val TARGET_ARRAY: List<String> = listOf(
            TARGET_DEFAULT,
            TARGET_YX,
            TARGET_YX_TIME_LINE,
            TARGET_WX,
            TARGET_WX_TIME_LINE,
            TARGET_QQ,
            TARGET_QQ_ZONE,
            TARGET_WB,
            TARGET_SMS,
            TARGET_EMAIL,
            TARGET_COPY
        )

        /**
         * 分享图片分享类型时，生成全部分享位目标链接
         * @param url
         * @return
         */
        fun generateAllTargetUrls(url: String): Map<String, String> {
            // LinkedHashMap keeps the links in TARGET_ARRAY order.
            val targetUrls = LinkedHashMap<String, String>()
            for (target in TARGET_ARRAY) {
                targetUrls[target] = addQuery(url, PARAMS_TARGET, target)
            }
            return targetUrls
        }

        /**
         * Inserts name=value right after the first question mark. For example, a.html gives
         * a.html?target=qq and a.html?x=1 gives a.html?target=qq&x=1.
         */
        fun addQuery(url: String, name: String, value: String): String {
            var url = url
            val index = url.indexOf("?")
            if (index < 0) {
                url += "?$name=$value"
            } else {
                val prefix = url.substring(0, index + 1)
                val suffix = url.substring(index + 1)
                url = prefix + name + "=" + value + "&" + suffix
            }
            return url
        }
    }


}
