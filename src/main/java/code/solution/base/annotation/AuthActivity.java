/*
 * Marker for types, kept at runtime so reflection can read it; its auth flag is true unless set
 * otherwise.
 */
package code.solution.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 需要权限控制的 Activity
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AuthActivity {
    boolean auth() default true;
}
