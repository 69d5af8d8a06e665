/*
 * Writes EquipUser objects into the ObjectBox store within one transaction. Box code gets
 * instances through the nested Factory, which EquipUser_ exposes as its cursor factory. put first
 * stores any unsaved targets of the two ToOne relations. It then sends the object's fields to
 * native code in three collect calls that build one pending write, and the last call returns the
 * key. All property ids come from EquipUser_, so that class and this one must change together.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor相当于DAO对象，可以找到游标下数据库中的条目并进行操作【增删改查】。
 */
public final class EquipUserCursor extends Cursor<EquipUser> {
    /**
     * Creates one cursor per call, over the transaction and native handle it is given; EquipUser_
     * holds a single shared instance of this factory.
     */
    static final class Factory implements CursorFactory<EquipUser> {
        @Override
        public Cursor<EquipUser> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new EquipUserCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Shared id getter from EquipUser_, so getId reads primaryId, the key property, and not the
     * string id field.
     */
    private static final EquipUser_.EquipUserIdGetter ID_GETTER = EquipUser_.__ID_GETTER;

    /**
     * Each constant caches the numeric property id declared in EquipUser_, for example 2 for
     * isDeleted; put reads the same ids directly from EquipUser_.
     */
    private static final int __ID_id = EquipUser_.id.id;
    private static final int __ID_isDeleted = EquipUser_.isDeleted.id;
    private static final int __ID_userProfileId = EquipUser_.userProfileId.id;
    private static final int __ID_equipId = EquipUser_.equipId.id;
    private static final int __ID_syncTime = EquipUser_.syncTime.id;
    private static final int __ID_ext = EquipUser_.ext.id;
    private static final int __ID_equipUserId = EquipUser_.equipUserId.id;
    private static final int __ID_createTime = EquipUser_.createTime.id;
    private static final int __ID_updateTime = EquipUser_.updateTime.id;
    private static final int __ID_userProfileRelationId = EquipUser_.userProfileRelationId.id;
    private static final int __ID_equipRelationId = EquipUser_.equipRelationId.id;

    public EquipUserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EquipUser_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(EquipUser entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The entity ID AKA key.
     * @see Box#put(Object)
     */
    @Override
    public final long put(EquipUser entity) {
        // 先保存需要写入的ToOne关联对象
        ToOne<UserProfile> userProfileRelation = entity.userProfileRelation;
        // A target needs writing when the relation holds an object that has no key yet; storing it
        // first lets getTargetId below return its assigned key instead of 0.
        if (userProfileRelation != null && userProfileRelation.internalRequiresPutTarget()) {
            Cursor<UserProfile> targetCursor = getRelationTargetCursor(UserProfile.class);
            try {
                userProfileRelation.internalPutTarget(targetCursor);
            } finally {
                // Closing in finally frees the target cursor even when writing the target throws.
                targetCursor.close();
            }
        }
        ToOne<Equip> equipRelation = entity.equipRelation;
        // Same step for the Equip target, again done before the owning object is written.
        if (equipRelation != null && equipRelation.internalRequiresPutTarget()) {
            Cursor<Equip> targetCursor = getRelationTargetCursor(Equip.class);
            try {
                equipRelation.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // Property id 8 for the string id, for example "a" goes out under 8; the id is replaced by
        // 0 when the value is null, and a 0 id makes the native side skip that slot.
        int idIndex = com.netease.intelligent.kernel.store.entry.EquipUser_.id.id;
        String id = entity.getId();
        // 属性为null时不写入该字段
        int collection401 = id != null ? idIndex : 0;
        String userProfileId = entity.getUserProfileId();

        int collection402 = userProfileId != null ? com.netease.intelligent.kernel.store.entry.EquipUser_.userProfileId.id : 0;
        String equipId = entity.getEquipId();
        int collection403 = equipId != null ? com.netease.intelligent.kernel.store.entry.EquipUser_.equipId.id : 0;
        String ext = entity.getExt();
        int collection404 = ext != null ? com.netease.intelligent.kernel.store.entry.EquipUser_.ext.id : 0;

        // Flag 1 opens a multi-call put, so the key 0 passed here is not used; the four string
        // properties go out together because this call has four string slots.
        collect400000(this.cursor, 0, 1, collection401, id, collection402, userProfileId, collection403, equipId, collection404, ext);
        String equipUserId = entity.getEquipUserId();
        int collection402Id = equipUserId != null ? EquipUser_.equipUserId.id : 0;
        // Flag 0 continues the same put: equipUserId takes the first string slot, the three
        // timestamps take the long slots, and isDeleted goes into the first int slot as 1 or 0.
        // Zero ids mark every unused slot.
        collect313311(this.cursor, 0, 0, collection402Id, equipUserId,
                0, null, 0, null, 0, null,
                com.netease.intelligent.kernel.store.entry.EquipUser_.syncTime.id, entity.getSyncTime(),
                com.netease.intelligent.kernel.store.entry.EquipUser_.createTime.id, entity.getCreateTime(),
                com.netease.intelligent.kernel.store.entry.EquipUser_.updateTime.id, entity.getUpdateTime(),
                com.netease.intelligent.kernel.store.entry.EquipUser_.isDeleted.id, entity.isDeleted ? 1 : 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Flag 2 completes the put under the current primaryId, where a key of 0 makes the store
        // assign a new one. The two relation target ids go in as longs, and the returned value is
        // the object's key from now on.
        long primaryId = collect313311(this.cursor, entity.getPrimaryId(), 2, 0, null,
                0, null, 0, null, 0, null,
                EquipUser_.userProfileRelationId.id, entity.userProfileRelation.getTargetId(),
                EquipUser_.equipRelationId.id, entity.equipRelation.getTargetId(),
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the key back makes a later put of the same object update this row instead of
        // inserting a new one.
        entity.setPrimaryId(primaryId);
        attachEntity(entity);
        return primaryId;
    }

    /**
     * 关联boxStore
     * @param entity
     */
    private void attachEntity(EquipUser entity){
        // Gives the stored object a reference to the store this cursor belongs to; put calls this
        // only after the key has been set.
        entity.__boxStore = boxStoreForEntities;
    }
}
