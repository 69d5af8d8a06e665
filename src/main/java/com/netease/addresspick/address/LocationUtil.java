/*
 * Maps address names to numeric codes across four levels (province, city, district and town) from
 * a JSON tree read out of the bundled location.json asset, plus a country table keyed by code.
 * Every public lookup calls init, which loads the asset on first use, then rebuilds from the JSON
 * the one level map it needs inside sPagesDataMap. Each level's map is cleared and refilled on
 * every call, so deeper lookups depend on earlier calls for the same chain: cities need the
 * province map, districts need the city map, and towns need the city and district maps.
 */
package com.netease.addresspick.address;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.addresspick.R;
import com.netease.addresspick.address.view.AddressConstants;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationUtil {
    public static final String OTHER_ACTUAL_NAME = ResourcesUtil.getString(R.string.address_other);
    public static final String OTHER_NAME = "";
    private static final int MAX_FAILED_LOAD_COUNT = 2;
    private static final String THIRD_LEVEL_LOCATION_VERSION = "8";
    /**
     * Name-to-code maps keyed by the AddressConstants level value; LinkedHashMap keeps the JSON
     * array order, so the returned name sets list entries in the order the asset gives them.
     */
    private static Map<Integer, LinkedHashMap<String, Long>> sPagesDataMap = new LinkedHashMap<>();
    /**
     * Country code, as a decimal string, mapped to a small map of its enName, areaCode and chName
     * fields, filled by loadLocationData.
     */
    private static Map<String, Map<String, String>> sCountryMap = new LinkedHashMap<>();
    private static LocationUtil sInstance;
    private static AtomicBoolean sIsReload = new AtomicBoolean(false);
    /**
     * Parsed asset root; it starts as an empty object, so if the load fails the province refresh
     * finds no "prov" array and lookups come back empty or -1.
     */
    private static JSONObject sLocationObj = new JSONObject();

    private LocationUtil(Context context) {
        loadLocationData(context, false);
    }

    /**
     * Lazily creates the single instance with double-checked locking, and the constructor's load
     * fills sLocationObj and sCountryMap. sInstance is set even when that load returns false, so a
     * failed load is not retried by later calls.
     */
    public static void init() {
        if (sInstance == null) {
            synchronized (LocationUtil.class) {
                if (sInstance == null) {
                    sInstance = new LocationUtil(AppProfile.getContext());
                }
            }
        }
    }

    /**
     * Drops the cached level and country maps so they are rebuilt from a freshly swapped JSON
     * root.
     */
    private static void resetLocationMap() {
        sPagesDataMap.clear();
        sCountryMap.clear();
    }

    /***
     * @return 一级地址列表
     */
    public static Set<String> getProvinces() {
        // The province map is rebuilt from the JSON on every call before its names are read.
        init();
        refreshProvinces();
        if (sPagesDataMap.get(AddressConstants.PROVINCE) != null) {
            // Returns the live key view, not a copy: the next province refresh clears it, so
            // callers that keep the set should copy it first.
            return sPagesDataMap.get(AddressConstants.PROVINCE).keySet();
        }
        return new HashSet<>();
    }

    /***
     * @param province 省名称
     * @return 一级地址code
     */
    public static long getProvinceCode(String province) {
        // -1 is the not-found code for empty names, unknown names and absent data alike.
        if (TextUtils.isEmpty(province)) {
            return -1L;
        }
        init();
        refreshProvinces();
        if (sPagesDataMap.get(AddressConstants.PROVINCE) != null) {
            Long provinceCode = sPagesDataMap.get(AddressConstants.PROVINCE).get(province);
            return provinceCode != null ? provinceCode : -1L;
        }
        return -1L;
    }

    /***
     * 从本地地址数据中刷新一级地址
     */
    private static void refreshProvinces() {
        if (sPagesDataMap.get(AddressConstants.PROVINCE) != null) {
            sPagesDataMap.get(AddressConstants.PROVINCE).clear();
        } else {
            sPagesDataMap.put(AddressConstants.PROVINCE, new LinkedHashMap<>());
        }
        // Names and codes are parallel arrays under the root keys "prov" and "code"; index i of
        // one pairs with index i of the other.
        JSONArray provinceNameArray = sLocationObj.getJSONArray("prov");
        JSONArray provinceCodeArray = sLocationObj.getJSONArray("code");
        if (provinceNameArray == null) {
            return;
        }
        // Stops at the shorter array, so a name without a matching code, or a code without a name,
        // is dropped.
        int size = Math.min(provinceNameArray.size(), provinceCodeArray.size());
        for (int i = 0; i < size; i++) {
            String province = provinceNameArray.getString(i);
            Long provinceCode = provinceCodeArray.getLong(i);
            // A repeated name keeps the code of its last occurrence but stays in the position
            // where it was first inserted.
            sPagesDataMap.get(AddressConstants.PROVINCE).put(province, provinceCode);
        }
    }

    /**
     * @param province 省
     * @return 根据省的名称返回city的list集合
     */
    public static Set<String> getCities(String province) {
        // Returns null, not an empty set, when the name is empty or no province lookup has yet
        // created the province map; init runs only after this check.
        if (!TextUtils.isEmpty(province) && sPagesDataMap.get(AddressConstants.PROVINCE) != null) {
            init();
            refreshCities(province);
            if (sPagesDataMap.get(AddressConstants.CITY) != null) {
                return sPagesDataMap.get(AddressConstants.CITY).keySet();
            }
            return new HashSet<>();
        }
        return null;
    }

    /***
     * @param province 省名称
     * @param city 城市名称
     */
    public static long getCityCode(String province, String city) {
        // The province map from an earlier province lookup is required here; without it the result
        // is -1.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                || sPagesDataMap.get(AddressConstants.PROVINCE) == null) {
            return -1L;
        }
        init();
        refreshCities(province);
        Map<String, Long> map = sPagesDataMap.get(AddressConstants.CITY);
        // refreshCities always leaves a city map in place, so map is non-null here even when the
        // province is unknown and the map stays empty.
        return map.containsKey(city) ? map.get(city) : -1L;
    }

    /***
     * 获取市级地址
     */
    private static void refreshCities(String province) {
        // Clearing first means an unknown province leaves the city map empty instead of still
        // holding the previous province's cities.
        if (sPagesDataMap.get(AddressConstants.CITY) == null) {
            sPagesDataMap.put(AddressConstants.CITY, new LinkedHashMap<>());
        } else {
            sPagesDataMap.get(AddressConstants.CITY).clear();
        }
        if (sPagesDataMap.get(AddressConstants.PROVINCE) == null) {
            return;
        }
        Long provinceCode = sPagesDataMap.get(AddressConstants.PROVINCE).get(province);
        if (provinceCode == null) {
            return;
        }
        // City arrays sit under the province code appended to the same prefixes; for province code
        // 11 the keys are "prov11" and "code11".
        JSONArray cityNameArray = sLocationObj.getJSONArray("prov" + provinceCode);
        JSONArray cityCodeArray = sLocationObj.getJSONArray("code" + provinceCode);
        if (cityNameArray == null) {
            return;
        }
        int size = Math.min(cityNameArray.size(), cityCodeArray.size());

        for (int i = 0; i < size; i++) {
            String city = cityNameArray.getString(i);
            Long cityCode = cityCodeArray.getLong(i);
            sPagesDataMap.get(AddressConstants.CITY).put(city, cityCode);
        }
    }

    /***
     * @param city 城市的名称
     * @return 根据城市的名称返回地区list的集合
     */
    public static Set<String> getDistricts(String province, String city) {
        // Districts are found through the city map, which holds only the cities of the province
        // most recently given to a city lookup; a city from another province is not found and the
        // set comes back empty.
        if (TextUtils.isEmpty(city) || sPagesDataMap.get(AddressConstants.CITY) == null) {
            return null;
        }
        init();
        refreshDistricts(province, city);
        Map<String, Long> districtCodeMap = sPagesDataMap.get(AddressConstants.DISTRICT);
        if (districtCodeMap == null) {
            return null;
        }
        return districtCodeMap.keySet();
    }

    /**
     * 根据城市和区域名获取区域code
     *
     * @param province     省
     * @param city         城市
     * @param districtName 区域
     */
    public static long getDistrictCode(String province, String city, String districtName) {
        // Unlike getDistricts this does not require the city map up front; refreshDistricts then
        // leaves an empty district map, giving -1.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(districtName)) {
            return -1;
        }
        init();
        refreshDistricts(province, city);
        Map<String, Long> districtCodeMap = sPagesDataMap.get(AddressConstants.DISTRICT);
        if (districtCodeMap == null) {
            return -1;
        }
        Long districtCode = districtCodeMap.get(districtName);
        return districtCode != null ? districtCode : -1;
    }

    /***
     * 根据市级地址获取区县级地址
     */
    private static void refreshDistricts(String province, String city) {
        if (sPagesDataMap.get(AddressConstants.DISTRICT) == null) {
            sPagesDataMap.put(AddressConstants.DISTRICT, new LinkedHashMap<>());
        } else {
            sPagesDataMap.get(AddressConstants.DISTRICT).clear();
        }
        if (sPagesDataMap.get(AddressConstants.PROVINCE) == null || sPagesDataMap.get(AddressConstants.CITY) == null) {
            return;
        }
        Long provinceCode = sPagesDataMap.get(AddressConstants.PROVINCE).get(province);
        Long cityCode = sPagesDataMap.get(AddressConstants.CITY).get(city);
        if (provinceCode == null || cityCode == null) {
            return;
        }
        // For province code 11 and city code 1101 the keys are "prov11city1101" and
        // "codeprov11city1101".
        JSONArray districtNameArray = sLocationObj.getJSONArray("prov" + provinceCode + "city" + cityCode);
        JSONArray districtCodeArray = sLocationObj.getJSONArray("codeprov"+provinceCode+"city" + cityCode);
        if (districtNameArray == null) {
            return;
        }
        int size = districtNameArray.size();

        for (int i = 0; i < size; i++) {
            String district = districtNameArray.getString(i);
            Long districtCode = districtCodeArray.getLong(i);
            sPagesDataMap.get(AddressConstants.DISTRICT).put(district, districtCode);
        }
    }

    /**
     * 三级街道地址code
     *
     * @param city     市
     * @param district 区县
     * @param townName 街道名称
     */
    public static long getTownCode(String city, String district, String townName) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district) || TextUtils.isEmpty(townName)) {
            return -1;
        }
        init();
        // Uses the city and district maps left by earlier city and district lookups; the province
        // is not consulted here.
        refreshTowns(city, district);
        Map<String, Long> townCodeMap = sPagesDataMap.get(AddressConstants.TOWN);
        if (townCodeMap == null) {
            return -1;
        }
        Long townCode = townCodeMap.get(townName);
        return townCode != null ? townCode : -1L;
    }

    /**
     * 根据城市和县名获取三级街道地址
     *
     * @param city     市
     * @param district 区县
     */
    public static Set<String> getTown(String city, String district) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            return null;
        }
        init();
        refreshTowns(city, district);
        Map<String, Long> townCodeMap = sPagesDataMap.get(AddressConstants.TOWN);
        if (townCodeMap == null) {
            return null;
        }
        return townCodeMap.keySet();
    }

    /***
     * 根据市级和区县级地址获取街道地址
     */
    private static void refreshTowns(String city, String district) {
        int townKey = AddressConstants.TOWN;
        if (sPagesDataMap.get(townKey) == null) {
            sPagesDataMap.put(townKey, new LinkedHashMap<>());
        } else {
            sPagesDataMap.get(townKey).clear();
        }
        if (sPagesDataMap.get(AddressConstants.CITY) == null ||
                sPagesDataMap.get(AddressConstants.DISTRICT) == null) {
            return;
        }
        Long cityCode = sPagesDataMap.get(AddressConstants.CITY).get(city);
        Long districtCode = sPagesDataMap.get(AddressConstants.DISTRICT).get(district);
        if (cityCode == null || districtCode == null) {
            return;
        }
        // Town arrays are keyed by city and district codes without the province; city 1101 and
        // district 110101 give "city1101district110101" and "codecity1101district110101".
        JSONArray townNameArray = sLocationObj.getJSONArray("city" + cityCode + "district" + districtCode);
        JSONArray townCodeArray = sLocationObj.getJSONArray("codecity" + cityCode + "district" + districtCode);
        if (townNameArray == null) {
            return;
        }
        int size = Math.min(townNameArray.size(), townCodeArray.size());
        for (int i = 0; i < size; i++) {
            String town = townNameArray.getString(i);
            Long townCode = townCodeArray.getLong(i);
            sPagesDataMap.get(townKey).put(town, townCode);
        }
    }

    /**
     * 判断是否为非大陆地址
     */
    public static boolean isOverSeaCountry(long code) {
        // An unknown code, or a country entry whose English name is empty, counts as mainland and
        // yields false.
        init();
        Map<String, String> addressMap = sCountryMap.get(String.valueOf(code));
        return addressMap != null && !TextUtils.isEmpty(addressMap.get("enName"));
    }

    /**
     * 获取国家的区号
     */
    public static String getCountryAreaCode(long code) {
        // Codes are matched by their decimal string form; unknown codes give an empty string.
        init();
        Map<String, String> addressMap = sCountryMap.get(String.valueOf(code));
        if (addressMap != null) {
            return addressMap.get("areaCode");
        }
        return "";
    }

    public static String getEnCountryName(long code) {
        init();
        Map<String, String> addressMap = sCountryMap.get(String.valueOf(code));
        if (addressMap != null) {
            return addressMap.get("enName");
        }
        return "";
    }

    /**
     * Reads the whole location.json asset into memory, parses it with fastjson and, only if that
     * yields an object, swaps it in as the root and rebuilds the country table. A null parse
     * result, or an exception thrown before the swap, returns false and keeps the previous root
     * and maps.
     */
    private boolean loadLocationData(Context context, boolean isFromNet) {
        InputStream in = null;

        try {
            in = context.getAssets().open("location.json");
            // Sizes the buffer from available(), reads once and decodes the bytes as UTF-8 before
            // parsing the text in one pass.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String localJsonData = new String(buffer, "UTF-8");
            JSONObject localLocationObj = JSONObject.parseObject(localJsonData);

            if (localLocationObj == null) {
                return false;
            }
            sLocationObj = localLocationObj;
            // The cached level maps are cleared right after the swap because their codes came from
            // the old root.
            resetLocationMap();
            JSONObject jsonObject = sLocationObj.getJSONObject("countryMap");
            if (jsonObject != null) {
                // Each countryMap entry becomes a plain map of its three name fields, so the
                // country getters need no JSON access.
                Iterator<String> iterator = jsonObject.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject object = jsonObject.getJSONObject(key);
                    String enName = object.getString("enName");
                    String areaCode = object.getString("areaCode");
                    String chName = object.getString("chName");
                    Map<String, String> map = new HashMap<>();
                    map.put("enName", enName);
                    map.put("areaCode", areaCode);
                    map.put("chName", chName);
                    sCountryMap.put(key, map);
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
