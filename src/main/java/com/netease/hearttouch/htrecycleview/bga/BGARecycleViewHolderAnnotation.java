/*
 * Annotates a type with left and right layout resource ids that can be read by reflection at
 * runtime; an omitted id is 0.
 */
package com.netease.hearttouch.htrecycleview.bga;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BGARecycleViewHolderAnnotation {
    int leftLayoutId() default 0;
    int rightLayoutId() default 0;
}
