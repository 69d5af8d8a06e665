package com.netease.intelligent.base.bluetooth.service

/**
 * ### 蓝牙服务
 */
interface BleService
