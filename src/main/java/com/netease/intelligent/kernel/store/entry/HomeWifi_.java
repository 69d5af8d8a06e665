/*
 * Describes the HomeWifi entity to the ObjectBox store: its stored name, its model id and nine
 * properties. The key is the long primaryId, not the String id. The EntityInfo getters each return
 * one of the static fields. HomeWifiCursor copies the property ids from here, and the store uses
 * __ID_GETTER and __CURSOR_FACTORY to read keys and to write objects.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class HomeWifi_ implements EntityInfo<HomeWifi> {

    public static final String __DB_NAME = "HomeWifi";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "HomeWifi";

    public static final Class<HomeWifi> __ENTITY_CLASS = HomeWifi.class;

    public static final CursorFactory<HomeWifi> __CURSOR_FACTORY = new HomeWifiCursor.Factory();

    static final HomeWifiIdGetter __ID_GETTER = new HomeWifiIdGetter();

    /**
     * Must precede the Property fields, which take it as their owner while static fields are
     * initialised in order.
     */
    public final static HomeWifi_ __INSTANCE = new HomeWifi_();

    /**
     * Despite its name, this String is an ordinary property. It can be null, in which case the
     * cursor writes nothing for it.
     */
    public final static Property<HomeWifi> id = new Property<>(__INSTANCE, 0, 1, String.class, "id");

    /**
     * The true flag makes primaryId the key. HomeWifiIdGetter and HomeWifiCursor both read and set
     * it.
     */
    public final static Property<HomeWifi> primaryId = new Property<>(__INSTANCE, 1, 2, long.class, "primaryId", true, "primaryId");

    /**
     * Position 2 but model id 7. Positions and ids differ throughout this entity, which is why the
     * cursor uses .id rather than the position.
     */
    public final static Property<HomeWifi> ssid = new Property<>(__INSTANCE, 2, 7, String.class, "ssid");

    public final static Property<HomeWifi> bssid = new Property<>(__INSTANCE, 3, 8, String.class, "bssid");

    public final static Property<HomeWifi> pwd = new Property<>(__INSTANCE, 4, 4, String.class, "pwd");

    /**
     * The boxed Integer type lets frequency be null, and the cursor handles that case.
     */
    public final static Property<HomeWifi> frequency = new Property<>(__INSTANCE, 5, 9, Integer.class, "frequency");

    public final static Property<HomeWifi> capabilities = new Property<>(__INSTANCE, 6, 10, String.class, "capabilities");

    /**
     * createTime has id 6 and updateTime has id 5, so ids do not follow declaration order.
     */
    public final static Property<HomeWifi> createTime = new Property<>(__INSTANCE, 7, 6, long.class, "createTime");

    public final static Property<HomeWifi> updateTime = new Property<>(__INSTANCE, 8, 5, long.class, "updateTime");

    /**
     * Listed by position 0 to 8, so array index equals the position argument, not the model id.
     */
    @SuppressWarnings("unchecked")
    public final static Property<HomeWifi>[] __ALL_PROPERTIES = new Property[]{
            id,
            primaryId,
            ssid,
            bssid,
            pwd,
            frequency,
            capabilities,
            createTime,
            updateTime
    };

    /**
     * The key property is primaryId rather than id.
     */
    public final static Property<HomeWifi> __ID_PROPERTY = primaryId;

    @SuppressWarnings("unchecked")
    @Override
    public Class<HomeWifi> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Property<HomeWifi>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<HomeWifi> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<HomeWifi> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HomeWifi> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class HomeWifiIdGetter implements IdGetter<HomeWifi> {
        @Override
        public long getId(HomeWifi object) {
            // Returns primaryId, the same value the cursor sends as the key, so the store sees a
            // consistent id for each object.
            return object.getPrimaryId();
        }
    }

}
