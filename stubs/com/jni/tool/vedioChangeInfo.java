// Stand-in for the i4season camera SDK's angle-change holder (com.jni.tool, vendor jar).
package com.jni.tool;

public class vedioChangeInfo {
}
