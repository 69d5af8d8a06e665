/*
 * Parses a raw push JSON string by reading its "android" field as PushData; isEventPush reports
 * whether payload.data.opType equals EVENT (10).
 */
package com.netease.intelligent.kernel.push

import com.alibaba.fastjson.JSON

class CustomPushEvent(rawData: String) {

  private var parsedData: PushData?=null
  var pushGenericMessage: PushGenericMessage? = null
  init {
    var jsonObject = JSON.parseObject(rawData)
    parsedData = JSON.parseObject(jsonObject?.getString("android"), PushData::class.java)
    // json is a loose map, so it is turned back into text and parsed again to bind it to the typed
    // message.
    pushGenericMessage = JSON.parseObject(JSON.toJSONString(parsedData?.payload?.data?.json), PushGenericMessage::class.java)
  }

  val isEventPush: Boolean
    get() = parsedData?.payload?.data?.opType== NotificationData.OPTYPE.EVENT

}
