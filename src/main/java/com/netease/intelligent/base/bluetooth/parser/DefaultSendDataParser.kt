/*
 * Turns a send target into a big-endian byte list of a fixed length, choosing the conversion by
 * the target's runtime type. Unsigned numbers use their own toByteArray, other numbers are shifted
 * out byte by byte, and byte arrays are cropped from the front or zero-padded at the front. Each
 * call builds a new list, and onPostParse is not called here.
 */
package com.netease.intelligent.base.bluetooth.parser

import com.netease.intelligent.base.bluetooth.number.UnsignedNumber

/**
 * ### SendData 默认的解析器，将普通的 Poko 对象转成二进制数
 */
open class DefaultSendDataParser : SendDataParser() {

    /**
     * ### 将 Java Poko 对象转成 List<Byte>
     * @param target 需要转的 Poko 对象或者标准的二进制数组
     * @param length 占用的字节数
     * @return 返回一个大端序的 List<Byte>
     */
    override fun parse(target: Any, length: Int): List<Byte> {

        val dataList = ArrayList<Byte>()

        when {

            target is UnsignedNumber -> {
                // Width handling belongs to the implementation; UnsignedInt zero-pads above four
                // bytes and returns an empty array for a negative size.
                dataList.addAll(target.toByteArray(length).toList())
            }

            target is Number -> {
                // Each index takes the byte at shift (length-index-1)*8, so 258 with length 3
                // gives 00 01 02, and negative values sign-extend, so -1 with length 2 gives FF
                // FF.
                val numberList = Array(length) { index ->
                    (target.toLong() shr ((length - index - 1) * 8)).toByte()
                }
                dataList.addAll(numberList)
            }

            target is Byte -> {
                val array = Array(length) {
                    if (it == length - 1) {
                        target
                    } else {
                        0
                    }
                }
                dataList.addAll(array)
            }

            target is ByteArray -> {
                val targetLength = target.size
                // For [1, 2, 3], length 2 gives [2, 3] and length 5 gives [0, 0, 1, 2, 3].
                if (targetLength > length) {
                    // 从尾部往头部取
                    dataList.addAll(target.toList().subList(targetLength - length, targetLength))
                } else {
                    // 头部补零，再从头部往尾部加
                    repeat(length - targetLength) { dataList.add(0) }
                    dataList.addAll(target.toList())
                }
            }

            else -> {
                // Any other type, such as a String, is rejected instead of being sent.
                throw IllegalArgumentException("unable to translate ${target::class.simpleName}")
            }
        }

        return dataList
    }
}
