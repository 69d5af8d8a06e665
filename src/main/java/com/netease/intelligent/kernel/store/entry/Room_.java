/*
 * Describes the Room entity to ObjectBox: its names, entity id 12 and one Property constant per
 * stored field for queries. It also holds the cursor factory used to write Rooms and an id getter
 * that reads Room.getId. RoomCursor reads its property ids and id getter from here, and
 * MyObjectBox registers __INSTANCE with the store builder.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Room". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Room_ implements EntityInfo<Room> {

    public static final String __DB_NAME = "Room";

    public static final int __ENTITY_ID = 12;

    public static final String __ENTITY_NAME = "Room";

    public static final Class<Room> __ENTITY_CLASS = Room.class;

    public static final CursorFactory<Room> __CURSOR_FACTORY = new RoomCursor.Factory();

    static final RoomIdGetter __ID_GETTER = new RoomIdGetter();

    /**
     * Static fields are set up in the order they appear, and each Property below receives
     * __INSTANCE. If this line came after them, they would get null.
     */
    public static final Room_ __INSTANCE = new Room_();

    /**
     * The arguments are the position in __ALL_PROPERTIES (0 to 4), the model property id matching
     * buildEntityRoom, the Java type and the name. true marks id as the id property, which is also
     * exposed as __ID_PROPERTY.
     */
    public static final Property<Room> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<Room> familyId = new Property<>(__INSTANCE, 1, 2, long.class, "familyId");

    public static final Property<Room> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");

    public static final Property<Room> icon = new Property<>(__INSTANCE, 3, 4, int.class, "icon");

    /**
     * Its model id is 6, not 5, because Room's model uses no property with id 5.
     */
    public static final Property<Room> createTime = new Property<>(__INSTANCE, 4, 6, long.class, "createTime");

    @SuppressWarnings("unchecked")
    public static final Property<Room>[] __ALL_PROPERTIES = new Property[]{
            id,
            familyId,
            name,
            icon,
            createTime
    };

    public static final Property<Room> __ID_PROPERTY = id;

    @Override
    public Class<Room> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Room>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Room> getIdProperty() {
        return __ID_PROPERTY;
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
    public IdGetter<Room> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Room> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns Room.getId directly; RoomCursor.getId delegates here.
     */
    static final class RoomIdGetter implements IdGetter<Room> {
        @Override
        public long getId(Room object) {
            return object.getId();
        }
    }
}
