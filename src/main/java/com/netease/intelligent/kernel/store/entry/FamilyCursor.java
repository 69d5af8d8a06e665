/*
 * Writes Family objects to ObjectBox in one native collect call, with property ids taken from
 * Family_, and stores the returned key back into the object's id.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * DAO对象，可以找到游标下数据库中的条目并进行操作【增删改查】。
 */
public final class FamilyCursor extends Cursor<Family> {
    /**
     * Creates a FamilyCursor for each transaction handle it is given.
     */
    static final class Factory implements CursorFactory<Family> {
        @Override
        public Cursor<Family> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FamilyCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final Family_.FamilyIdGetter ID_GETTER = Family_.__ID_GETTER;

    private static final int __ID_name = Family_.name.id;
    private static final int __ID_ownerPid = Family_.ownerPid.id;
    private static final int __ID_type = Family_.type.id;
    private static final int __ID_theme = Family_.theme.id;

    public FamilyCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Family_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Family entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID AKA key.
     * @see Box#put(Object)
     */
    @Override
    public final long put(Family entity) {
        String name = entity.getName();
        // A null name gets slot id 0 and is not written.
        int __id1 = name != null ? __ID_name : 0;

        // Flags 3 make this both the first and the final call of the put. The key is the long id,
        // which is 0 for a new Family, and ownerPid, type and theme fill the three long slots.
        long pk = collect313311(this.cursor, entity.getId(), 3, __id1, name, 0, null, 0, null, 0, null, __ID_ownerPid, entity.getOwnerPid(), __ID_type, entity.getType(), __ID_theme, entity.getTheme(), 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Saving the key lets the next put of this object update its row.
        entity.setId(pk);
        return pk;
    }
}
