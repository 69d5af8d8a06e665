/*
 * Plain holder for a title and content string, both empty by default.
 */
package com.netease.intelligent.kernel.util.model

class OtaInfo {
    var title: String = ""
    var content: String = ""
}
