/*
 * Describes the Family entity to the ObjectBox store: its stored name, its model id, its five
 * properties and its long key. The store reaches these through the EntityInfo getters, each of
 * which returns one of the static fields. FamilyCursor.Factory supplies the cursor that writes
 * Family objects.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Family_ implements EntityInfo<Family> {

    public static final String __DB_NAME = "Family";

    public static final int __ENTITY_ID = 10;

    public static final String __ENTITY_NAME = "Family";

    public static final Class<Family> __ENTITY_CLASS = Family.class;

    /**
     * Handed to the store through getCursorFactory whenever a cursor over Family is opened within
     * a transaction.
     */
    public static final CursorFactory<Family> __CURSOR_FACTORY = new FamilyCursor.Factory();

    static final FamilyIdGetter __ID_GETTER = new FamilyIdGetter();

    /**
     * Declared before the Property fields because each of them passes this instance as its owner
     * during static initialisation.
     */
    public final static Family_ __INSTANCE = new Family_();

    /**
     * The true flag and column name make id the key. getIdProperty returns this same field through
     * __ID_PROPERTY.
     */
    public final static Property<Family> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Family> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    /**
     * ownerPid, type and theme are primitive ints, so they always hold a value and are never
     * absent.
     */
    public final static Property<Family> ownerPid = new Property<>(__INSTANCE, 2, 3, int.class, "ownerPid");

    public final static Property<Family> type = new Property<>(__INSTANCE, 3, 4, int.class, "type");

    public final static Property<Family> theme = new Property<>(__INSTANCE, 4, 5, int.class, "theme");

    /**
     * Elements follow the position arguments 0 to 4, so index i holds the property whose position
     * is i.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Family>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            ownerPid,
            type,
            theme
    };

    public final static Property<Family> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Class<Family> getEntityClass() {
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
    public Property<Family>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Family> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Family> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Family> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class FamilyIdGetter implements IdGetter<Family> {
        @Override
        public long getId(Family object) {
            // The key comes from getId; a null object throws here.
            return object.getId();
        }
    }

}
