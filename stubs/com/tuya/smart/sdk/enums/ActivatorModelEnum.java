// Stand-in for the Tuya SDK's pairing modes (com.tuya.smart); see TuyaHomeSdk.
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
    TY_EZ, TY_AP
}
