/*
 * Lets the user pick an address across up to four levels (province, city, district, town) in one
 * RecyclerView whose rows are swapped to match the tab selected in TabView. A row click arrives in
 * onEventNotify, which stores the row in positionMap, writes the tab text, uses LocationUtil data
 * to decide which tabs stay visible, and then moves to the next tab or reloads the list. A tab
 * switch arrives in onPageSelect, which reloads that level and scrolls back to the remembered row.
 * restoreAddress fills every level from given names, and the locate button also calls it with a
 * device location; the confirm button reports the four tab texts to the listener. The four level
 * lists, positionMap and adapterItems are shared state that every path reads and rewrites.
 */
package com.netease.addresspick.address.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import code.solution.util.location.LocationService;
import code.solution.util.permission.FlyPermission;
import code.solution.util.permission.FlyPermissionItem;
import code.solution.widget.dialog.FlyDialog;

import com.amap.api.location.AMapLocation;
import com.netease.addresspick.R;
import com.netease.addresspick.address.CollectionsUtil;
import com.netease.addresspick.address.GpsUtil;
import com.netease.addresspick.address.LocationUtil;
import com.netease.addresspick.address.ResourcesUtil;
import com.netease.addresspick.address.view.listener.OnPageSelectedListener;
import com.netease.addresspick.address.view.viewholder.AddressViewHolder;
import com.netease.addresspick.address.view.viewholder.item.AddressVO;
import com.netease.addresspick.address.view.viewholder.item.AddressViewHolderItem;
import com.netease.hearttouch.htrecycleview.TAdapterItem;
import com.netease.hearttouch.htrecycleview.TRecycleViewAdapter;
import com.netease.hearttouch.htrecycleview.TRecycleViewHolder;
import com.netease.hearttouch.htrecycleview.event.ItemEventHelper;
import com.netease.hearttouch.htrecycleview.event.ItemEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Registers itself as the adapter's item event listener for row clicks and as TabView's page
 * listener for tab switches, so both inputs lead into the same list-refresh logic.
 */
public class AddressPicker extends FrameLayout implements ItemEventListener, OnPageSelectedListener {
    private RecyclerView rvAddress;
    private TabView tabView;
    /**
     * Backing list handed to the adapter once; showAddressData clears and refills this same
     * instance, so it must never be replaced by a new list.
     */
    private ArrayList<TAdapterItem<AddressVO>> adapterItems = new ArrayList<>();
    private TextView btnCancel;
    private TextView btnConfirm;
    private com.netease.addresspick.address.view.listener.OnClickListener clickListener;
    /**
     * Province names for which the city level is skipped: choosing one hides the city tab, selects
     * the first city automatically and jumps straight to districts.
     */
    private HashSet<String> directControlledCities = new HashSet<String>() {
        {
            add("北京");
            add("上海");
            add("重庆");
            add("天津");
        }
    };
    /**
     * Maps adapter view type 1 to AddressViewHolder; this is the only holder registered with the
     * adapter.
     */
    private final SparseArray<Class<? extends TRecycleViewHolder>> viewHolders = new SparseArray<Class<? extends TRecycleViewHolder>>() {
        {
            put(1, AddressViewHolder.class);
        }
    };
    private TRecycleViewAdapter recycleViewAdapter;
    /**
     * Each level list is cleared and refilled in place by the loader and update methods;
     * showAddressData builds rows in list order, so an adapter position is also an index into the
     * matching list.
     */
    private ArrayList<String> provinceList = new ArrayList<>();
    private ArrayList<String> cityList = new ArrayList<>();
    private ArrayList<String> districtList = new ArrayList<>();
    private ArrayList<String> townList = new ArrayList<>();
    private LinearLayout locateCurrentWrapper;
    private TextView locateCurrentText;
    private LinearLayoutManager layoutManager;
    /**
     * Key is the tab level 0 to 3, value is the row last selected at that level, used to scroll
     * back when a level is shown again; a missing key means nothing is remembered, and
     * restoreAddress may store -1 for a name it cannot find.
     */
    private SparseIntArray positionMap = new SparseIntArray(4);

    public AddressPicker(Context context) {
        this(context, null);
    }

