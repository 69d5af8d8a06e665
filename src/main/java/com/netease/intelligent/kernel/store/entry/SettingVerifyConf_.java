/*
 * Describes the SettingVerifyConf entity to ObjectBox. Static Property descriptors give each
 * field's position, model id, Java type and name, and the EntityInfo getters hand these constants,
 * the cursor factory and the id getter to the store. The key property is primaryId, which the
 * nested id getter reads from each object, and queries can use the public Property fields
 * directly. Static fields are initialized in declaration order, so the shared instance exists
 * before the properties that point at it.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SettingVerifyConf". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SettingVerifyConf_ implements EntityInfo<SettingVerifyConf> {

    /**
     * Filled by the static block below rather than inline, after every Property field it lists has
     * been created; its order follows each property's second constructor argument.
     */
    public static final Property<SettingVerifyConf>[] __ALL_PROPERTIES;
    public static final Class<SettingVerifyConf> __ENTITY_CLASS = SettingVerifyConf.class;
    public static final io.objectbox.internal.CursorFactory<SettingVerifyConf> __CURSOR_FACTORY =
            new SettingVerifyConfCursor.Factory();
    public static final String __DB_NAME = "SettingVerifyConf";
    public static final int __ENTITY_ID = 8;
    public static final String __ENTITY_NAME = "SettingVerifyConf";
    static final SettingVerifyConfIdGetter __ID_GETTER = new SettingVerifyConfIdGetter();
    /**
     * Must stay declared before the Property fields, because they capture this instance during
     * class initialization and would otherwise receive null.
     */
    public static final SettingVerifyConf_ __INSTANCE = new SettingVerifyConf_();
    
    public static final Property<SettingVerifyConf> id = new Property<>(__INSTANCE, 0, 1, String.class, "id");
    /**
     * The extra true flag and the repeated name mark primaryId as the id property, which
     * __ID_PROPERTY aliases below.
     */
    public static final Property<SettingVerifyConf> primaryId = new Property<>(__INSTANCE, 1, 2, long.class, "primaryId", true, "primaryId");
    public static final Property<SettingVerifyConf> type = new Property<>(__INSTANCE, 2, 3, int.class, "type");
    public static final Property<SettingVerifyConf> isEnabled = new Property<>(__INSTANCE, 3, 4, boolean.class, "isEnabled");
    public static final Property<SettingVerifyConf> failNum = new Property<>(__INSTANCE, 4, 5, int.class, "failNum");
    /**
     * The third argument is the model id and need not follow position: value sits at position 5
     * but has id 8, after updateTime (6) and createTime (7).
     */
    public static final Property<SettingVerifyConf> value = new Property<>(__INSTANCE, 5, 8, String.class, "value");
    public static final Property<SettingVerifyConf> updateTime = new Property<>(__INSTANCE, 6, 6, Long.class, "updateTime");
    public static final Property<SettingVerifyConf> createTime = new Property<>(__INSTANCE, 7, 7, Long.class, "createTime");
    @SuppressWarnings("unchecked")
    public static final Property<SettingVerifyConf> __ID_PROPERTY = primaryId;

    static {
        __ALL_PROPERTIES = new Property[]{
                id,
                primaryId,
                type,
                isEnabled,
                failNum,
                value,
                updateTime,
                createTime
        };
    }

    @Override
    public Class<SettingVerifyConf> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<SettingVerifyConf>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SettingVerifyConf> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SettingVerifyConf> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<SettingVerifyConf> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    static final class SettingVerifyConfIdGetter implements IdGetter<SettingVerifyConf> {
        @Override
        public long getId(SettingVerifyConf object) {
            return object.getPrimaryId();
        }
    }
}
