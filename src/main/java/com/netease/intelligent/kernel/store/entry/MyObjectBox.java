/*
 * Builds the ObjectBox store setup for eleven entities. getModel describes each entity's
 * properties, indexes and relations through one shared ModelBuilder and turns them into a byte
 * array. builder passes those bytes to a new BoxStoreBuilder and then registers the matching
 * EntityInfo singleton for each entity. Each buildEntity method gets the same ModelBuilder and
 * closes its entity with entityDone before the next one is opened. Callers get back an unbuilt
 * BoxStoreBuilder and finish the configuration and build themselves.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * objectBox ORM entry initializer
 */
public class MyObjectBox {

    /**
     * The model bytes are produced first because the BoxStoreBuilder constructor takes them. Each
     * entity declared in getModel is then registered here through its generated EntityInfo, in the
     * same order; for example, Room_ carries entity id 12, the same as buildEntityRoom.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(UserProfile_.__INSTANCE);
        builder.entity(Manufacturer_.__INSTANCE);
        builder.entity(EquipVerifyConf_.__INSTANCE);
        builder.entity(FamilyEquip_.__INSTANCE);
        builder.entity(HomeWifi_.__INSTANCE);
        builder.entity(Room_.__INSTANCE);
        builder.entity(Equip_.__INSTANCE);
        builder.entity(EquipUser_.__INSTANCE);
        builder.entity(EquipData_.__INSTANCE);
        builder.entity(SettingVerifyConf_.__INSTANCE);
        builder.entity(Family_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last-used entity, index and relation id pairs are recorded before any entity is
        // added. The entity pair equals Room's own pair at its declaration, since Room has the
        // highest entity id, 12. ObjectBox matches an existing database against these int/long
        // pairs, so changing a pair that already exists makes the store treat it as a different
        // entity, property or index.
        modelBuilder.lastEntityId(12, 5072136703497562482L);
        modelBuilder.lastIndexId(17, 7322257772435334153L);
        modelBuilder.lastRelationId(5, 5336836810642699007L);
        buildEntityUserProfile(modelBuilder);
        buildEntityManufacturer(modelBuilder);
        buildEntityEquipVerifyConf(modelBuilder);
        buildEntityFamilyEquip(modelBuilder);
        buildEntityHomeWifi(modelBuilder);
        buildEntityRoom(modelBuilder);
        buildEntityEquip(modelBuilder);
        buildEntityEquipUser(modelBuilder);
        buildEntityEquipData(modelBuilder);
        buildEntitySettingVerifyConf(modelBuilder);
        buildEntityFamily(modelBuilder);
        // build turns everything added so far into the model bytes that builder hands to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }

    private static void buildEntityUserProfile(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserProfile");
        // lastPropertyId repeats the pair of updateTime (15), the highest property id here. Ids
        // are not in declaration order: id 11 leads, and ids 1 and 10 appear on no property.
        entityBuilder.id(2, 2356841364189869926L).lastPropertyId(15, 3982655116258177960L);
        entityBuilder.flags(1);
        // The string id gets an index (index id 1). rid has the same flags, 129, as Room's id,
        // which Room_ declares as its id property.
        entityBuilder.property("id", 9).id(11, 5284851340629293016L).flags(2080).indexId(1, 2510679203998770480L);
        entityBuilder.property("rid", 6).id(12, 6314990589491029952L).flags(129);
        entityBuilder.property("isDeleted", 1).id(2, 4201060130644438391L).flags(4);
        entityBuilder.property("name", 9).id(3, 2693657064372050232L);
        entityBuilder.property("userType", 5).id(4, 6101459662109059724L).flags(4);
        entityBuilder.property("gender", 5).id(5, 4391826543330110125L).flags(2);
        entityBuilder.property("birthday", 6).id(6, 5045766743032703991L).flags(2);
        entityBuilder.property("weight", 5).id(7, 1204067110352589225L).flags(2);
        entityBuilder.property("targetWeight", 5).id(14, 6785095745857456723L).flags(2);
        entityBuilder.property("height", 5).id(8, 3507492527207205591L).flags(2);
        entityBuilder.property("createTime", 6).id(9, 3203111412820613752L).flags(4);
        entityBuilder.property("updateTime", 6).id(15, 3982655116258177960L).flags(4);
        entityBuilder.property("avatar", 9).id(13, 1217826971346536159L);
        // entityDone closes UserProfile; the next buildEntity call opens a new entity on the same
        // ModelBuilder.
        entityBuilder.entityDone();
    }

    private static void buildEntityManufacturer(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Manufacturer");
        // lastPropertyId repeats updateTime's pair (9). The string id is indexed (index id 2).
        // primaryId has flags 1, like SettingVerifyConf.primaryId, which SettingVerifyConfCursor
        // passes as the object key.
        entityBuilder.id(3, 6439531962135542952L).lastPropertyId(9, 6584027396022959307L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 9).id(6, 8653423218096261075L).flags(2080).indexId(2, 4135053659995491652L);
        entityBuilder.property("primaryId", 6).id(7, 4169269130676707087L).flags(1);
        entityBuilder.property("name", 9).id(2, 8397896149879131967L);
        entityBuilder.property("phone", 9).id(3, 8520800723379921016L);
        entityBuilder.property("addr", 9).id(4, 1379862624360979071L);
        entityBuilder.property("desc", 9).id(5, 2801240055029282121L);
        entityBuilder.property("createTime", 6).id(8, 7939739276264678016L).flags(4);
        entityBuilder.property("updateTime", 6).id(9, 6584027396022959307L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityEquipVerifyConf(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("EquipVerifyConf");
        // Property ids in use are 1, 5, 6, 7, 8 and 12, and lastPropertyId repeats isEnabled's
        // pair (12); ids 2 to 4 and 9 to 11 appear on no property.
        entityBuilder.id(7, 6613547388452239859L).lastPropertyId(12, 7390553025870299895L);
        entityBuilder.flags(1);
        entityBuilder.property("equipId", 9).id(8, 1400385323094776009L);
        // Six entities give their string id flags 2080: UserProfile, Manufacturer, HomeWifi,
        // Equip, EquipUser and EquipData. This id and SettingVerifyConf's id have flags 2048, each
        // with its own index.
        entityBuilder.property("id", 9).id(1, 7559668913535833238L).flags(2048).indexId(11, 6481101656034544610L);
        entityBuilder.property("primaryId", 6).id(7, 3179525606161808346L).flags(1);
        entityBuilder.property("updateTime", 6).id(5, 610528795288040146L).flags(2);
        entityBuilder.property("createTime", 6).id(6, 3059328950917673236L).flags(2);
        entityBuilder.property("isEnabled", 1).id(12, 7390553025870299895L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityFamilyEquip(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FamilyEquip");
        // FamilyEquip, Room and Family have no string id; each uses a long id with flags 129.
        entityBuilder.id(11, 7157504327739998620L).lastPropertyId(6, 768318093441662675L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4715868699765922360L).flags(129);
        entityBuilder.property("equipId", 9).id(2, 1594163020958029963L);
        // familyId and roomId are plain long properties with no index or relation, so the model
        // itself links them to nothing.
        entityBuilder.property("familyId", 6).id(3, 6261304178474041083L).flags(4);
        entityBuilder.property("roomId", 6).id(4, 5574744325700253967L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityHomeWifi(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("HomeWifi");
        // lastPropertyId repeats capabilities' pair (10); id 3 appears on no property.
        entityBuilder.id(9, 4073342900592030817L).lastPropertyId(10, 8727713678868870019L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 9).id(1, 4093117694694991920L).flags(2080).indexId(13, 3051324116779780318L);
        entityBuilder.property("primaryId", 6).id(2, 5617302120651054543L).flags(1);
        entityBuilder.property("ssid", 9).id(7, 5020790007856162915L);
        entityBuilder.property("bssid", 9).id(8, 7323722919536122890L);
        entityBuilder.property("pwd", 9).id(4, 603230380579506681L);
        entityBuilder.property("frequency", 5).id(9, 6508028721393889041L).flags(2);
        entityBuilder.property("capabilities", 9).id(10, 8727713678868870019L);
        entityBuilder.property("createTime", 6).id(6, 7320969900635103978L).flags(4);
        entityBuilder.property("updateTime", 6).id(5, 2220304629918941577L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityRoom(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Room");
        // Room's entity id, 12, is the highest and equals lastEntityId in getModel. Its five
        // properties use ids 1, 2, 3, 4 and 6, the same numbers Room_ passes to its Property
        // constants.
        entityBuilder.id(12, 5072136703497562482L).lastPropertyId(6, 2331442309497354422L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6099945218605369954L).flags(129);
        entityBuilder.property("familyId", 6).id(2, 3184541528324262738L).flags(4);
        entityBuilder.property("name", 9).id(3, 3935033772402791503L);
        entityBuilder.property("icon", 5).id(4, 6240544028833724184L).flags(4);
        entityBuilder.property("createTime", 6).id(6, 2331442309497354422L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityEquip(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Equip");
        // Equip is the largest entity; lastPropertyId repeats account's pair (30), and ids 1 and
        // 19 appear on no property.
        entityBuilder.id(4, 6821027761560240029L).lastPropertyId(30, 6308883583671186647L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 9).id(12, 5431446316425396424L).flags(2080).indexId(3, 2908047400711312272L);
        entityBuilder.property("productId", 5).id(17, 3287918716287539837L).flags(4);
        entityBuilder.property("rid", 6).id(13, 5501964275612265173L).flags(129);
        entityBuilder.property("isDeleted", 1).id(2, 1578022160538771189L).flags(4);
        entityBuilder.property("manufactorId", 9).id(3, 7499063589705151864L);
        entityBuilder.property("account", 6).id(30, 6308883583671186647L).flags(4);
        entityBuilder.property("name", 9).id(4, 4704778808996692063L);
        entityBuilder.property("alias", 9).id(5, 6087756040336940187L);
        entityBuilder.property("wifiMacAddr", 9).id(6, 7725629385409586144L);
        entityBuilder.property("bluetoothMacAddr", 9).id(7, 4127754197843043329L);
        entityBuilder.property("sn", 9).id(16, 8707841607662800334L);
        entityBuilder.property("model", 9).id(8, 3533163359974524663L);
        entityBuilder.property("lastStartTime", 6).id(9, 1180428855491088341L).flags(2);
        entityBuilder.property("lastEndTime", 6).id(10, 931316210654206023L).flags(2);
        entityBuilder.property("type", 9).id(11, 3364640553448682131L);
        entityBuilder.property("devType", 5).id(24, 861662334877973447L).flags(4);
        entityBuilder.property("createTime", 6).id(14, 4272097585144009648L).flags(4);
        entityBuilder.property("updateTime", 6).id(15, 8963434853575146163L).flags(4);
        entityBuilder.property("bindType", 5).id(18, 5260609398003675544L).flags(2);
        entityBuilder.property("wapUrl", 9).id(20, 2904773928143126343L);
        entityBuilder.property("vender", 5).id(21, 7146342558649943434L).flags(4);
        entityBuilder.property("continued", 9).id(22, 671656431829010855L);
        entityBuilder.property("dialogOks", 9).id(23, 2166098078927256731L);
        entityBuilder.property("weight", 5).id(26, 2031362085306813760L).flags(4);
        entityBuilder.property("status", 5).id(25, 2422831785146410075L).flags(4);
        // familyId, roomId and roomName are stored as plain copies, with no relation to Family or
        // Room declared in the model.
        entityBuilder.property("familyId", 6).id(27, 4880997546081803403L).flags(4);
        entityBuilder.property("roomId", 6).id(28, 6101200930473552071L).flags(4);
        entityBuilder.property("roomName", 9).id(29, 3382764135304467537L);
        entityBuilder.entityDone();
    }

    private static void buildEntityEquipUser(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("EquipUser");
        entityBuilder.id(6, 726858868702331338L).lastPropertyId(13, 7617477186668800787L);
        entityBuilder.flags(1);

        // The string keys userProfileId and equipId are stored next to the two relation properties
        // below, so each link can be held both as a string and as a relation.
        entityBuilder.property("id", 9).id(8, 3618337899896461298L).flags(2080).indexId(7, 2526119825155181503L);
        entityBuilder.property("primaryId", 6).id(11, 1883034048402936603L).flags(1);
        entityBuilder.property("isDeleted", 1).id(2, 4608775814073458254L).flags(4);
        entityBuilder.property("userProfileId", 9).id(3, 7692626978027404719L);
        entityBuilder.property("equipId", 9).id(4, 2336172401954940090L);
        entityBuilder.property("syncTime", 6).id(5, 1288475837890663615L).flags(4);
        entityBuilder.property("ext", 9).id(6, 3717942167018286829L);
        entityBuilder.property("equipUserId", 9).id(7, 3241213984230527234L);
        entityBuilder.property("createTime", 6).id(12, 6702933388625886614L).flags(4);
        entityBuilder.property("updateTime", 6).id(13, 7617477186668800787L).flags(4);

        // This overload names the target entity (UserProfile) and the relation field
        // (userProfileRelation). It keeps the related object's long key in userProfileRelationId,
        // indexed under index id 8.
        entityBuilder.property("userProfileRelationId", "UserProfile", "userProfileRelation", 11).id(9, 9136221441403842828L)
                .flags(1548).indexId(8, 2527599173081406452L);
        // A second to-one relation, to Equip, with the same flags (1548) and its own index id, 9.
        entityBuilder.property("equipRelationId", "Equip", "equipRelation", 11).id(10, 5504509428507559559L)
                .flags(1548).indexId(9, 7098045200439729960L);
        entityBuilder.entityDone();
    }

    private static void buildEntityEquipData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("EquipData");
        entityBuilder.id(5, 1735148833802559228L).lastPropertyId(15, 1657782054698472405L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 9).id(8, 8779633432293234788L).flags(2080).indexId(4, 1382872377499110700L);
        entityBuilder.property("primaryId", 6).id(11, 441316028073925055L).flags(1);
        entityBuilder.property("isDeleted", 1).id(2, 219293613241651537L).flags(4);
        entityBuilder.property("equipUserId", 9).id(12, 3353681847744979875L);
        entityBuilder.property("userProfileId", 9).id(3, 1629166533358040212L);
        entityBuilder.property("createTime", 6).id(4, 550414208805032653L).flags(4);
        entityBuilder.property("updateTime", 6).id(15, 1657782054698472405L).flags(4);
        entityBuilder.property("result", 9).id(6, 3359447232383496976L);
        entityBuilder.property("equipType", 9).id(7, 1225219348994601063L);
        entityBuilder.property("sync", 1).id(14, 254103221870859274L).flags(4);
        // Links EquipData to EquipUser (index id 10), which in turn relates to UserProfile and
        // Equip. The string ids equipUserId and userProfileId are kept as well.
        entityBuilder.property("equipUserRelationId", "EquipUser", "equipUserRelation", 11).id(13, 3994278221036676880L)
                .flags(1548).indexId(10, 9065974529244038251L);
        entityBuilder.entityDone();
    }

    private static void buildEntitySettingVerifyConf(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SettingVerifyConf");
        // lastPropertyId repeats value's pair (8), although value is declared before ids 6 and 7;
        // the ids, not the declaration order, identify each property.
        entityBuilder.id(8, 987030457102585838L).lastPropertyId(8, 910006356949285806L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 9).id(1, 7473814778834784452L).flags(2048).indexId(12, 8720312096329461809L);
        entityBuilder.property("primaryId", 6).id(2, 7325224838152361457L).flags(1);
        entityBuilder.property("type", 5).id(3, 5183610255918494581L).flags(4);
        entityBuilder.property("isEnabled", 1).id(4, 5820914100317181319L).flags(4);
        entityBuilder.property("failNum", 5).id(5, 3637321896955539207L).flags(4);
        entityBuilder.property("value", 9).id(8, 910006356949285806L);
        entityBuilder.property("updateTime", 6).id(6, 7654211735072256449L).flags(2);
        entityBuilder.property("createTime", 6).id(7, 2420600181609273361L).flags(2);
        entityBuilder.entityDone();
    }

    private static void buildEntityFamily(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Family");
        // Family declares no index and no relation, so nothing in the model ties other entities'
        // familyId values to it.
        entityBuilder.id(10, 7264291226120786712L).lastPropertyId(6, 2262689481514849624L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1940076236199402072L).flags(129);
        entityBuilder.property("name", 9).id(2, 6248314964792862594L);
        entityBuilder.property("ownerPid", 5).id(3, 5025919678293978832L).flags(4);
        entityBuilder.property("type", 5).id(4, 2788252497550959888L).flags(4);
        entityBuilder.property("theme", 5).id(5, 1170451137553058351L).flags(4);
        entityBuilder.entityDone();
    }
}
