/*
 * Describes the EquipUser entity to ObjectBox: its name, entity id 6, and one Property per stored
 * field with its ordinal and property id. It also names the key property and the two ToOne
 * relations to UserProfile and Equip. Cursors and queries read these static fields, and
 * EquipUserCursor takes its property ids from here and is built through the factory below. The
 * interface methods return the same values, several as repeated literals, so each literal must
 * stay in step with its field.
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
 * Properties for entity "EquipUser".
 * Can be used for QueryBuilder and for referencing DB names.
 */
@SuppressWarnings("unchecked")
public final class EquipUser_ implements EntityInfo<EquipUser> {

    public static final String __DB_NAME = "EquipUser";
    /**
     * Entity id 6; getEntityId returns the same number as a literal, so both must change together.
     */
    public static final int __ENTITY_ID = 6;
    public static final String __ENTITY_NAME = "EquipUser";
    public static final Class<EquipUser> __ENTITY_CLASS = EquipUser.class;

    /**
     * 生成EquipUserCursor
     */
    public final static CursorFactory<EquipUser> __CURSOR_FACTORY = new EquipUserCursor.Factory();

    /**
     * One shared getter that returns primaryId, so the string id is never used as the key.
     */
    static final EquipUserIdGetter __ID_GETTER = new EquipUserIdGetter();

    /**
     * 单例
     */
    public final static EquipUser_ __INSTANCE = new EquipUser_();

    // Leave initializing properties here, on top, so that they are accessible in the following static fields
    //@formatter:off
    public final static Property<EquipUser> id = new Property<>(__INSTANCE, 0, 8, String.class, "id");
    /**
     * Arguments are the owner, the ordinal (0 to 11, equal to the index in __ALL_PROPERTIES), the
     * property id that the cursor writes under, the Java type and the name. The trailing true and
     * db name belong to primaryId, the key property, whose id is 11.
     */
    public final static Property<EquipUser> primaryId = new Property<>(__INSTANCE, 1, 11, long.class, "primaryId",true,"primaryId");
    public final static Property<EquipUser> isDeleted = new Property<>(__INSTANCE, 2, 2, boolean.class, "isDeleted");
    public final static Property<EquipUser> userProfileId = new Property<>(__INSTANCE, 3, 3, String.class, "userProfileId");
    public final static Property<EquipUser> equipId = new Property<>(__INSTANCE, 4, 4, String.class, "equipId");
    public final static Property<EquipUser> syncTime = new Property<>(__INSTANCE, 5, 5, long.class, "syncTime");
    public final static Property<EquipUser> ext = new Property<>(__INSTANCE, 6, 6, String.class, "ext");
    public final static Property<EquipUser> equipUserId = new Property<>(__INSTANCE, 7, 7, String.class, "equipUserId");
    /**
     * Property ids need not follow ordinals: createTime has ordinal 8 but id 12, and the cursor
     * writes it under 12.
     */
    public final static Property<EquipUser> createTime = new Property<>(__INSTANCE, 8, 12, long.class, "createTime");
    public final static Property<EquipUser> updateTime = new Property<>(__INSTANCE, 9, 13, long.class, "updateTime");
    /**
     * Long property holding the key of the UserProfile target; userProfileRelation below is built
     * on it, and the cursor fills it from the relation's target id.
     */
    public final static Property<EquipUser> userProfileRelationId = new Property<>(__INSTANCE, 10, 9, long.class, "userProfileRelationId", true);
    public final static Property<EquipUser> equipRelationId = new Property<>(__INSTANCE, 11, 10, long.class, "equipRelationId", true);

    /**
     * Must come after every property field, since static fields initialize in text order and an
     * earlier array would hold nulls; each entry's position matches its ordinal.
     */
    public final static Property<EquipUser>[] __ALL_PROPERTIES = new Property[]{
            id,
            primaryId,
            isDeleted,
            userProfileId,
            equipId,
            syncTime,
            ext,
            equipUserId,
            createTime,
            updateTime,
            userProfileRelationId,
            equipRelationId
    };

    /**
     * primaryId is the key; EquipUserIdGetter reads the same field, so the two must agree.
     */
    public final static Property<EquipUser> __ID_PROPERTY = primaryId;

    /**
     * Returns the userProfileRelation field of the given object, so relation code can reach it
     * through this interface.
     */
    private static final ToOneGetter<EquipUser> userProfileGetter = new ToOneGetter<EquipUser>() {
        @Override
        public ToOne<UserProfile> getToOne(EquipUser entity) {
            return entity.userProfileRelation;
        }
    };
    /**
     * Ties EquipUser to UserProfile_ through userProfileRelationId and the getter above; both must
     * be declared before this line for the same initialization-order reason.
     */
    public static final RelationInfo<EquipUser, UserProfile> userProfileRelation = new RelationInfo<>(__INSTANCE, UserProfile_.__INSTANCE, userProfileRelationId, userProfileGetter);

    private static final ToOneGetter<EquipUser> equipGetter = new ToOneGetter<EquipUser>() {
        @Override
        public ToOne<Equip> getToOne(EquipUser entity) {
            return entity.equipRelation;
        }
    };
    /**
     * Same pairing for the Equip target, through equipRelationId and equipGetter.
     */
    public static final RelationInfo<EquipUser, Equip> equipRelation = new RelationInfo<>(__INSTANCE, Equip_.__INSTANCE, equipRelationId, equipGetter);

    //@formatter:on

    /**
     * 1.表名(如果转换为sqlite的话就是表名)
     *
     * @return
     */
    @Override
    public String getDbName() {
        // Must stay equal to __DB_NAME.
        return "EquipUser";
    }

    @Override
    public Class<EquipUser> getEntityClass() {
        return EquipUser.class;
    }

    /**
     * 2.返回实体的id,每个实体都会对应一个id,用来唯一标识一个实体
     *
     * @return
     */
    @Override
    public int getEntityId() {
        return 6;
    }

    /**
     * 3.实体名称
     *
     * @return
     */
    @Override
    public String getEntityName() {
        return "EquipUser";
    }

    /**
     * 4. 构造id,表每条纪录唯一
     *
     * @return
     */
    @Override
    public IdGetter<EquipUser> getIdGetter() {
        // Returns the shared getter, so every caller gets the key from primaryId.
        return __ID_GETTER;
    }

    /**
     * 5.构造游标，又称为EquipUserCursor
     *
     * @return
     */
    @Override
    public CursorFactory<EquipUser> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * 6.EquipUser实体的所有属性都要有一个Property
     *
     * @return
     */
    @Override
    public Property<EquipUser>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * 7.id属性
     *
     * @return
     */
    @Override
    public Property<EquipUser> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Reads primaryId, which is 0 for an object the store has not yet saved.
     */
    static final class EquipUserIdGetter implements IdGetter<EquipUser> {
        @Override
        public long getId(EquipUser object) {
            return object.getPrimaryId();
        }
    }
}
