/*
 * Integer level keys for address maps: province 0, city 1, district 2, town 3.
 */
package com.netease.addresspick.address.view;

public interface AddressConstants {
    /***
     * 一级省级地址
     */
    int PROVINCE = 0;
    /***
     * 二级市级地址
     */
    int CITY = 1;
    /***
     * 三级区县级地址
     */
    int DISTRICT = 2;

    /***
     * 街道地址
     */
    int TOWN = 3;
}
