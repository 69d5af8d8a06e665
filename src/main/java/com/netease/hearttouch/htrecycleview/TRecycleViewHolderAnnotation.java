/*
 * Runtime class annotation that tells the adapter which layout to inflate for a holder.
 */
package com.netease.hearttouch.htrecycleview;

import com.netease.hearttouch.htrecycleview.base.TBaseRecycleViewHolder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这是一个注解，只能标注在继承TRecycleViewHolder的类，如：
 *
 * @TRecycleViewHolderAnnotation(
 *      params = TNoTypeRecycleViewHolder.Params.class
 * )
 * Class TNoTypeRecycleViewHolder extends TRecycleViewHolder<DataModel> {
 *     ......
 * }
 *  or
 *
 * @TRecycleViewHolderAnnotation(
 *      resId = R.layout.no_type_item
 * )
 * Class TNoTypeRecycleViewHolder extends TRecycleViewHolder<DataModel> {
 *     ......
 * }
 *
 */

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface TRecycleViewHolderAnnotation {
    /**
     * 0 means unset; the adapter then asks an instance of params for the layout id.
     */
    int resId() default 0;
    /**
     * The adapter creates it with newInstance, so the class needs an accessible no-argument
     * constructor.
     */
    Class<? extends TBaseRecycleViewHolder.Params> params() default TBaseRecycleViewHolder.Params.class;
}
