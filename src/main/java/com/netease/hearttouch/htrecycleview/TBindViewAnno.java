package com.netease.hearttouch.htrecycleview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这是一个注解，只能标注在标注@TRecycleViewHolderAnnotation的类中标注其中的View成员对象
 * 比如：
 * @TRecycleViewHolderAnnotation
 * Class ItemViewHolder extends TRecycleViewHolder<DataModel> {
 *
 *     @TBindViewAnno(id = R.id.textViewOne, click = true)
 *     TextView textViewOne;
 *
 *     @TBindViewAnno(id = R.id.textViewTwo)
 *     TextView textViewTwo;
 *
 *     ......
 * }
 *
 */

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface TBindViewAnno {

    /**
     * view id
     */
    int id();

    /**
     * true标识这个view是可点击的
     */
    boolean click() default false;
}
