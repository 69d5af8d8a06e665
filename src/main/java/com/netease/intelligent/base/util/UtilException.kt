package com.netease.intelligent.base.util

import code.solution.base.BaseException

/** An error raised by the base utilities, with a numeric code and optional data (e.g. a cause). */
class UtilException(code: Int, msg: String?, data: Any?) : BaseException(code, msg, data)
