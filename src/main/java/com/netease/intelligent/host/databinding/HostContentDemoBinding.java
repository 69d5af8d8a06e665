/*
 * Binds the widgets of the host_content_demo layout to typed, non-null fields so callers reach
 * each widget without doing their own lookups. Callers get an instance in one of two ways: inflate
 * builds the layout from a LayoutInflater and hands its root to bind, or bind is called directly
 * on a view that is already inflated. bind looks up every widget by id in a fixed order. It stops
 * at the first id that comes back null and throws, naming that id's resource. Otherwise it passes
 * all found views to the private constructor. The root must be a ScrollView, and a built instance
 * holds only these references and changes nothing after construction.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.CustomButton;
import com.netease.intelligent.base.widget.CustomTextView;
import com.netease.intelligent.base.widget.datepicker.CustomDatePicker;
import com.netease.intelligent.base.widget.infolist.InfoList;
import com.netease.intelligent.base.widget.webview.JSBridgeWebView;
import com.netease.intelligent.host.R;

/**
 * One final reference per widget plus the root. The constructor is private, so instances come only
 * from bind, and every field is filled from a lookup that returned non-null.
 */
public final class HostContentDemoBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to ScrollView only after all child
   * lookups succeed, so a root of another type fails with ClassCastException at that point.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The public fields are final and set once in the constructor. bind leaves its block before
   * construction whenever a lookup returns null, so none of these fields is null on a built
   * instance.
   */
  @NonNull
  public final Button addressPick;

  @NonNull
  public final Button adduser;

  @NonNull
  public final Button alertMask;

  @NonNull
  public final Button apiTest;

  @NonNull
  public final Button bind;

  @NonNull
  public final Button bleTest;

  @NonNull
  public final Button bridgeTest;

  @NonNull
  public final CustomButton btnLoading;

  @NonNull
  public final Button burnVerify;

  /**
   * calendarView, infolist, input, tvCustom, webview and btnLoading are declared with their own
   * widget types rather than Button. Callers can use those types' methods without casting.
   */
  @NonNull
  public final CustomDatePicker calendarView;

  @NonNull
  public final Button changeTestPrefix;

  @NonNull
  public final Button closeFile;

  @NonNull
  public final Button config3irobotics;

  @NonNull
  public final Button configOrigin3irobotics;

  @NonNull
  public final Button datePickerDialog;

  @NonNull
  public final Button deleteFile;

  @NonNull
  public final Button failMask;

  @NonNull
  public final Button fingerprintVerify;

  @NonNull
  public final Button go;

  @NonNull
  public final Button heightPickerDialog;

  @NonNull
  public final InfoList infolist;

  @NonNull
  public final EditText input;

  @NonNull
  public final Button keepScreen;

  @NonNull
  public final Button loadingMask;

  @NonNull
  public final Button loadingMaskLight;

  @NonNull
  public final Button login;

  @NonNull
  public final Button massageChairHome;

  @NonNull
  public final Button measureResult;

  @NonNull
  public final Button mockPush;

  @NonNull
  public final Button openFile;

  @NonNull
  public final Button openMemoryList;

  @NonNull
  public final Button openMemoryList2;

  @NonNull
  public final Button openSweeperAbout;

  @NonNull
  public final Button openSweeperOffline;

  @NonNull
  public final Button partReadFile;

  @NonNull
  public final Button popFromBottom;

  @NonNull
  public final Button pushDialog;

  @NonNull
  public final Button pushNoti;

  @NonNull
  public final Button shareEquip;

  @NonNull
  public final Button string2Md5;

  @NonNull
  public final Button succMask;

  @NonNull
  public final Button successCoverMask;

  @NonNull
  public final Button successFinishMask;

  @NonNull
  public final Button syncDevice;

  @NonNull
  public final Button testBridge1;

  @NonNull
  public final Button testBridge2;

  @NonNull
  public final Button testLockedAccount;

  @NonNull
  public final Button testScanQrcode;

  @NonNull
  public final Button testStringLength;

  @NonNull
  public final Button textFlutterCollectUserInfo;

  @NonNull
  public final Button tuyaBindDevice;

  @NonNull
  public final Button tuyaBindToken;

  @NonNull
  public final Button tuyaConfigHelp;

  @NonNull
  public final Button tuyaConfigHelpDetail;

  @NonNull
  public final Button tuyaDevicePanel;

  @NonNull
  public final Button tuyaHomeDetail;

  @NonNull
  public final Button tuyaRegister;

  @NonNull
  public final Button tuyaSyncOrCreateHome;

  @NonNull
  public final CustomTextView tvCustom;

  @NonNull
  public final JSBridgeWebView webview;

  @NonNull
  public final Button weightPickerDialog;

  /**
   * Stores each argument with no checks of its own. Its only caller is bind, which passes views
   * already tested for null, in the same order as this parameter list.
   */
  private HostContentDemoBinding(@NonNull ScrollView rootView, @NonNull Button addressPick,
      @NonNull Button adduser, @NonNull Button alertMask, @NonNull Button apiTest,
      @NonNull Button bind, @NonNull Button bleTest, @NonNull Button bridgeTest,
      @NonNull CustomButton btnLoading, @NonNull Button burnVerify,
      @NonNull CustomDatePicker calendarView, @NonNull Button changeTestPrefix,
      @NonNull Button closeFile, @NonNull Button config3irobotics,
      @NonNull Button configOrigin3irobotics, @NonNull Button datePickerDialog,
      @NonNull Button deleteFile, @NonNull Button failMask, @NonNull Button fingerprintVerify,
      @NonNull Button go, @NonNull Button heightPickerDialog, @NonNull InfoList infolist,
      @NonNull EditText input, @NonNull Button keepScreen, @NonNull Button loadingMask,
      @NonNull Button loadingMaskLight, @NonNull Button login, @NonNull Button massageChairHome,
      @NonNull Button measureResult, @NonNull Button mockPush, @NonNull Button openFile,
      @NonNull Button openMemoryList, @NonNull Button openMemoryList2,
      @NonNull Button openSweeperAbout, @NonNull Button openSweeperOffline,
      @NonNull Button partReadFile, @NonNull Button popFromBottom, @NonNull Button pushDialog,
      @NonNull Button pushNoti, @NonNull Button shareEquip, @NonNull Button string2Md5,
      @NonNull Button succMask, @NonNull Button successCoverMask,
      @NonNull Button successFinishMask, @NonNull Button syncDevice, @NonNull Button testBridge1,
      @NonNull Button testBridge2, @NonNull Button testLockedAccount,
      @NonNull Button testScanQrcode, @NonNull Button testStringLength,
      @NonNull Button textFlutterCollectUserInfo, @NonNull Button tuyaBindDevice,
      @NonNull Button tuyaBindToken, @NonNull Button tuyaConfigHelp,
      @NonNull Button tuyaConfigHelpDetail, @NonNull Button tuyaDevicePanel,
      @NonNull Button tuyaHomeDetail, @NonNull Button tuyaRegister,
      @NonNull Button tuyaSyncOrCreateHome, @NonNull CustomTextView tvCustom,
      @NonNull JSBridgeWebView webview, @NonNull Button weightPickerDialog) {
    this.rootView = rootView;
    this.addressPick = addressPick;
    this.adduser = adduser;
    this.alertMask = alertMask;
    this.apiTest = apiTest;
    this.bind = bind;
    this.bleTest = bleTest;
    this.bridgeTest = bridgeTest;
    this.btnLoading = btnLoading;
    this.burnVerify = burnVerify;
    this.calendarView = calendarView;
    this.changeTestPrefix = changeTestPrefix;
    this.closeFile = closeFile;
    this.config3irobotics = config3irobotics;
    this.configOrigin3irobotics = configOrigin3irobotics;
    this.datePickerDialog = datePickerDialog;
    this.deleteFile = deleteFile;
    this.failMask = failMask;
    this.fingerprintVerify = fingerprintVerify;
    this.go = go;
    this.heightPickerDialog = heightPickerDialog;
    this.infolist = infolist;
    this.input = input;
    this.keepScreen = keepScreen;
    this.loadingMask = loadingMask;
    this.loadingMaskLight = loadingMaskLight;
    this.login = login;
    this.massageChairHome = massageChairHome;
    this.measureResult = measureResult;
    this.mockPush = mockPush;
    this.openFile = openFile;
    this.openMemoryList = openMemoryList;
    this.openMemoryList2 = openMemoryList2;
    this.openSweeperAbout = openSweeperAbout;
    this.openSweeperOffline = openSweeperOffline;
    this.partReadFile = partReadFile;
    this.popFromBottom = popFromBottom;
    this.pushDialog = pushDialog;
    this.pushNoti = pushNoti;
    this.shareEquip = shareEquip;
    this.string2Md5 = string2Md5;
    this.succMask = succMask;
    this.successCoverMask = successCoverMask;
    this.successFinishMask = successFinishMask;
    this.syncDevice = syncDevice;
    this.testBridge1 = testBridge1;
    this.testBridge2 = testBridge2;
    this.testLockedAccount = testLockedAccount;
    this.testScanQrcode = testScanQrcode;
    this.testStringLength = testStringLength;
    this.textFlutterCollectUserInfo = textFlutterCollectUserInfo;
    this.tuyaBindDevice = tuyaBindDevice;
    this.tuyaBindToken = tuyaBindToken;
    this.tuyaConfigHelp = tuyaConfigHelp;
    this.tuyaConfigHelpDetail = tuyaConfigHelpDetail;
    this.tuyaDevicePanel = tuyaDevicePanel;
    this.tuyaHomeDetail = tuyaHomeDetail;
    this.tuyaRegister = tuyaRegister;
    this.tuyaSyncOrCreateHome = tuyaSyncOrCreateHome;
    this.tvCustom = tvCustom;
    this.webview = webview;
    this.weightPickerDialog = weightPickerDialog;
  }

  /**
   * Narrows the View return type that ViewBinding.getRoot declares to ScrollView, which is the
   * type bind cast the root to.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HostContentDemoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root's layout_* attributes then have no parent to turn them
    // into LayoutParams, and the caller must add the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostContentDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root's layout_* attributes become that parent's LayoutParams.
    // attachToRoot is always false, so the inflater returns the layout's own root instead of
    // parent, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.host_content_demo, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException. When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required view is missing, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Returns a binding only when all 61 child lookups find a view; otherwise it throws
   * NullPointerException. rootView may be a freshly inflated layout or one that was inflated
   * elsewhere, as long as it contains every id below.
   */
  @NonNull
  public static HostContentDemoBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error message.
    int id;
    // The labeled block ends in a return, so the code after it runs only when a break was taken. A
    // break jumps straight past the constructor call to the error path.
    missingId: {
      // Each step assigns id before calling findViewById, so at any break id holds exactly the id
      // whose lookup returned null.
      id = com.netease.intelligent.R.id.address_pick;
      // findViewById searches rootView and all of its descendants, so these widgets may sit at any
      // depth under the ScrollView.
      Button addressPick = rootView.findViewById(id);
      if (addressPick == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.adduser;
      Button adduser = rootView.findViewById(id);
      if (adduser == null) {
        break missingId;
      }

      // Example: if address_pick and adduser are found but alert_mask is not, the break below
      // leaves id as alert_mask's id. None of the later lookups run.
      id = com.netease.intelligent.R.id.alert_mask;
      Button alertMask = rootView.findViewById(id);
      if (alertMask == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.api_test;
      Button apiTest = rootView.findViewById(id);
      if (apiTest == null) {
        break missingId;
      }

      // bind, calendar_view and infolist are taken from this module's own R class, and the other
      // ids from the R class of the enclosing package. Both are plain int constants, so the lookup
      // behaves the same either way.
      id = R.id.bind;
      Button bind = rootView.findViewById(id);
      if (bind == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.ble_test;
      Button bleTest = rootView.findViewById(id);
      if (bleTest == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.bridge_test;
      Button bridgeTest = rootView.findViewById(id);
      if (bridgeTest == null) {
        break missingId;
      }

      // findViewById's result is cast to the declared local type on assignment. A view under
      // btn_loading that is not a CustomButton therefore throws ClassCastException here instead of
      // reaching the null check.
      id = com.netease.intelligent.R.id.btn_loading;
      CustomButton btnLoading = rootView.findViewById(id);
      if (btnLoading == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.burn_verify;
      Button burnVerify = rootView.findViewById(id);
      if (burnVerify == null) {
        break missingId;
      }

      // Same type rule with CustomDatePicker. A view of the wrong type under calendar_view fails
      // with ClassCastException, not the missing-view error.
      id = R.id.calendar_view;
      CustomDatePicker calendarView = rootView.findViewById(id);
      if (calendarView == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.change_test_prefix;
      Button changeTestPrefix = rootView.findViewById(id);
      if (changeTestPrefix == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.close_file;
      Button closeFile = rootView.findViewById(id);
      if (closeFile == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.config3irobotics;
      Button config3irobotics = rootView.findViewById(id);
      if (config3irobotics == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.configOrigin3irobotics;
      Button configOrigin3irobotics = rootView.findViewById(id);
      if (configOrigin3irobotics == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.date_picker_dialog;
      Button datePickerDialog = rootView.findViewById(id);
      if (datePickerDialog == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.delete_file;
      Button deleteFile = rootView.findViewById(id);
      if (deleteFile == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.fail_mask;
      Button failMask = rootView.findViewById(id);
      if (failMask == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.fingerprint_verify;
      Button fingerprintVerify = rootView.findViewById(id);
      if (fingerprintVerify == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.go;
      Button go = rootView.findViewById(id);
      if (go == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.height_picker_dialog;
      Button heightPickerDialog = rootView.findViewById(id);
      if (heightPickerDialog == null) {
        break missingId;
      }

      // The InfoList view is found through the host module's R id, like bind and calendar_view.
      id = R.id.infolist;
      InfoList infolist = rootView.findViewById(id);
      if (infolist == null) {
        break missingId;
      }

      // The view under input must be an EditText or a subclass of it, or the assignment throws
      // ClassCastException.
      id = com.netease.intelligent.R.id.input;
      EditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.keep_screen;
      Button keepScreen = rootView.findViewById(id);
      if (keepScreen == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.loading_mask;
      Button loadingMask = rootView.findViewById(id);
      if (loadingMask == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.loading_mask_light;
      Button loadingMaskLight = rootView.findViewById(id);
      if (loadingMaskLight == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.login;
      Button login = rootView.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.massage_chair_home;
      Button massageChairHome = rootView.findViewById(id);
      if (massageChairHome == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.measure_result;
      Button measureResult = rootView.findViewById(id);
      if (measureResult == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.mock_push;
      Button mockPush = rootView.findViewById(id);
      if (mockPush == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.open_file;
      Button openFile = rootView.findViewById(id);
      if (openFile == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.open_memory_list;
      Button openMemoryList = rootView.findViewById(id);
      if (openMemoryList == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.open_memory_list2;
      Button openMemoryList2 = rootView.findViewById(id);
      if (openMemoryList2 == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.open_sweeper_about;
      Button openSweeperAbout = rootView.findViewById(id);
      if (openSweeperAbout == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.open_sweeper_offline;
      Button openSweeperOffline = rootView.findViewById(id);
      if (openSweeperOffline == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.part_read_file;
      Button partReadFile = rootView.findViewById(id);
      if (partReadFile == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.pop_from_bottom;
      Button popFromBottom = rootView.findViewById(id);
      if (popFromBottom == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.push_dialog;
      Button pushDialog = rootView.findViewById(id);
      if (pushDialog == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.push_noti;
      Button pushNoti = rootView.findViewById(id);
      if (pushNoti == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.share_equip;
      Button shareEquip = rootView.findViewById(id);
      if (shareEquip == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.string_2_md5;
      Button string2Md5 = rootView.findViewById(id);
      if (string2Md5 == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.succ_mask;
      Button succMask = rootView.findViewById(id);
      if (succMask == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.success_cover_mask;
      Button successCoverMask = rootView.findViewById(id);
      if (successCoverMask == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.success_finish_mask;
      Button successFinishMask = rootView.findViewById(id);
      if (successFinishMask == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.sync_device;
      Button syncDevice = rootView.findViewById(id);
      if (syncDevice == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.test_bridge1;
      Button testBridge1 = rootView.findViewById(id);
      if (testBridge1 == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.test_bridge2;
      Button testBridge2 = rootView.findViewById(id);
      if (testBridge2 == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.test_locked_account;
      Button testLockedAccount = rootView.findViewById(id);
      if (testLockedAccount == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.test_scan_qrcode;
      Button testScanQrcode = rootView.findViewById(id);
      if (testScanQrcode == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.test_string_length;
      Button testStringLength = rootView.findViewById(id);
      if (testStringLength == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.text_flutter_collect_user_info;
      Button textFlutterCollectUserInfo = rootView.findViewById(id);
      if (textFlutterCollectUserInfo == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_bind_device;
      Button tuyaBindDevice = rootView.findViewById(id);
      if (tuyaBindDevice == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_bind_token;
      Button tuyaBindToken = rootView.findViewById(id);
      if (tuyaBindToken == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_config_help;
      Button tuyaConfigHelp = rootView.findViewById(id);
      if (tuyaConfigHelp == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_config_help_detail;
      Button tuyaConfigHelpDetail = rootView.findViewById(id);
      if (tuyaConfigHelpDetail == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_device_panel;
      Button tuyaDevicePanel = rootView.findViewById(id);
      if (tuyaDevicePanel == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_home_detail;
      Button tuyaHomeDetail = rootView.findViewById(id);
      if (tuyaHomeDetail == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_register;
      Button tuyaRegister = rootView.findViewById(id);
      if (tuyaRegister == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tuya_sync_or_create_home;
      Button tuyaSyncOrCreateHome = rootView.findViewById(id);
      if (tuyaSyncOrCreateHome == null) {
        break missingId;
      }

      // The view under tv_custom must be a CustomTextView; otherwise the assignment fails before
      // the null check.
      id = com.netease.intelligent.R.id.tv_custom;
      CustomTextView tvCustom = rootView.findViewById(id);
      if (tvCustom == null) {
        break missingId;
      }

      // The view under webview must be a JSBridgeWebView, by the same cast-on-assignment rule.
      id = com.netease.intelligent.R.id.webview;
      JSBridgeWebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      // Last lookup. Getting past this check means all 61 views were non-null, so control reaches
      // the return below.
      id = com.netease.intelligent.R.id.weight_picker_dialog;
      Button weightPickerDialog = rootView.findViewById(id);
      if (weightPickerDialog == null) {
        break missingId;
      }

      // The ScrollView cast runs only after every child is found, so a layout whose root is
      // another type throws ClassCastException instead of the missing-view error. Arguments follow
      // the constructor's parameter order, which also matches the field order.
      return new HostContentDemoBinding((ScrollView) rootView, addressPick, adduser, alertMask,
          apiTest, bind, bleTest, bridgeTest, btnLoading, burnVerify, calendarView,
          changeTestPrefix, closeFile, config3irobotics, configOrigin3irobotics, datePickerDialog,
          deleteFile, failMask, fingerprintVerify, go, heightPickerDialog, infolist, input,
          keepScreen, loadingMask, loadingMaskLight, login, massageChairHome, measureResult, mockPush,
          openFile, openMemoryList, openMemoryList2, openSweeperAbout, openSweeperOffline, partReadFile,
          popFromBottom, pushDialog, pushNoti, shareEquip, string2Md5, succMask, successCoverMask,
          successFinishMask, syncDevice, testBridge1, testBridge2, testLockedAccount, testScanQrcode,
          testStringLength, textFlutterCollectUserInfo, tuyaBindDevice, tuyaBindToken,
          tuyaConfigHelp, tuyaConfigHelpDetail, tuyaDevicePanel, tuyaHomeDetail, tuyaRegister,
          tuyaSyncOrCreateHome, tvCustom, webview, weightPickerDialog);
    }
    // getResourceName gives the full name in package:type/entry form, for example something ending
    // in id/alert_mask. The message then names the view rather than a bare int.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported. If several are absent, adding the
    // reported one lets the next run of bind stop at the next absent one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
