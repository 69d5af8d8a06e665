/*
 * Shared constants for address management: codes for screen sources, edit modes and activity
 * results, plus intent extra keys and location JSON keys.
 */
package com.netease.addresspick.address;

/**
 * <b>note</b>: 地址管理相关常量
 */
public class ConstantsAM {

  public static final int REQUEST_SOURCE_ADDRESS_MANAGEMENT = 1;

  public static final int EDIT_ADDRESS = 0;
  public static final int EDIT_NEED_SET_ADDRESS_DEFAULT = 1;
  /**
   * 来自订单页面
   */
  public static final int COME_FROM_ORDER_PAGE = 0;
  /**
   * 来自用户主页
   */
  public static final int COME_FROM_USER_PAGE = 1;
  /**
   * 来自交易
   */
  public static final int COME_FROM_EXCHANGE = 2;
  /**
   * 来自自提
   */
  public static final int COME_FROM_PICK_UP = 3;

  /**
   * Continues the 0 to 3 series of source codes above.
   */
  public static final int COME_FROM_QUERY_DISASSEMBLE = 4;

  /**
   * Keys under which the address, its id and the source code travel in intents.
   */
  public static final String INTENT_ADDRESS_KEY = "address";
  public static final String INTENT_ADDRESS_ID_KEY = "address_id_android";
  public static final String INTENT_SOURCE_KEY = "source_android";

  /**
   * 地址总长度不能超过100
   */
  public static final int ADDRESS_MAX_LENGTH = 100;

  public static final int RESULT_CODE_EDIT = 1;
  public static final int RESULT_CODE_NEW = 0;

  /**
   * Outcome codes of address selection; OK shares the value 0 with RESULT_CODE_NEW.
   */
  public static final int RESULT_CODE_SELECTED_CANCEL = 10;
  public static final int RESULT_CODE_SELECTED_OK = 0;
  /**
   * Keys of the English name, Chinese name and district code fields in location JSON maps.
   */
  public static final String LOCATION_JSON_MAP_ENGLISH_NAME_KEY = "enName";
  public static final String LOCATION_JSON_MAP_CHINESE_NAME_KEY = "chName";
  public static final String LOCATION_JSON_MAP_DISTRICT_CODE_KEY = "areaCode";

}
