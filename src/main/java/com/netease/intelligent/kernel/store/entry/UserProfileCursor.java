/*
 * Writes UserProfile objects into an ObjectBox native cursor. put reads every field through the
 * entity's getters and passes the values, as property-id and value pairs, in two collect calls:
 * the first opens the record and the second finishes it and returns the stored id. Property ids
 * are copied once from UserProfile_ into static ints. The nested Factory is what UserProfile_
 * hands the store so it can build this cursor for a transaction.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "UserProfile". Do not touch or call methods yourself.
 */
public final class UserProfileCursor extends Cursor<UserProfile> {

    private static final UserProfile_.UserProfileIdGetter ID_GETTER = UserProfile_.__ID_GETTER;

    /**
     * Cached from UserProfile_ at class load; put passes these ids so that each value lands in its
     * model property.
     */
    private static final int __ID_birthday = UserProfile_.birthday.id;
    private static final int __ID_targetWeight = UserProfile_.targetWeight.id;
    private static final int __ID_height = UserProfile_.height.id;
    private static final int __ID_createTime = UserProfile_.createTime.id;
    private static final int __ID_updateTime = UserProfile_.updateTime.id;

    private static final int __ID_name = UserProfile_.name.id;

    private static final int __ID_avatar = UserProfile_.avatar.id;

    private static final int __ID_id = UserProfile_.id.id;
    private static final int __ID_gender = UserProfile_.gender.id;
    private static final int __ID_weight = UserProfile_.weight.id;

    private static final int __ID_userType = UserProfile_.userType.id;

    private static final int __ID_isDeleted = UserProfile_.isDeleted.id;

    @Override
    public final long getId(UserProfile entity) {
        return ID_GETTER.getId(entity);
    }

    public UserProfileCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserProfile_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(UserProfile entity) {
        String name = entity.getName();
        // A zero property id marks a slot as unused, the same value passed for the spare
        // byte-array, float and double slots, so a null field is left out rather than written as
        // zero.
        int __id1 = name != null ? __ID_name : 0;
        String id = entity.getId();
        int __id2 = id != null ? __ID_id : 0;
        String avatar = entity.getAvatar();
        int __id3 = avatar != null ? __ID_avatar : 0;
        Long birthday = entity.getBirthday();
        int __id5 = birthday != null ? __ID_birthday : 0;
        Integer gender = entity.getGender();
        int __id6 = gender != null ? __ID_gender : 0;
        Integer weight = entity.getWeight();
        int __id7 = weight != null ? __ID_weight : 0;

        // First part of the put (flag 1): strings, longs and ints
        collect313311(cursor, 0L, 1,
                __id2, id,
                __id1, name,
                __id3, avatar,
                0, null,
                __id5, __id5 != 0 ? birthday.longValue() : 0L,
                __ID_createTime, entity.getCreateTime(),
                __ID_updateTime, entity.getUpdateTime(),
                __ID_userType, entity.getUserType(),
                __id6, __id6 != 0 ? gender.intValue() : 0,
                __id7, __id7 != 0 ? weight.intValue() : 0,
                0, 0.0F,
                0, 0.0);
        // The digits in the first call's name match the slots filled above: three strings, one
        // byte array, three longs (birthday, createTime, updateTime), three ints, one float and
        // one double. Fields that do not fit go into this second call.
        Integer targetWeight = entity.getTargetWeight();
        int __id8 = targetWeight != null ? __ID_targetWeight : 0;
        Integer height = entity.getHeight();
        int __id9 = height != null ? __ID_height : 0;
        // Completing part of the put (flag 2) returns the stored id
        long __rid = collect004000(cursor, entity.getRid(), 2,
                __id8, __id8 != 0 ? targetWeight.intValue() : 0L,
                __id9, __id9 != 0 ? height.intValue() : 0L,
                __ID_isDeleted, entity.isDeleted ? 1L : 0L,
                0, 0L);
        entity.setRid(__rid);
        return __rid;
    }

    static final class Factory implements CursorFactory<UserProfile> {
        @Override
        public Cursor<UserProfile> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserProfileCursor(tx, cursor, boxStore);
        }
    }
}
