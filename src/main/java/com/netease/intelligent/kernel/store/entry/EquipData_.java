/*
 * Metadata ObjectBox uses for the EquipData entity: its name and entity id, one Property per
 * stored field, the id property, the cursor factory that creates EquipDataCursor, and the to-one
 * relation to EquipUser. EquipDataCursor reads its column ids from these Property objects, and
 * queries can reference them to name fields.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "EquipData". Can be used for QueryBuilder and for referencing DB names.
 */
public final class EquipData_ implements EntityInfo<EquipData> {

    public static final String __DB_NAME = "EquipData";

    /**
     * The same entity id 5 is returned by getEntityId.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "EquipData";

    public static final Class<EquipData> __ENTITY_CLASS = EquipData.class;

    public static final CursorFactory<EquipData> __CURSOR_FACTORY = new EquipDataCursor.Factory();

    static final EquipDataIdGetter __ID_GETTER = new EquipDataIdGetter();

    /**
     * __INSTANCE is created before the Property fields below because each of them takes it as its
     * owner, and static fields initialise in source order.
     */
    public static final EquipData_ __INSTANCE = new EquipData_();

    /**
     * The first number is the property's position, matching its index in __ALL_PROPERTIES, and the
     * second is its property id. For example, updateTime has position 6 and id 15, and that 15 is
     * the id EquipDataCursor tags the updateTime value with.
     */
    public final static Property<EquipData> id = new Property<>(__INSTANCE, 0, 8, String.class, "id");
    public final static Property<EquipData> primaryId = new Property<>(__INSTANCE, 1, 11, long.class, "primaryId", true, "primaryId");
    public final static Property<EquipData> isDeleted = new Property<>(__INSTANCE, 2, 2, boolean.class, "isDeleted");
    public final static Property<EquipData> equipUserId = new Property<>(__INSTANCE, 3, 12, String.class, "equipUserId");
    public final static Property<EquipData> userProfileId = new Property<>(__INSTANCE, 4, 3, String.class, "userProfileId");
    public final static Property<EquipData> createTime = new Property<>(__INSTANCE, 5, 4, long.class, "createTime");
    public final static Property<EquipData> updateTime = new Property<>(__INSTANCE, 6, 15, long.class, "updateTime");
    public final static Property<EquipData> result = new Property<>(__INSTANCE, 7, 6, String.class, "result");
    public final static Property<EquipData> equipType = new Property<>(__INSTANCE, 8, 7, String.class, "equipType");
    public final static Property<EquipData> sync = new Property<>(__INSTANCE, 9, 14, boolean.class, "sync");
    public final static Property<EquipData> equipUserRelationId = new Property<>(__INSTANCE, 10, 13, long.class, "equipUserRelationId", true);

    public final static Property<EquipData>[] __ALL_PROPERTIES = new Property[]{
            id,
            primaryId,
            isDeleted,
            equipUserId,
            userProfileId,
            createTime,
            updateTime,
            result,
            equipType,
            sync,
            equipUserRelationId
    };

    /**
     * The long primaryId, not the String id field, is the object id; EquipDataIdGetter reads it
     * and EquipDataCursor assigns it.
     */
    public final static Property<EquipData> __ID_PROPERTY = primaryId;

    @Override
    public Property<EquipData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<EquipData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public IdGetter<EquipData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<EquipData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<EquipData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "EquipData";
    }

    /**
     * Describes the to-one link from EquipData to EquipUser, keyed by the equipUserRelationId
     * property and reaching the entity's ToOne through this getter.
     */
    public final static RelationInfo<EquipData, EquipUser> equipUserRelation = new RelationInfo<>(__INSTANCE, EquipUser_.__INSTANCE, equipUserRelationId, new ToOneGetter<EquipData>() {
        @Override
        public ToOne<EquipUser> getToOne(EquipData entity) {
            return entity.equipUserRelation;
        }
    });

    @Override
    public String getDbName() {
        return "EquipData";
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    static final class EquipDataIdGetter implements IdGetter<EquipData> {
        @Override
        public long getId(EquipData object) {
            return object.getPrimaryId();
        }
    }
}
