/*
 * Describes the EquipVerifyConf entity to ObjectBox: entity id 7, six properties with their
 * ordinals and property ids, primaryId as the key, and the factory that builds
 * EquipVerifyConfCursor. Queries and the cursor read the static Property fields directly. The
 * interface methods return the same values, some as repeated literals, so literals and fields must
 * stay in step.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "EquipVerifyConf". Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unchecked")
public final class EquipVerifyConf_ implements EntityInfo<EquipVerifyConf> {

    public static final String __DB_NAME = "EquipVerifyConf";
    /**
     * getEntityId repeats 7 as a literal.
     */
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "EquipVerifyConf";
    public static final Class<EquipVerifyConf> __ENTITY_CLASS = EquipVerifyConf.class;

    /**
     * 生成EquipVerifyConfCursor
     */
    public final static CursorFactory<EquipVerifyConf> __CURSOR_FACTORY = new EquipVerifyConfCursor.Factory();

    /**
     * Shared by getIdGetter and EquipVerifyConfCursor, which both read primaryId through it.
     */
    static final EquipVerifyConfIdGetter __ID_GETTER = new EquipVerifyConfIdGetter();

    /**
     * 单例
     */
    public final static EquipVerifyConf_ __INSTANCE = new EquipVerifyConf_();

    // Leave initializing properties here, on top, so that they are accessible in the following static fields
    //@formatter:off
    public final static Property<EquipVerifyConf> equipId = new Property<>(__INSTANCE, 0, 8, String.class, "equipId");
    /**
     * Ordinal 1 and property id 1; the cursor writes this string id under 1, apart from the long
     * primaryId key.
     */
    public final static Property<EquipVerifyConf> id = new Property<>(__INSTANCE, 1, 1, String.class, "id");
    /**
     * primaryId has property id 7 and is the key, as __ID_PROPERTY states.
     */
    public final static Property<EquipVerifyConf> primaryId = new Property<>(__INSTANCE, 2, 7, long.class, "primaryId",true,"primaryId");
    /**
     * Boxed Long, so the value can be null; the cursor then skips the slot rather than store a
     * number.
     */
    public final static Property<EquipVerifyConf> updateTime = new Property<>(__INSTANCE, 3, 5, Long.class, "updateTime");
    public final static Property<EquipVerifyConf> createTime = new Property<>(__INSTANCE, 4, 6, Long.class, "createTime");
    /**
     * isEnabled is stored under id 12 and written as 1 or 0.
     */
    public final static Property<EquipVerifyConf> isEnabled = new Property<>(__INSTANCE, 5, 12, boolean.class, "isEnabled");

    /**
     * Entries follow ordinals 0 to 5 and must be declared after all six fields, or static
     * initialization would leave nulls here.
     */
    public final static Property<EquipVerifyConf>[] __ALL_PROPERTIES = new Property[]{
            equipId,
            id,
            primaryId,
            updateTime,
            createTime,
            isEnabled
    };

    public final static Property<EquipVerifyConf> __ID_PROPERTY = primaryId;
    //@formatter:on

    /**
     * 1.表名(如果转换为sqlite的话就是表名)
     *
     * @return
     */
    @Override
    public String getDbName() {
        return "EquipVerifyConf";
    }

    @Override
    public Class<EquipVerifyConf> getEntityClass() {
        return EquipVerifyConf.class;
    }

    /**
     * 2.返回实体的id,每个实体都会对应一个id,用来唯一标识一个实体
     *
     * @return
     */
    @Override
    public int getEntityId() {
        // Must equal __ENTITY_ID.
        return 7;
    }

    /**
     * 3.实体名称
     *
     * @return
     */
    @Override
    public String getEntityName() {
        return "EquipVerifyConf";
    }

    /**
     * 4. 构造id,表每条纪录唯一
     *
     * @return
     */
    @Override
    public IdGetter<EquipVerifyConf> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * 5.构造游标，又称为EquipVerifyConfCursor
     *
     * @return
     */
    @Override
    public CursorFactory<EquipVerifyConf> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * 6.EquipVerifyConf实体的所有属性都要有一个Property
     *
     * @return
     */
    @Override
    public Property<EquipVerifyConf>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * 7.id属性
     *
     * @return
     */
    @Override
    public Property<EquipVerifyConf> getIdProperty() {
        return __ID_PROPERTY;
    }

    static final class EquipVerifyConfIdGetter implements IdGetter<EquipVerifyConf> {
        @Override
        public long getId(EquipVerifyConf object) {
            // Returns the key, which is 0 for an object not yet stored.
            return object.getPrimaryId();
        }
    }
}
