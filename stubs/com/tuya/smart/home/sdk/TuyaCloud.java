// Stand-in for the Tuya device cloud behind the Tuya Home SDK (com.tuya.smart), which can't be reached
// from this build: its state, kept in memory for the process. Accounts are made by the first uid login
// (as the app's server would have registered them), homes by createHome, devices by pairing (addDevice),
// and shares by the share calls. Callbacks answer at once on the caller's thread.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TuyaCloud {
    static final Map<String, String> ACCOUNTS = new HashMap<>();
    private static final Map<Long, HomeBean> HOMES = new LinkedHashMap<>();
    private static final Map<Long, String> HOME_OWNERS = new HashMap<>();
    private static final Map<Long, HomeBean> CACHE = new HashMap<>();
    private static final Map<String, List<SharedUserInfoBean>> SHARES = new HashMap<>();
    static volatile User current;
    private static long nextId = 1000;

    private TuyaCloud() {
    }

    public static String currentUid() {
        User user = current;
        return user == null ? null : user.getUsername();
    }

    public static synchronized boolean accountExists(String uid) {
        return ACCOUNTS.containsKey(uid);
    }

    public static synchronized HomeBean createHome(String owner, String name) {
        HomeBean home = new HomeBean(++nextId, name);
        HOMES.put(home.getHomeId(), home);
        HOME_OWNERS.put(home.getHomeId(), owner);
        return home;
    }

    public static synchronized List<HomeBean> homesOf(String owner) {
        List<HomeBean> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : HOME_OWNERS.entrySet()) {
            if (e.getValue().equals(owner)) {
                list.add(HOMES.get(e.getKey()));
            }
        }
        return list;
    }

    /** Pairing: puts a device into a home; the device id is what the app keeps as the equipment's sn. */
    public static synchronized DeviceBean addDevice(long homeId, String devId, String name) {
        HomeBean home = HOMES.get(homeId);
        if (home == null) {
            throw new IllegalArgumentException("no home " + homeId);
        }
        DeviceBean device = new DeviceBean(devId, name);
        home.getDeviceList().add(device);
        return device;
    }

    /** A home of the signed-in user with the devices shared to that user, or null. */
    public static synchronized HomeBean homeOfCurrent(long homeId) {
        HomeBean home = HOMES.get(homeId);
        String owner = HOME_OWNERS.get(homeId);
        if (home == null || owner == null || !owner.equals(currentUid())) {
            return null;
        }
        HomeBean copy = new HomeBean(home.getHomeId(), home.getName());
        copy.getDeviceList().addAll(home.getDeviceList());
        for (Map.Entry<String, List<SharedUserInfoBean>> e : SHARES.entrySet()) {
            DeviceBean d = find(e.getKey(), null);
            for (SharedUserInfoBean s : e.getValue()) {
                if (d != null && s.getUserName().equals(owner)) {
                    copy.getSharedDeviceList().add(d);
                }
            }
        }
        return copy;
    }

    public static synchronized void cache(HomeBean home) {
        CACHE.put(home.getHomeId(), home);
    }

    public static synchronized HomeBean cached(long homeId) {
        return CACHE.get(homeId);
    }

    private static DeviceBean find(String devId, String owner) {
        for (Map.Entry<Long, HomeBean> e : HOMES.entrySet()) {
            if (owner != null && !owner.equals(HOME_OWNERS.get(e.getKey()))) {
                continue;
            }
            for (DeviceBean d : e.getValue().getDeviceList()) {
                if (d.getDevId().equals(devId)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** A device in one of the signed-in user's homes, or null. */
    public static synchronized DeviceBean owned(String devId) {
        String uid = currentUid();
        return uid == null ? null : find(devId, uid);
    }

    public static synchronized void remove(String devId) {
        for (HomeBean home : HOMES.values()) {
            home.getDeviceList().removeIf(d -> d.getDevId().equals(devId));
        }
        SHARES.remove(devId);
    }

    public static synchronized SharedUserInfoBean share(String devId, String uid) {
        List<SharedUserInfoBean> list = SHARES.get(devId);
        if (list == null) {
            list = new ArrayList<>();
            SHARES.put(devId, list);
        }
        for (SharedUserInfoBean s : list) {
            if (s.getUserName().equals(uid)) {
                return s;
            }
        }
        SharedUserInfoBean info = new SharedUserInfoBean(++nextId, uid);
        list.add(info);
        return info;
    }

    public static synchronized List<SharedUserInfoBean> shares(String devId) {
        List<SharedUserInfoBean> list = SHARES.get(devId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Ends the share of a device with the member of that id, or with the user of that uid. */
    public static synchronized boolean unshare(String devId, long memberId, String uid) {
        List<SharedUserInfoBean> list = SHARES.get(devId);
        return list != null && list.removeIf(s -> s.getMemeberId() == memberId || s.getUserName().equals(uid));
    }

    /** Forgets all accounts, homes, devices, shares and the signed-in user. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        HOMES.clear();
        HOME_OWNERS.clear();
        CACHE.clear();
        SHARES.clear();
        current = null;
    }
}
