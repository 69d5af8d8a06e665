/*
 * Describes the FamilyEquip entity to the ObjectBox store: its stored name, its model id, its four
 * properties and which of them is the key, plus the objects used to read ids and open cursors. The
 * store reads this through the EntityInfo getters, each of which returns one of the static fields
 * below. Query code can also use the static Property fields directly.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class FamilyEquip_ implements EntityInfo<FamilyEquip> {

    public static final String __DB_NAME = "FamilyEquip";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "FamilyEquip";

    public static final Class<FamilyEquip> __ENTITY_CLASS = FamilyEquip.class;

    /**
     * FamilyEquipCursor.Factory builds the cursor that writes FamilyEquip objects inside a
     * transaction.
     */
    public static final CursorFactory<FamilyEquip> __CURSOR_FACTORY = new FamilyEquipCursor.Factory();

    static final FamilyEquipIdGetter __ID_GETTER = new FamilyEquipIdGetter();

    /**
     * Java initialises static fields in the order they are written, so this instance exists before
     * the Property fields that take it as their owner. If it were moved below them, they would
     * receive null.
     */
    public final static FamilyEquip_ __INSTANCE = new FamilyEquip_();

    /**
     * The arguments are the owning entity, the position in the property list, the property id in
     * the model, the Java type and the name. The trailing true and "id" mark this long as the key
     * column.
     */
    public final static Property<FamilyEquip> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<FamilyEquip> equipId = new Property<>(__INSTANCE, 1, 2, String.class, "equipId");

    public final static Property<FamilyEquip> familyId = new Property<>(__INSTANCE, 2, 3, long.class, "familyId");

    public final static Property<FamilyEquip> roomId = new Property<>(__INSTANCE, 3, 4, long.class, "roomId");

    /**
     * The array order matches the position argument given to each property, 0 through 3.
     */
    @SuppressWarnings("unchecked")
    public final static Property<FamilyEquip>[] __ALL_PROPERTIES = new Property[]{
            id,
            equipId,
            familyId,
            roomId
    };

    /**
     * The key is the same long id property, so no separate primary field is involved.
     */
    public final static Property<FamilyEquip> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Class<FamilyEquip> getEntityClass() {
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
    public Property<FamilyEquip>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<FamilyEquip> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<FamilyEquip> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<FamilyEquip> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class FamilyEquipIdGetter implements IdGetter<FamilyEquip> {
        @Override
        public long getId(FamilyEquip object) {
            // Reads the key straight from the object, so passing a null object throws.
            return object.getId();
        }
    }

}
