/*
 * Describes the UserProfile entity to ObjectBox. It pairs its thirteen Property descriptors with
 * the class, name, entity id 2 and database name that the EntityInfo getters return.
 * UserProfileCursor reads its property ids from here, and the cursor factory created here builds
 * that cursor. The nested id getter supplies each object's rid, the property marked as the key.
 * Because statics initialize top to bottom, the shared instance is created before the properties
 * that refer to it, and the array is filled only in the static block after them.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserProfile". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserProfile_ implements EntityInfo<UserProfile> {

    public static final Property<UserProfile>[] __ALL_PROPERTIES;
    public static final Class<UserProfile> __ENTITY_CLASS = UserProfile.class;
    public static final io.objectbox.internal.CursorFactory<UserProfile> __CURSOR_FACTORY =
            new UserProfileCursor.Factory();
    public static final String __DB_NAME = "UserProfile";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "UserProfile";
    /**
     * Package-private so that UserProfileCursor can reuse the same getter for its getId.
     */
    static final UserProfileIdGetter __ID_GETTER = new UserProfileIdGetter();
    public static final UserProfile_ __INSTANCE = new UserProfile_();
    
    /**
     * The third argument is the model property id and is independent of position: id sits at
     * position 0 but has id 11, while targetWeight, updateTime and avatar use 14, 15 and 13.
     */
    public static final Property<UserProfile> id = new Property<>(__INSTANCE, 0, 11, String.class, "id");
    public static final Property<UserProfile> rid = new Property<>(__INSTANCE, 1, 12, long.class, "rid", true, "rid");
    public static final Property<UserProfile> isDeleted = new Property<>(__INSTANCE, 2, 2, boolean.class, "isDeleted");
    public static final Property<UserProfile> name = new Property<>(__INSTANCE, 3, 3, String.class, "name");
    public static final Property<UserProfile> userType = new Property<>(__INSTANCE, 4, 4, int.class, "userType");
    /**
     * Boxed types such as Integer and Long mark properties that may be null, which
     * UserProfileCursor checks before writing; primitive ones such as userType are always written.
     */
    public static final Property<UserProfile> gender = new Property<>(__INSTANCE, 5, 5, Integer.class, "gender");
    public static final Property<UserProfile> birthday = new Property<>(__INSTANCE, 6, 6, Long.class, "birthday");
    public static final Property<UserProfile> weight = new Property<>(__INSTANCE, 7, 7, Integer.class, "weight");
    public static final Property<UserProfile> targetWeight = new Property<>(__INSTANCE, 8, 14, Integer.class, "targetWeight");
    public static final Property<UserProfile> height = new Property<>(__INSTANCE, 9, 8, Integer.class, "height");
    public static final Property<UserProfile> createTime = new Property<>(__INSTANCE, 10, 9, long.class, "createTime");
    public static final Property<UserProfile> updateTime = new Property<>(__INSTANCE, 11, 15, long.class, "updateTime");
    public static final Property<UserProfile> avatar = new Property<>(__INSTANCE, 12, 13, String.class, "avatar");
    @SuppressWarnings("unchecked")
    public static final Property<UserProfile> __ID_PROPERTY = rid;

    static {
        // Array order matches each property's second constructor argument, positions 0 through 12.
        __ALL_PROPERTIES = new Property[]{
                id,
                rid,
                isDeleted,
                name,
                userType,
                gender,
                birthday,
                weight,
                targetWeight,
                height,
                createTime,
                updateTime,
                avatar
        };
    }

    @Override
    public Class<UserProfile> getEntityClass() {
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
    public Property<UserProfile>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserProfile> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserProfile> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<UserProfile> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    static final class UserProfileIdGetter implements IdGetter<UserProfile> {
        @Override
        public long getId(UserProfile object) {
            // Returns the rid that UserProfileCursor.put writes back after storing, so it holds
            // the id the store last reported for this object.
            return object.getRid();
        }
    }
}
