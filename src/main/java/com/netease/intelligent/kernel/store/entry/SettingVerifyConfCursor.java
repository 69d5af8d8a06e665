/*
 * Writes SettingVerifyConf objects into the store with one collect313311 call per put, using
 * property ids cached from SettingVerifyConf_. The object key is the long primaryId. The string id
 * is stored as an ordinary nullable property. The Factory creates a cursor for each transaction.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for type entity {@link SettingVerifyConf}
 */
public final class SettingVerifyConfCursor extends Cursor<SettingVerifyConf> {
    // CONSTANTS BELOW

    private static final SettingVerifyConf_.SettingVerifyConfIdGetter ID_GETTER = SettingVerifyConf_.__ID_GETTER;

    private static final int __ID_id = SettingVerifyConf_.id.id;
    private static final int __ID_type = SettingVerifyConf_.type.id;
    private static final int __ID_isEnabled = SettingVerifyConf_.isEnabled.id;
    private static final int __ID_failNum = SettingVerifyConf_.failNum.id;
    private static final int __ID_value = SettingVerifyConf_.value.id;
    private static final int __ID_updateTime = SettingVerifyConf_.updateTime.id;
    private static final int __ID_createTime = SettingVerifyConf_.createTime.id;

    public SettingVerifyConfCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SettingVerifyConf_.__INSTANCE, boxStore);
    }

    @Override
    @SuppressWarnings("AlwaysInline")
    public final long getId(SettingVerifyConf entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SettingVerifyConf entity) {
        String id = entity.getId();
        // Each nullable field gets a slot id that is 0 when the value is null, so that slot is
        // skipped.
        int __id = id != null ? __ID_id : 0;
        String value = entity.getValue();
        int __id6 = value != null ? __ID_value : 0;
        Long updateTime = entity.getUpdateTime();
        // For the boxed Longs, the same check also guards unboxing. With updateTime null, __id7 is
        // 0 and 0L is passed, so no NullPointerException occurs and no updateTime is written.
        int __id7 = updateTime != null ? __ID_updateTime : 0;
        Long createTime = entity.getCreateTime();
        int __id8 = createTime != null ? __ID_createTime : 0;

        // The strings id and value fill the two string slots. The optional times, type and failNum
        // take numeric slots, and isEnabled is written as 1 or 0.
        long __id1 = collect313311(cursor, entity.getPrimaryId(), 3,
                __id, id, __id6, value, 0, null, 0, null,
                __id7, __id7 != 0 ? updateTime.longValue() : 0L,
                __id8, __id8 != 0 ? createTime.longValue() : 0L,
                __ID_type, entity.getType(),
                __ID_failNum, entity.getFailNum(),
                __ID_isEnabled, entity.isEnabled() ? 1 : 0,
                0, 0, 0, 0.0f, 0, 0);
        // The returned key replaces primaryId, so a new object carries its assigned key after put.
        entity.setPrimaryId(__id1);
        return __id1;
    }

    static final class Factory implements CursorFactory<SettingVerifyConf> {
        @Override
        public Cursor<SettingVerifyConf> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SettingVerifyConfCursor(tx, cursor, boxStore);
        }
    }
}
