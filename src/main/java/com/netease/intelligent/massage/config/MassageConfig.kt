package com.netease.intelligent.massage.config

/**
 * 按摩相关配置
 */
object MassageConfig {

    /**
     * 商品 id
     */
    var productId: Int = 7

    /**
     * 通信配置参数
     */
    const val SCAN_OVERTIME = 10 * 1000L                          // 扫描超时（毫秒）
    /**
     * Both timeouts are 10 * 1000L = 10000 ms; the L keeps them Long. The default productId 7
     * equals CARRY_PRODUCT_ID. Both products share timing default and max 15. Carry strength has
     * default 2, max 7 and threshold 4. Heat strength has default 1, max 20 and threshold 10.
     */
    const val CONNECT_OVERTIME = 10 * 1000L                       // 连接超时（毫秒）

    /**
     * 随行按摩仪参数
     */
    // 随行 - 商品 id
    const val CARRY_PRODUCT_ID = 7
    // 随行 - 蓝牙命名前缀
    const val CARRY_BLUETOOTH_NAME = "Magic Touch V1"
    // 随行 - 蓝牙服务 id
    const val CARRY_BLUETOOTH_UUID_SERVICE = "da4261a5-a130-4f07-a499-5abb12aa4216"
    // 随行 - 蓝牙特征 id （写）
    const val CARRY_BLUETOOTH_UUID_CHARACTERISTIC_WRITE = "da4261a6-a130-4f07-a499-5abb12aa4216"
    // 随行 - 蓝牙特征 id （通知）
    const val CARRY_BLUETOOTH_UUID_CHARACTERISTIC_NOTIFY = "da4261a7-a130-4f07-a499-5abb12aa4216"
    // 随行 - 连接设备延时（毫秒）
    const val CARRY_CONNECT_DELAY_TIME = 2 * 1000L
    // 随行 - 数据交互超时
    const val CARRY_COMMUNICATE_OVERTIME = 1200L
    // 随行 - 绑定引导动效名称
    const val CARRY_GUIDE_ANIMATION = "bind_guide_carry"
    // 随行 - 首页动效名称
    const val CARRY_STATUS_ANIMATION = "home_status_carry"
    // 随行 - 定时默认值
    const val CARRY_TIMING_DEFAULT = 15
    // 随行 - 定时最大值
    const val CARRY_TIMING_MAX = 15
    // 随行 - 强度默认值
    const val CARRY_STRENGTH_DEFAULT = 2
    // 随行 - 强度最大值
    const val CARRY_STRENGTH_MAX = 7
    // 随行 - 强度分界值
    const val CARRY_STRENGTH_THRESHOLD = 4

    /**
     * 底座参数
     */
    // 底座 - 商品 id
    const val HEAT_PRODUCT_ID = 8
    // 底座 - 蓝牙命名前缀
    const val HEAT_BLUETOOTH_NAME = "LF-DSD150"
    // 底座 - 蓝牙服务 id
    const val HEAT_BLUETOOTH_UUID_SERVICE = "6e400011-b5a3-f393-e0a9-e50e24dcca9e"
    // 底座 - 蓝牙特征 id （写）
    const val HEAT_BLUETOOTH_UUID_CHARACTERISTIC_WRITE = "6e400012-b5a3-f393-e0a9-e50e24dcca9e"
    // 底座 - 蓝牙特征 id （通知）
    const val HEAT_BLUETOOTH_UUID_CHARACTERISTIC_NOTIFY = "6e400013-b5a3-f393-e0a9-e50e24dcca9e"
    // 底座 - 连接设备延时（毫秒）
    const val HEAT_CONNECT_DELAY_TIME = 1000L
    // 底座 - 数据交互超时
    const val HEAT_COMMUNICATE_OVERTIME = 600L
    // 底座 - 绑定引导动效名称
    const val HEAT_GUIDE_ANIMATION = "bind_guide_heat"
    // 底座 - 首页动效名称
    const val HEAT_STATUS_ANIMATION = "home_status_heat"

    // 底座 - 定时默认值
    const val HEAT_TIMING_DEFAULT = 15
    // 底座 - 定时最大值
    const val HEAT_TIMING_MAX = 15
    // 底座 - 强度默认值
    const val HEAT_STRENGTH_DEFAULT = 1
    // 底座 - 强度最大值
    const val HEAT_STRENGTH_MAX = 20
    // 底座 - 强度分界值
    const val HEAT_STRENGTH_THRESHOLD = 10

}
