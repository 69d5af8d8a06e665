/*
 * Writes Equip entities into an ObjectBox store. put reads each field through the entity's getters
 * and feeds the values to the native cursor in five collect calls that build one pending record.
 * The first call is flagged PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE; that last call writes
 * the record and returns its object id, which is then stored back into the entity's rid. Property
 * ids come from the Equip_ metadata, and Factory lets the store create a cursor for each
 * transaction.
 */
package com.netease.intelligent.kernel.store.entry;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "Equip"
 */
public final class EquipCursor extends Cursor<Equip> {
  private final static Equip_.EquipIdGetter ID_GETTER = Equip_.__ID_GETTER;

  /**
   * Property ids of every stored field, read once from Equip_, so that put can tag each value with
   * the column it belongs to.
   */
  private final static int __ID_id = Equip_.id.id;
  private final static int __ID_productId = Equip_.productId.id;
  private final static int __ID_isDeleted = Equip_.isDeleted.id;
  private final static int __ID_manufactorId = Equip_.manufactorId.id;
  private final static int __ID_account = Equip_.account.id;
  private final static int __ID_name = Equip_.name.id;
  private final static int __ID_alias = Equip_.alias.id;
  private final static int __ID_wifiMacAddr = Equip_.wifiMacAddr.id;
  private final static int __ID_bluetoothMacAddr = Equip_.bluetoothMacAddr.id;
  private final static int __ID_sn = Equip_.sn.id;
  private final static int __ID_model = Equip_.model.id;
  private final static int __ID_lastStartTime = Equip_.lastStartTime.id;
  private final static int __ID_lastEndTime = Equip_.lastEndTime.id;
  private final static int __ID_type = Equip_.type.id;
  private final static int __ID_devType = Equip_.devType.id;
  private final static int __ID_createTime = Equip_.createTime.id;
  private final static int __ID_updateTime = Equip_.updateTime.id;
  private final static int __ID_bindType = Equip_.bindType.id;
  private final static int __ID_wapUrl = Equip_.wapUrl.id;
  private final static int __ID_vender = Equip_.vender.id;
  private final static int __ID_continued = Equip_.continued.id;
  private final static int __ID_dialogOks = Equip_.dialogOks.id;
  private final static int __ID_weight = Equip_.weight.id;
  private final static int __ID_status = Equip_.status.id;
  private final static int __ID_familyId = Equip_.familyId.id;
  private final static int __ID_roomId = Equip_.roomId.id;
  private final static int __ID_roomName = Equip_.roomName.id;

  public EquipCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, Equip_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(Equip entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(Equip entity) {
    String id = entity.getId();
    // A null value is passed with property id 0, which the collect call treats as an absent field,
    // so null strings are skipped rather than stored.
    int __id = id != null ? __ID_id : 0;
    String manufactorId = entity.getManufactorId();
    int __id2 = manufactorId != null ? __ID_manufactorId : 0;
    String name = entity.getName();
    int __id3 = name != null ? __ID_name : 0;
    String alias = entity.getAlias();
    int __id4 = alias != null ? __ID_alias : 0;
    // collect400000 takes four string slots, and these first four strings open the record.
    collect400000(cursor, 0, PUT_FLAG_FIRST, __id, id, __id2, manufactorId, __id3, name, __id4, alias);
    String wifiMacAddr = entity.getWifiMacAddr();
    int __id5 = wifiMacAddr != null ? __ID_wifiMacAddr : 0;
    String bluetoothMacAddr = entity.getBluetoothMacAddr();
    int __id6 = bluetoothMacAddr != null ? __ID_bluetoothMacAddr : 0;
    String sn = entity.getSn();
    int __id7 = sn != null ? __ID_sn : 0;
    String model = entity.getModel();
    int __id8 = model != null ? __ID_model : 0;
    collect400000(cursor, 0, 0, __id5, wifiMacAddr, __id6, bluetoothMacAddr, __id7, sn, __id8, model);
    String type = entity.getType();
    int __id9 = type != null ? __ID_type : 0;
    String wapUrl = entity.getWapUrl();
    int __id10 = wapUrl != null ? __ID_wapUrl : 0;
    String continued = entity.getContinued();
    int __id11 = continued != null ? __ID_continued : 0;
    String dialogOks = entity.getDialogOks();
    int __id12 = dialogOks != null ? __ID_dialogOks : 0;
    collect400000(cursor, 0, 0, __id9, type, __id10, wapUrl, __id11, continued, __id12, dialogOks);
    String roomName = entity.getRoomName();
    int __id13 = roomName != null ? __ID_roomName : 0;
    Long lastStartTime = entity.getLastStartTime();
    // For the nullable Long and Integer fields the id is 0 when the value is null, and the value
    // is then replaced by 0 so a null is never unboxed.
    int __id14 = lastStartTime != null ? __ID_lastStartTime : 0;
    Long lastEndTime = entity.getLastEndTime();
    int __id15 = lastEndTime != null ? __ID_lastEndTime : 0;
    Integer bindType = entity.getBindType();
    int __id16 = bindType != null ? __ID_bindType : 0;
    // collect313311 takes three strings, one byte array, three longs, three ints, one float and
    // one double. Only roomName fills a string slot, account and the two times fill the longs, and
    // productId, devType and bindType fill the ints, while zero ids mark the remaining slots
    // unused.
    collect313311(cursor, 0, 0, __id13, roomName, 0, null, 0, null, 0, null,
            __ID_account, entity.getAccount(), __id14, __id14 != 0 ? lastStartTime : 0, __id15, __id15 != 0 ? lastEndTime : 0,
            __ID_productId, entity.getProductId(), __ID_devType, entity.getDevType(), __id16, __id16 != 0 ? bindType : 0, 0, 0, 0, 0);
    collect004000(cursor, 0, 0,
            __ID_createTime, entity.getCreateTime(), __ID_updateTime, entity.getUpdateTime(),
            __ID_familyId, entity.getFamilyId(), __ID_roomId, entity.getRoomId());
    // The final call carries the existing rid and PUT_FLAG_COMPLETE. It writes the record and
    // returns its id, which is newly assigned for a new entity whose rid is 0.
    long __assignedId = collect004000(cursor, entity.getRid(), PUT_FLAG_COMPLETE,
            __ID_vender, entity.getVender(),
            __ID_weight, entity.getWeight(),
            __ID_status, entity.getStatus(),
            __ID_isDeleted, entity.isDeleted ? 1 : 0);
    entity.setRid(__assignedId);
    return __assignedId;
  }

  /**
   * Lets the store build an EquipCursor for a given transaction and native cursor handle.
   */
  static final class Factory implements CursorFactory<Equip> {
    @Override
    public Cursor<Equip> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new EquipCursor(tx, cursor, boxStore);
    }
  }
}
