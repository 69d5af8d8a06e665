/*
 * Writes FamilyEquip objects to ObjectBox in one native collect call, using the property ids from
 * FamilyEquip_, and records the returned key in the object's id.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * DAO对象，可以找到游标下数据库中的条目并进行操作【增删改查】。
 */
public final class FamilyEquipCursor extends Cursor<FamilyEquip> {
    /**
     * Builds one FamilyEquipCursor per transaction handle.
     */
    static final class Factory implements CursorFactory<FamilyEquip> {
        @Override
        public Cursor<FamilyEquip> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FamilyEquipCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final FamilyEquip_.FamilyEquipIdGetter ID_GETTER = FamilyEquip_.__ID_GETTER;

    private static final int __ID_equipId = FamilyEquip_.equipId.id;
    private static final int __ID_familyId = FamilyEquip_.familyId.id;
    private static final int __ID_roomId = FamilyEquip_.roomId.id;

    public FamilyEquipCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FamilyEquip_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FamilyEquip entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID AKA key.
     * @see Box#put(Object)
     */
    @Override
    public final long put(FamilyEquip entity) {
        String equipId = entity.getEquipId();
        // Here id is the property id for equipId, not the entity key; it becomes 0 when equipId is
        // null, so that string is skipped.
        int id = equipId != null ? __ID_equipId : 0;

        // Flags 3 finish the put in one call under entity.getId(), where 0 lets the store assign a
        // key. equipId uses the first string slot, familyId and roomId take the first two long
        // slots, and every other slot has id 0.
        long pk = collect313311(this.cursor, entity.getId(), 3,
                id, equipId, 0, null,
                0, null, 0, null,
                __ID_familyId, entity.getFamilyId(),
                __ID_roomId, entity.getRoomId(),
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the key back makes later puts of this object update the same row.
        entity.setId(pk);
        return pk;
    }
}
