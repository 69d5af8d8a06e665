/*
 * Describes the Manufacturer entity to the ObjectBox store: its stored name, its model id, eight
 * properties and its long key primaryId. The EntityInfo getters return the static fields, while
 * ManufacturerCursor reads the property ids from here to label the values it writes. The store
 * reads keys through __ID_GETTER and opens cursors through __CURSOR_FACTORY.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Manufacturer_ implements EntityInfo<Manufacturer> {

    public static final String __DB_NAME = "Manufacturer";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "Manufacturer";

    public static final Class<Manufacturer> __ENTITY_CLASS = Manufacturer.class;

    public static final CursorFactory<Manufacturer> __CURSOR_FACTORY = new ManufacturerCursor.Factory();

    static final ManufacturerIdGetter __ID_GETTER = new ManufacturerIdGetter();

    /**
     * Initialised ahead of the Property fields because each of them passes this instance as its
     * owner.
     */
    public final static Manufacturer_ __INSTANCE = new Manufacturer_();

    /**
     * The String id has model id 6 and is not the key. It may be null, in which case the cursor
     * skips it.
     */
    public final static Property<Manufacturer> id = new Property<>(__INSTANCE, 0, 6, String.class, "id");

    /**
     * The true flag makes primaryId the key, with model id 7. Both the IdGetter and the cursor use
     * it.
     */
    public final static Property<Manufacturer> primaryId = new Property<>(__INSTANCE, 1, 7, long.class, "primaryId", true, "primaryId");

    /**
     * For name through desc, position and model id are both 2 to 5. For id, primaryId, createTime
     * and updateTime they differ, so code must use .id to address columns.
     */
    public final static Property<Manufacturer> name = new Property<>(__INSTANCE, 2, 2, String.class, "name");

    public final static Property<Manufacturer> phone = new Property<>(__INSTANCE, 3, 3, String.class, "phone");

    public final static Property<Manufacturer> addr = new Property<>(__INSTANCE, 4, 4, String.class, "addr");

    public final static Property<Manufacturer> desc = new Property<>(__INSTANCE, 5, 5, String.class, "desc");

    /**
     * createTime and updateTime are primitive longs with ids 8 and 9, so they always hold a value.
     */
    public final static Property<Manufacturer> createTime = new Property<>(__INSTANCE, 6, 8, long.class, "createTime");

    public final static Property<Manufacturer> updateTime = new Property<>(__INSTANCE, 7, 9, long.class, "updateTime");

    /**
     * Ordered by position 0 to 7, so index i holds the property whose position argument is i.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Manufacturer>[] __ALL_PROPERTIES = new Property[]{
            id,
            primaryId,
            name,
            phone,
            addr,
            desc,
            createTime,
            updateTime
    };

    /**
     * primaryId, not id, is what the store treats as the key.
     */
    public final static Property<Manufacturer> __ID_PROPERTY = primaryId;

    @SuppressWarnings("unchecked")
    @Override
    public Class<Manufacturer> getEntityClass() {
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
    public Property<Manufacturer>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Manufacturer> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Manufacturer> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Manufacturer> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class ManufacturerIdGetter implements IdGetter<Manufacturer> {
        @Override
        public long getId(Manufacturer object) {
            // Returns primaryId, matching the key the cursor passes to the store and writes back
            // after a put.
            return object.getPrimaryId();
        }
    }

}
