/*
 * Writes Room objects into the store. The Factory creates a RoomCursor for a transaction. put
 * packs a Room's fields into one collect313311 call, using property ids cached from Room_, then
 * writes the returned key back onto the object.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for type entity {@link Room}
 */
public final class RoomCursor extends Cursor<Room> {
    // CONSTANTS BELOW

    private static final Room_.RoomIdGetter ID_GETTER = Room_.__ID_GETTER;

    /**
     * Model property ids copied once from Room_: 2, 3, 4 and 6.
     */
    private static final int __ID_familyId = Room_.familyId.id;
    private static final int __ID_name = Room_.name.id;
    private static final int __ID_icon = Room_.icon.id;
    private static final int __ID_createTime = Room_.createTime.id;

    public RoomCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Room_.__INSTANCE, boxStore);
    }

    @Override
    @SuppressWarnings("AlwaysInline")
    public final long getId(Room entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Room entity) {
        String name = entity.getName();
        // A null name passes property id 0, so that string slot is skipped instead of being
        // written.
        int __id3 = name != null ? __ID_name : 0;

        // Room's own id is the key argument; the unused string and numeric slots are filled with
        // zeros.
        long __id1 = collect313311(cursor, entity.getId(), 3,
                __id3, name, 0, null, 0, null, 0, null,
                __ID_familyId, entity.getFamilyId(),
                __ID_createTime, entity.getCreateTime(),
                __ID_icon, entity.getIcon(),
                0, 0, 0, 0, 0, 0, 0, 0f, 0, 0);
        // Writing the returned key back means a Room put with id 0 then carries the id the store
        // assigned.
        entity.setId(__id1);
        return __id1;
    }

    static final class Factory implements CursorFactory<Room> {
        @Override
        public Cursor<Room> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RoomCursor(tx, cursor, boxStore);
        }
    }
}
