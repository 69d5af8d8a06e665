/*
 * Holds one app-wide observable Boolean, starting as false until set.
 */
package com.netease.intelligent.base.util

import androidx.lifecycle.MutableLiveData

object PrivacyLiveData : MutableLiveData<Boolean>(false)
