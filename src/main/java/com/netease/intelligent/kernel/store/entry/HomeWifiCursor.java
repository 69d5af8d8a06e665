/*
 * Writes HomeWifi objects into the ObjectBox store. put reads each field from the entity and
 * passes the values in two collect calls on the same cursor. The first call opens the put with
 * four strings, and the second adds the rest, finishes the put and returns the key the store
 * settled on. That key is then written back into the entity. Property ids are copied once from
 * HomeWifi_ into static fields.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class HomeWifiCursor extends Cursor<HomeWifi> {
    private static final HomeWifi_.HomeWifiIdGetter ID_GETTER = HomeWifi_.__ID_GETTER;


    /**
     * These are the model ids from HomeWifi_, not list positions. For example, ssid has id 7,
     * which is why its local flag below is named __id7.
     */
    private static final int __ID_id = HomeWifi_.id.id;

    private static final int __ID_ssid = HomeWifi_.ssid.id;

    private static final int __ID_bssid = HomeWifi_.bssid.id;

    private static final int __ID_pwd = HomeWifi_.pwd.id;

    private static final int __ID_frequency = HomeWifi_.frequency.id;

    private static final int __ID_capabilities = HomeWifi_.capabilities.id;

    private static final int __ID_createTime = HomeWifi_.createTime.id;

    private static final int __ID_updateTime = HomeWifi_.updateTime.id;

    public HomeWifiCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HomeWifi_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HomeWifi entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection ConstantConditions
     */
    @Override
    public final long put(HomeWifi entity) {
        String id = entity.getId();
        // A null string gets id 0, which makes the collect call skip that slot, so no value is
        // written for the property.
        int __id1 = id != null ? __ID_id : 0;
        String ssid = entity.getSsid();
        int __id7 = ssid != null ? __ID_ssid : 0;
        String bssid = entity.getBssid();
        int __id8 = bssid != null ? __ID_bssid : 0;
        String pwd = entity.getPwd();
        int __id4 = pwd != null ? __ID_pwd : 0;

        // The key 0 and PUT_FLAG_FIRST only open the put; the real key is passed in the closing
        // call.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST,
                __id1, id, __id7, ssid, __id8, bssid, __id4, pwd);

        String capabilities = entity.getCapabilities();
        int __id10 = capabilities != null ? __ID_capabilities : 0;
        // Boxed, so it may be null. In that case __id9 is 0 and a literal 0 is passed instead,
        // which avoids unboxing null.
        Integer frequency = entity.getFrequency();
        int __id9 = frequency != null ? __ID_frequency : 0;

        // The slots run three strings, one byte array, three longs, then three ints, a float and a
        // double, and unused slots carry id 0. frequency fills the third long slot. A primary id
        // of 0 asks the store to assign a new key.
        long __assignedId = collect313311(this.cursor, entity.getPrimaryId(), PUT_FLAG_COMPLETE,
                                    __id10, capabilities, 0, null, 0, null, 0, null,
                                    __ID_createTime, entity.getCreateTime(),
                __ID_updateTime, entity.getUpdateTime(),
                __id9, __id9 != 0 ? frequency : 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Storing the assigned key on the entity makes a later put of the same object replace its
        // row instead of adding another.
        entity.setPrimaryId(__assignedId);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<HomeWifi> {
        @Override
        public Cursor<HomeWifi> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new HomeWifiCursor(tx, cursor, boxStore);
        }
    }
}
