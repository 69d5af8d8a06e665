package code.solution.hook;

/**
 * 第三方SDK 的 接入
 * <application
 * <meta-data
 * android:name="code.solution.hook.1"
 * android:value="class_name_1" />
 * <p>
 * <meta-data
 * android:name="code.solution.hook.2"
 * android:value="class_name_2" />
 * ...
 * <application/>
 */
public interface Hook {
}
