/*
 * Writes Manufacturer objects into the ObjectBox store. put gathers the entity's fields and sends
 * them in two collect calls on one cursor. The first call opens the put with four strings, and the
 * second adds desc and both timestamps, finishes the put and returns the key, which is stored back
 * on the entity.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ManufacturerCursor extends Cursor<Manufacturer> {
    private static final Manufacturer_.ManufacturerIdGetter ID_GETTER = Manufacturer_.__ID_GETTER;


    /**
     * These are model ids copied from Manufacturer_; for example, id is 6 and desc is 5.
     */
    private static final int __ID_id = Manufacturer_.id.id;

    private static final int __ID_name = Manufacturer_.name.id;

    private static final int __ID_phone = Manufacturer_.phone.id;

    private static final int __ID_addr = Manufacturer_.addr.id;

    private static final int __ID_desc = Manufacturer_.desc.id;

    private static final int __ID_createTime = Manufacturer_.createTime.id;

    private static final int __ID_updateTime = Manufacturer_.updateTime.id;

    public ManufacturerCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Manufacturer_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Manufacturer entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @noinspection ConstantConditions
     */
    @Override
    public final long put(Manufacturer entity) {
        String id = entity.getId();
        // Id 0 marks a null string, so the collect call skips it and no value is stored for that
        // property.
        int __id1 = id != null ? __ID_id : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String phone = entity.getPhone();
        int __id3 = phone != null ? __ID_phone : 0;
        String addr = entity.getAddr();
        int __id4 = addr != null ? __ID_addr : 0;

        // PUT_FLAG_FIRST with key 0 only starts the put. The key and the completion flag come in
        // the next call.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST,
                __id1, id, __id2, name, __id3, phone, __id4, addr);

        String desc = entity.getDesc();
        int __id5 = desc != null ? __ID_desc : 0;

        // desc is the only string in this call, and the remaining string and byte-array slots
        // carry id 0. createTime and updateTime are primitive longs, so they are always written.
        // The twelve trailing zeros cover the unused long, int, float and double slots. A
        // primaryId of 0 lets the store assign a new key.
        long __assignedId = collect313311(this.cursor, entity.getPrimaryId(), PUT_FLAG_COMPLETE,
                __id5, desc, 0, null, 0, null, 0, null,
                __ID_createTime, entity.getCreateTime(),
                __ID_updateTime, entity.getUpdateTime(),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Writing the key back means the next put of this object updates its row instead of
        // inserting a new one.
        entity.setPrimaryId(__assignedId);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<Manufacturer> {
        @Override
        public Cursor<Manufacturer> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ManufacturerCursor(tx, cursor, boxStore);
        }
    }
}
