/*
 * Writes EquipVerifyConf objects to ObjectBox in a single native collect call, using the property
 * ids from EquipVerifyConf_. Null strings and null Long timestamps are left out by passing
 * property id 0, and the key the store returns is written back to primaryId.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * DAO对象，可以找到游标下数据库中的条目并进行操作【增删改查】。
 */
public final class EquipVerifyConfCursor extends Cursor<EquipVerifyConf> {
    /**
     * Reached through EquipVerifyConf_.__CURSOR_FACTORY; it builds one cursor per transaction
     * handle.
     */
    static final class Factory implements CursorFactory<EquipVerifyConf> {
        @Override
        public Cursor<EquipVerifyConf> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new EquipVerifyConfCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final EquipVerifyConf_.EquipVerifyConfIdGetter ID_GETTER = EquipVerifyConf_.__ID_GETTER;

    private static final int __ID_equipId = EquipVerifyConf_.equipId.id;
    private static final int __ID_id = EquipVerifyConf_.id.id;
    private static final int __ID_updateTime = EquipVerifyConf_.updateTime.id;
    private static final int __ID_createTime = EquipVerifyConf_.createTime.id;
    private static final int __ID_isEnabled = EquipVerifyConf_.isEnabled.id;

    public EquipVerifyConfCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EquipVerifyConf_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(EquipVerifyConf entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID AKA key.
     * @see Box#put(Object)
     */
    @Override
    public final long put(EquipVerifyConf entity) {
        String equipId = entity.getEquipId();
        // Example: with equipId null the slot id becomes 0 and the field is skipped, while a
        // non-null value goes out under id 8.
        int __id1 = equipId != null ? __ID_equipId : 0;
        String id = entity.getId();
        int __id2 = id != null ? __ID_id : 0;
        Long updateTime = entity.getUpdateTime();
        // The nullable Long timestamps follow the same rule.
        int __id6 = updateTime != null ? __ID_updateTime : 0;
        Long createTime = entity.getCreateTime();
        int __id7 = createTime != null ? __ID_createTime : 0;
        // Flags 3 mark this as both the first and the completing call. A Long is unboxed only when
        // its slot id is nonzero, so a null timestamp passes 0 without a NullPointerException;
        // isEnabled goes into an int slot as 1 or 0.
        long pk = collect313311(this.cursor, entity.getPrimaryId(), 3, __id1, equipId, __id2, id, 0, null, 0, null, __id6, __id6 != 0 ? updateTime : 0, __id7, __id7 != 0 ? createTime : 0, __ID_isEnabled, entity.isEnabled() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Keeps the key on the object so the next put updates this row.
        entity.setPrimaryId(pk);
        return pk;
    }
}
