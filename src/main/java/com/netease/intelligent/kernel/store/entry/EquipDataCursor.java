/*
 * Writes EquipData entities into an ObjectBox store. put first saves a pending EquipUser target of
 * equipUserRelation through a cursor on that entity, so that the target's id is known. It then
 * sends the fields in two collect calls, stores the relation's target id as equipUserRelationId,
 * writes the returned id into primaryId and attaches the store to the entity.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor for "EquipData"
 */
public final class EquipDataCursor extends Cursor<EquipData> {
  private final static EquipData_.EquipDataIdGetter ID_GETTER = EquipData_.__ID_GETTER;

  private final static int __ID_id = EquipData_.id.id;
  private final static int __ID_isDeleted = EquipData_.isDeleted.id;
  private final static int __ID_equipUserId = EquipData_.equipUserId.id;
  private final static int __ID_userProfileId = EquipData_.userProfileId.id;
  private final static int __ID_createTime = EquipData_.createTime.id;
  private final static int __ID_updateTime = EquipData_.updateTime.id;
  private final static int __ID_result = EquipData_.result.id;
  private final static int __ID_equipType = EquipData_.equipType.id;
  private final static int __ID_sync = EquipData_.sync.id;
  private final static int __ID_equipUserRelationId = EquipData_.equipUserRelationId.id;

  public EquipDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, EquipData_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(EquipData entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(EquipData entity) {
    ToOne<EquipUser> equipUserRelation = entity.equipUserRelation;
    // Only a target that still needs writing is put, and closing its cursor in finally releases
    // the cursor even when the put throws.
    if (equipUserRelation != null && equipUserRelation.internalRequiresPutTarget()) {
      Cursor<EquipUser> targetCursor = getRelationTargetCursor(EquipUser.class);
      try {
        equipUserRelation.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }

    String id = entity.getId();
    int __id = id != null ? __ID_id : 0;
    String equipUserId = entity.getEquipUserId();
    int __id2 = equipUserId != null ? __ID_equipUserId : 0;
    String userProfileId = entity.getUserProfileId();
    int __id3 = userProfileId != null ? __ID_userProfileId : 0;
    String result = entity.getResult();
    int __id4 = result != null ? __ID_result : 0;
    collect400000(cursor, 0, PUT_FLAG_FIRST, __id, id, __id2, equipUserId, __id3, userProfileId, __id4, result);
    String equipType = entity.getEquipType();
    int __id5 = equipType != null ? __ID_equipType : 0;
    // This single call completes the record opened with PUT_FLAG_FIRST. equipType is the only
    // string in this slot group, the two times and the relation id use long slots, and isDeleted
    // and sync are stored as 1 or 0 in int slots.
    long __assignedId = collect313311(cursor, entity.getPrimaryId(), PUT_FLAG_COMPLETE,
            __id5, equipType, 0, null, 0, null, 0, null,
            __ID_createTime, entity.getCreateTime(), __ID_updateTime, entity.getUpdateTime(),
            __ID_equipUserRelationId, entity.equipUserRelation.getTargetId(), __ID_isDeleted, entity.isDeleted ? 1 : 0,
            __ID_sync, entity.getSync() ? 1 : 0, 0, 0, 0, 0, 0, 0);
    entity.setPrimaryId(__assignedId);
    attachEntity(entity);
    return __assignedId;
  }

  /**
   * Stores this cursor's BoxStore in the entity's __boxStore field, which the entity's ObjectBox
   * relations use after the put.
   */
  @SuppressWarnings("unchecked") private void attachEntity(EquipData entity) {
    entity.__boxStore = (BoxStore) this.boxStoreForEntities;
  }

  static final class Factory implements CursorFactory<EquipData> {
    @Override
    public Cursor<EquipData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new EquipDataCursor(tx, cursor, boxStore);
    }
  }
}
