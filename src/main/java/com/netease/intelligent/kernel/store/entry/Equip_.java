/*
 * Describes the Equip entity to ObjectBox: entity id 4, twenty-eight properties with their
 * ordinals and property ids, rid as the key, and the factory for EquipCursor. The static Property
 * fields serve queries and cursor writes, and the interface methods return the same constants or
 * repeated literals. Static fields initialize top to bottom. So __INSTANCE must come before the
 * properties, and the array and __ID_PROPERTY must come after them.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Equip". Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unchecked")
public final class Equip_ implements EntityInfo<Equip> {

    public static final String __DB_NAME = "Equip";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "Equip";
    public static final Class<Equip> __ENTITY_CLASS = Equip.class;

    /**
     * 生成EquipCursor
     */
    public final static CursorFactory<Equip> __CURSOR_FACTORY = new EquipCursor.Factory();

    /**
     * Reads rid, so Equip's key is the long rid and not the string id.
     */
    static final EquipIdGetter __ID_GETTER = new EquipIdGetter();

    /**
     * 单例
     */
    public final static Equip_ __INSTANCE = new Equip_();

    // Leave initializing properties here, on top, so that they are accessible in the following static fields
    //@formatter:off
    public final static Property<Equip> id = new Property<>(__INSTANCE, 0, 12, String.class, "id");
    /**
     * Ordinal and property id differ from field to field: productId has ordinal 1 but id 17, and a
     * cursor must write it under 17.
     */
    public final static Property<Equip> productId = new Property<>(__INSTANCE, 1, 17, int.class, "productId");
    /**
     * rid is the key property, with id 13; __ID_PROPERTY and EquipIdGetter both point to it.
     */
    public final static Property<Equip> rid = new Property<>(__INSTANCE, 2, 13, long.class, "rid",true,"rid");
    public final static Property<Equip> isDeleted = new Property<>(__INSTANCE, 3, 2, boolean.class, "isDeleted");
    public final static Property<Equip> manufactorId = new Property<>(__INSTANCE, 4, 3, String.class, "manufactorId");
    /**
     * account has ordinal 5 but id 30, the highest here, so ids do not follow field order.
     */
    public final static Property<Equip> account = new Property<>(__INSTANCE, 5, 30, long.class, "account");
    public final static Property<Equip> name = new Property<>(__INSTANCE, 6, 4, String.class, "name");
    public final static Property<Equip> alias = new Property<>(__INSTANCE, 7, 5, String.class, "alias");
    public final static Property<Equip> wifiMacAddr = new Property<>(__INSTANCE, 8, 6, String.class, "wifiMacAddr");
    public final static Property<Equip> bluetoothMacAddr = new Property<>(__INSTANCE, 9, 7, String.class, "bluetoothMacAddr");
    public final static Property<Equip> sn = new Property<>(__INSTANCE, 10, 16, String.class, "sn");
    public final static Property<Equip> model = new Property<>(__INSTANCE, 11, 8, String.class, "model");
    /**
     * Boxed Long types let these two times be null, unlike the primitive longs of createTime and
     * updateTime.
     */
    public final static Property<Equip> lastStartTime = new Property<>(__INSTANCE, 12, 9, Long.class, "lastStartTime");
    public final static Property<Equip> lastEndTime = new Property<>(__INSTANCE, 13, 10, Long.class, "lastEndTime");
    public final static Property<Equip> type = new Property<>(__INSTANCE, 14, 11, String.class, "type");
    public final static Property<Equip> devType = new Property<>(__INSTANCE, 15, 24, int.class, "devType");
    public final static Property<Equip> createTime = new Property<>(__INSTANCE, 16, 14, long.class, "createTime");
    public final static Property<Equip> updateTime = new Property<>(__INSTANCE, 17, 15, long.class, "updateTime");
    /**
     * bindType is a boxed Integer and can be null, unlike the int properties around it.
     */
    public final static Property<Equip> bindType = new Property<>(__INSTANCE, 18, 18, Integer.class, "bindType");
    public final static Property<Equip> wapUrl = new Property<>(__INSTANCE, 19, 20, String.class, "wapUrl");
    public final static Property<Equip> vender = new Property<>(__INSTANCE, 20, 21, int.class, "vender");
    public final static Property<Equip> continued = new Property<>(__INSTANCE, 21, 22, String.class, "continued");
    public final static Property<Equip> dialogOks = new Property<>(__INSTANCE, 22, 23, String.class, "dialogOks");
    public final static Property<Equip> weight = new Property<>(__INSTANCE, 23, 26, int.class, "weight");
    public final static Property<Equip> status  = new Property<>(__INSTANCE, 24, 25, int.class, "status");

    /**
     * familyId, roomId and roomName take ordinals 25 to 27 and ids 27 to 29; any further property
     * needs the next ordinal and an entry in __ALL_PROPERTIES.
     */
    public final static Property<Equip> familyId= new Property<>(__INSTANCE, 25, 27, long.class, "familyId");
    public final static Property<Equip> roomId= new Property<>(__INSTANCE, 26, 28, long.class, "roomId");
    public final static Property<Equip> roomName= new Property<>(__INSTANCE, 27, 29, String.class, "roomName");

    /**
     * Each property's position in this array equals its ordinal, from id at 0 to roomName at 27.
     */
    public final static Property<Equip>[] __ALL_PROPERTIES = new Property[]{
            id,
            productId,
            rid,
            isDeleted,
            manufactorId,
            account,
            name,
            alias,
            wifiMacAddr,
            bluetoothMacAddr,
            sn,
            model,
            lastStartTime,
            lastEndTime,
            type,
            devType,
            createTime,
            updateTime,
            bindType,
            wapUrl,
            vender,
            continued,
            dialogOks,
            weight,
            status,
            familyId,
            roomId,
            roomName
    };

    /**
     * rid is the key; keep this in step with EquipIdGetter.
     */
    public final static Property<Equip> __ID_PROPERTY = rid;
    //@formatter:on

    /**
     * 1.表名(如果转换为sqlite的话就是表名)
     *
     * @return
     */
    @Override
    public String getDbName() {
        return "Equip";
    }

    @Override
    public Class<Equip> getEntityClass() {
        return Equip.class;
    }

    /**
     * 2.返回实体的id,每个实体都会对应一个id,用来唯一标识一个实体
     *
     * @return
     */
    @Override
    public int getEntityId() {
        // Matches __ENTITY_ID, which is 4.
        return 4;
    }

    /**
     * 3.实体名称
     *
     * @return
     */
    @Override
    public String getEntityName() {
        return "Equip";
    }

    /**
     * 4. 构造id,表每条纪录唯一
     *
     * @return
     */
    @Override
    public IdGetter<Equip> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * 5.构造游标，又称为EquipCursor
     *
     * @return
     */
    @Override
    public CursorFactory<Equip> getCursorFactory() {
        // Hands back the single shared factory that builds EquipCursor instances.
        return __CURSOR_FACTORY;
    }

    /**
     * 6.Equip实体的所有属性都要有一个Property
     *
     * @return
     */
    @Override
    public Property<Equip>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * 7.id属性
     *
     * @return
     */
    @Override
    public Property<Equip> getIdProperty() {
        return __ID_PROPERTY;
    }

    static final class EquipIdGetter implements IdGetter<Equip> {
        @Override
        public long getId(Equip object) {
            // rid is 0 for an Equip not yet stored.
            return object.getRid();
        }
    }
}