    public AddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and then added as this frame's single child, so
        // the findViewById calls below search inside it.
        addView(inflate(context, R.layout.view_address_picker, null));
        initialize();
    }

    private void initialize() {
        tabView = findViewById(R.id.tab_view_address_manage);
        rvAddress = findViewById(R.id.rv_address_manage);
        locateCurrentWrapper = findViewById(R.id.locate_current_wrapper);
        locateCurrentText = findViewById(R.id.locate_current_text);
        layoutManager = new LinearLayoutManager(getContext());
        rvAddress.setLayoutManager(layoutManager);
        recycleViewAdapter = new TRecycleViewAdapter(getContext(), viewHolders, adapterItems);
        recycleViewAdapter.setItemEventListener(this);
        rvAddress.setAdapter(recycleViewAdapter);
        tabView.setOnPageSelectedListener(this);
        btnCancel = findViewById(R.id.btn_cancel_address_manage);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancelClick();
                }
            }
        });

        btnConfirm = findViewById(R.id.btn_confirm_address_manage);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onConfirmClick(tabView.getProvince(), tabView.getCity(), tabView.getDistrict(), tabView.getTown());
                }
            }
        });

        // Locate flow checks location permission first, then whether GPS is on, and only then asks
        // for a location; each failed check shows a dialog instead of locating.
        locateCurrentWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FlyPermissionItem> list = new ArrayList<>();
                list.add(new FlyPermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION, null, null));
                list.add(new FlyPermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, null, null));
                // The check covers both coarse and fine location.
                boolean checkPermissionGranted = FlyPermission.INSTANCE.checkPermissionGranted(getContext(), list);
                boolean open = GpsUtil.INSTANCE.isOpen(getContext());
                if (!checkPermissionGranted) {
                    // Shows the error state in the locate row before the dialog opens; its
                    // positive button forwards to onOpenPermissionClick, and the negative button's
                    // callback does nothing else.
                    locateCurrentText.setText(getResources().getString(R.string.address_locate_error));
                    locateCurrentText.setTextColor(getResources().getColor(R.color.zz_address_error));

                    FlyDialog.Companion.build(getContext())
                            .setTitle(0, "定位失败")
                            .setMessage(0, "无法获取当前位置信息，请先开启位置信息权限", 0)
                            .setNegativeButton(0, "手动选择", 0, null, true, new Function1<Activity, Unit>() {
                                @Override
                                public Unit invoke(Activity activity) {
                                    return null;
                                }
                            })
                            .setPositiveButton(0, "前往设置", 0, null, 0, true, new Function1<Activity, Unit>() {
                                @Override
                                public Unit invoke(Activity activity) {
                                    if (clickListener != null) {
                                        clickListener.onOpenPermissionClick();
                                    }
                                    return null;
                                }
                            })
                            .show();

                } else if (!open) {
                    // Permission is granted but GPS is off; the positive button forwards to
                    // onOpenGpsClick.
                    FlyDialog.Companion.build(getContext())
                            .setTitle(0, "打开GPS")
                            .setMessage(0, "需要打开高精度GPS，才能获取当前位置信息", 0)
                            .setNegativeButton(0, "手动选择", 0, null, true, new Function1<Activity, Unit>() {
                                @Override
                                public Unit invoke(Activity activity) {
                                    return null;
                                }
                            })
                            .setPositiveButton(0, "前往设置", 0, null, 0, true, new Function1<Activity, Unit>() {
                                @Override
                                public Unit invoke(Activity activity) {
                                    if (clickListener != null) {
                                        clickListener.onOpenGpsClick();
                                    }
                                    return null;
                                }
                            })
                            .show();
                } else {
                    locateCurrentText.setTextColor(getResources().getColor(R.color.zz_address_highlight));
                    locateCurrentText.setText(getResources().getString(R.string.address_locate_ing));
                    LocationService.INSTANCE.getLocationFromAmap(getContext(), new LocationService.Listener() {
                        @Override
                        public void success(AMapLocation location) {
                            // Passes an empty town and showTown false, so restoreAddress drops the
                            // remembered town row; an empty province, city or district sends
                            // restoreAddress down its reset path instead.
                            restoreAddress(location.getProvince(), location.getCity(), location.getDistrict(), "", false);
                            locateCurrentText.setText(getResources().getString(R.string.address_locate_success));
                        }

                        @Override
                        public void error(int errorCode, String errorMessage) {
                            locateCurrentText.setText(getResources().getString(R.string.address_locate_error));
                            locateCurrentText.setTextColor(getResources().getColor(R.color.zz_address_error));
                        }
                    });
                }

            }
        });
        // The picker starts on the province level as soon as it is constructed.
        showPickWithInnerData();
    }

    public void showPickWithInnerData() {
        loaderProvinceList();
        showAddressData(0, provinceList);
    }

    public void showPickWithOuterDate() {
    }

    public void setOnClickListener(com.netease.addresspick.address.view.listener.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebuilds every row for one level; a row is checked when its text equals that level's tab
     * text, e.g. with tab 1 showing a city name, only the row holding that same name is checked.
     */
    private void showAddressData(int type, ArrayList<String> addresses) {
        adapterItems.clear();
        for (String address : addresses) {
            AddressVO addressVO = new AddressVO();
            addressVO.setAddress(address);
            addressVO.setChecked(tabView.getTabText(type) != null && tabView.getTabText(type).equals(address));
            adapterItems.add(new AddressViewHolderItem(addressVO));
        }
        recycleViewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onEventNotify(String eventName, View clickView, int position, Object... params) {
        if (ItemEventHelper.isClick(eventName)) {
            // The row is remembered before the range checks below, so an invalid click still
            // overwrites the stored position.
            positionMap.put(tabView.getCurrentPosition(), position);
            List<String> list = getList(tabView.getCurrentPosition());
            if (list == null) {
                return true;
            }
            // Ignores clicks whose position lies past the end of the current level's list.
            if (position > list.size() - 1) {
                return true;
            }
            tabView.setTabText(list.get(position));
            String province;
            // On the province level the clicked row is the province; on deeper levels the province
            // comes from tab 0.
            if (tabView.getCurrentPosition() == 0) {
                province = provinceList.get(position);
            } else {
                province = tabView.getProvince();
            }
            boolean isFromSea = LocationUtil.isOverSeaCountry(LocationUtil.getProvinceCode(province));

            // isCityOnlyOne reloads cityList for this province as a side effect, so at level 0
            // cityList already holds the clicked province's cities afterwards.
            if (isDirectControlledCity(province) || isCityOnlyOne(province)) {
                if (tabView.getCurrentPosition() == 0) {
                    onDirectCityClick(province);
                } else if (tabView.getCurrentPosition() == 2) {
                    if (CollectionsUtil.isEmpty(LocationUtil.getTown(tabView.getCity(), tabView.getDistrict()))) {
                        tabView.showTownTab(false);
                        updateButton(3);
                        updateList(2);
                        townList.clear();
                    } else {
                        onDirectDistrictClick(tabView.getCity(), tabView.getDistrict());
                    }
                } else {
                    // Any other level in this path redraws the town list so its check mark follows
                    // the click.
                    showAddressData(3, townList);
                    updateList(3);
                }
            } else {
                // Normal path: tabs are shown again according to the overseas flag before the
                // current level is handled.
                showAllTabs(isFromSea);
                if (tabView.getCurrentPosition() < 3) {
                    tabView.invalidate();
                    // 清除了选中的地址
                    clearMap(tabView.getCurrentPosition());
                    // 判断是否有区县
                    if (tabView.getCurrentPosition() == 1) {
                        // A city without districts ends the selection: district and town tabs are
                        // hidden, townList is emptied so updateButton(2) enables confirm, and the
                        // early return skips the default-text update.
                        if (CollectionsUtil.isEmpty(LocationUtil.getDistricts(tabView.getProvince(), tabView.getCity()))) {
                            tabView.showDistrictTab(false);
                            tabView.showTownTab(false);
                            townList.clear();
                            updateButton(2);
                            updateList(1);
                            return true;
                        }
                    }
                    // 判断是否有街道
                    if (tabView.getCurrentPosition() == 2) {
                        // Same end condition one level down: a district without towns hides the
                        // town tab and enables confirm instead of advancing.
                        if (CollectionsUtil.isEmpty(LocationUtil.getTown(tabView.getCity(), tabView.getDistrict()))) {
                            tabView.showTownTab(false);
                            updateButton(3);
                            updateList(2);
                            townList.clear();
                        } else {
                            tabView.nextPage();
                        }
                    } else {
                        tabView.nextPage();
                    }
                } else {
                    // Level 3 is the last level, so a click only redraws the town list with the
                    // new check mark.
                    showAddressData(3, townList);
                    updateList(3);
                }
            }
            updateTabsDefaultText(isFromSea);
            tabView.invalidate();
            // Called last so the confirm state matches the tab position reached after any jump
            // above.
            updateButton(tabView.getCurrentPosition());
        }
        return true;
    }

    /**
     * Delegates to TabView.
     */
    public boolean isTownTabShow() {
        return tabView.isTownTabShow();
    }

    /**
     * Precondition: cityList is not empty, because get(0) throws on an empty list; the first city
     * fills tab 1, its row is remembered as 0, later tabs are cleared and the view jumps to the
     * district level.
     */
    private void onDirectCityClick(String province) {
        tabView.showCityTab(false);
        tabView.showDistrictTab(true);
        updateCityList(province);
        tabView.setTabText(1, cityList.get(0));
        positionMap.put(1, 0);
        tabView.clearTabAfter(1);
        tabView.setCurrentPosition(2);
        tabView.invalidate();
        // 第二步选择必定为选择区县
    }

    /**
     * Same pattern one level down: the first town is selected, remembered as row 0, and the view
     * moves to the town tab. townList must not be empty.
     */
    private void onDirectDistrictClick(String city, String district) {
        tabView.showTownTab(true);
        updateTownList(city, district);
        tabView.setTabText(3, townList.get(0));
        positionMap.put(3, 0);
        tabView.clearTabAfter(3);
        tabView.setCurrentPosition(3);
        tabView.invalidate();
    }

    /**
     * Deletes keys start+1 up to 2 only; e.g. start 0 deletes levels 1 and 2, start 2 deletes
     * nothing, and key 3 is never removed here.
     */
    private void clearMap(int start) {
        for (int i = start + 1; i < 3; i++) {
            positionMap.delete(i);
        }
    }

    /**
     * Reloads one level from the current tab texts, shows it, then scrolls to the remembered row
     * or to row 0 when none is stored.
     */
    private void updateList(int type) {
        switch (type) {
            case 1:
                updateCityList(tabView.getProvince());
                showAddressData(type, cityList);
                layoutManager.scrollToPositionWithOffset(positionMap.indexOfKey(type) >= 0 ? positionMap.get(type) : 0, 0);
                break;
            case 0:
                showAddressData(type, provinceList);
                // No key check is needed here because SparseIntArray.get returns 0 for a missing
                // key.
                layoutManager.scrollToPositionWithOffset(positionMap.get(type), 0);
                break;
            case 2:
                updateDistrictList(tabView.getProvince(), tabView.getCity());
                showAddressData(type, districtList);
                layoutManager.scrollToPositionWithOffset(positionMap.indexOfKey(type) >= 0 ? positionMap.get(type) : 0, 0);
                break;
            case 3:
                updateTownList(tabView.getCity(), tabView.getDistrict());
                showAddressData(type, townList);
                layoutManager.scrollToPositionWithOffset(positionMap.indexOfKey(type) >= 0 ? positionMap.get(type) : 0, 0);
                break;
            default:
                break;
        }
    }


    /**
     * Writes a tab's text directly without reloading any list or changing positionMap.
     */
    public void setTabTextByPosition(int postion, String text) {
        tabView.setTabText(postion, text);
    }

    private void loaderProvinceList() {
        provinceList.clear();
        provinceList.addAll(LocationUtil.getProvinces());
    }

    private void updateCityList(String province) {
        cityList.clear();
        Set<String> city = LocationUtil.getCities(province);
        if (city != null) {
            cityList.addAll(city);
        }
    }

    private void updateDistrictList(String province, String city) {
        districtList.clear();
        Set<String> districts = LocationUtil.getDistricts(province, city);
        if (districts != null) {
            districtList.addAll(districts);
        }
    }

    private void updateTownList(String city, String district) {
        townList.clear();
        Set<String> town = LocationUtil.getTown(city, district);
        if (town != null) {
            townList.addAll(town);
        }
    }


    /**
     * Maps a tab level to its backing list; any level outside 0 to 3 yields null, which
     * onEventNotify treats as a click to ignore.
     */
    private ArrayList<String> getList(int position) {
        switch (position) {
            case 3:
                return townList;
            case 2:
                return districtList;
            case 1:
                return cityList;
            case 0:
                return provinceList;
            default:
                break;
        }
        return null;
    }

    /**
     * Called when the user switches tabs; it reloads that level and restores its scroll position.
     */
    @Override
    public void onPageSelect(int position) {
        updateList(position);
    }

    /**
     * Confirm is enabled at the town level, or at the district level when there are no towns; e.g.
     * position 2 with an empty townList gives true, and position 1 always gives false.
     */
    private void updateButton(int position) {
        if (position == 2 && townList.size() == 0) {
            btnConfirm.setEnabled(true);
        } else if (position == 3) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    /**
     * Prefills the picker from names. If any of the first three is empty, everything is reset to
     * the province level; otherwise all four lists are loaded, tabs are shown for non-empty
     * levels, each name's row is remembered and the deepest available level is opened.
     */
    public void restoreAddress(String province, String city, String district, String town, boolean showTown) {
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            tabView.resetTabs();
            tabView.clearTabAfter(-1);
            updateButton(0);
            positionMap.clear();
            positionMap.put(0, 0);
            // The province list is reloaded here only when tab 0 is already current; any other
            // position is moved to tab 0 instead.
            if (tabView.getCurrentPosition() != 0) {
                tabView.setCurrentPositionWithoutAnim(0);
            } else {
                updateList(0);
            }
            return;
        }
        tabView.setTabText(0, province);
        tabView.setTabText(1, city);
        tabView.restoreTabs(isDirectControlledCity(province) || isCityOnlyOne(province));

        // Both branches end with cityList loaded for this province, because isCityOnlyOne and the
        // calls below refill it too.
        if (isDirectControlledCity(province) || isCityOnlyOne(province)) {
            tabView.showCityTab(false);
            updateCityList(province);
        } else {
            tabView.showCityTab(true);
        }
        loaderProvinceList();
        updateCityList(province);
        updateDistrictList(province, city);
        updateTownList(city, district);
        tabView.showDistrictTab(districtList.size() != 0);
        tabView.showTownTab(townList.size() != 0);
        // With no districts, tab 2 is blanked and the confirm state is left unchanged; otherwise
        // the district tab is filled, and the town tab only when towns exist.
        if (districtList.size() == 0) {
            tabView.setTabText(2, "");
        } else if (townList.size() == 0) {
            tabView.setTabText(2, district);
            updateButton(2);
        } else {
            tabView.setTabText(2, district);
            tabView.setTabText(3, town);
            updateButton(3);
        }

        // getPosition returns -1 for a name missing from its list, and that value is stored as is.
        positionMap.put(0, getPosition(province, provinceList));
        positionMap.put(1, getPosition(city, cityList));
        positionMap.put(2, getPosition(district, districtList));
        positionMap.put(3, getPosition(town, townList));
        if (!showTown) {
            positionMap.delete(3);
        }

        // Picks the deepest level with data, e.g. a city with districts but an empty town list
        // gives 2, and that list is loaded before the tab is switched without animation.
        int updateType;
        if (districtList.size() == 0) {
            updateType = 1;
        } else if (townList.size() == 0) {
            updateType = 2;
        } else {
            updateType = 3;
        }
        updateList(updateType);
        tabView.setCurrentPositionWithoutAnim(updateType);
    }

    private boolean isDirectControlledCity(String city) {
        return directControlledCities.contains(city);
    }

    /**
     * Not a pure query: it replaces cityList with this province's cities, then reports true for
     * zero or one city.
     */
    private boolean isCityOnlyOne(String province) {
        updateCityList(province);
        return cityList.size() <= 1;
    }

    /**
     * Linear search by equals on inString, so inString must not be null; returns the first match,
     * e.g. "B" in [A, B] gives 1, and -1 when there is no match.
     */
    private int getPosition(String inString, List<String> list) {
        int i;
        for (i = 0; i < list.size(); i++) {
            if (inString.equals(list.get(i))) {
                break;
            }
        }
        return i < list.size() ? i : -1;
    }

    /**
     * Overseas addresses use the same generic prompt for all three lower tabs, while domestic ones
     * use level-specific labels; both pass the current position to TabView.
     */
    private void updateTabsDefaultText(boolean isOverseas) {
        if (isOverseas) {
            tabView.setDomesticTabText(tabView.getCurrentPosition(),
                    ResourcesUtil.getString(R.string.address_please_choose),
                    ResourcesUtil.getString(R.string.address_please_choose),
                    ResourcesUtil.getString(R.string.address_please_choose));
        } else {
            tabView.setDomesticTabText(tabView.getCurrentPosition(),
                    ResourcesUtil.getString(R.string.address_city),
                    ResourcesUtil.getString(R.string.address_district),
                    ResourcesUtil.getString(R.string.address_town));

        }
    }

    /**
     * Overseas provinces show only the tabs after the current one that TabView allows; domestic
     * ones show every tab.
     */
    private void showAllTabs(boolean isOverseas) {
        if (isOverseas) {
            tabView.showOverseaNextAfter(tabView.getCurrentPosition());
        } else {
            tabView.showAllTab();
        }
    }
}
