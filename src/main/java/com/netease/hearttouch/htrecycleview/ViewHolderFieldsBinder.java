/*
 * Fills a holder's TBindViewAnno fields with the views their ids name inside itemView, and routes
 * clicks to the holder when asked. The annotated fields of each holder class are found once, under
 * a lock, and cached with their annotations; later calls for that class reuse the cache.
 */
package com.netease.hearttouch.htrecycleview;

import android.view.View;

import com.netease.yxlogger.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 这个类自动的把一个viewholder对象对于TBindViewAnno注解的变量绑定具体的view
 *
 * 反射类要在所有得部署分支都要添加proguard的keep选项,把类命.类变量名都keep住
 *
 */
public class ViewHolderFieldsBinder {

    private static final Map<Class, List<Field>> VIEWHOLDER_FIELDS_CACHE = new HashMap<Class, List<Field>>();
    private static final Map<Field, TBindViewAnno> FIELD_BINDANNO_MAP = new HashMap<Field, TBindViewAnno>();
    private static final Object LOCK = new Object();

    public static void applyBindView(TRecycleViewHolder viewHolder) {
        if (null != viewHolder && null != viewHolder.itemView) {

            synchronized (LOCK) {
                if (!VIEWHOLDER_FIELDS_CACHE.containsKey(viewHolder.getClass())) {
                    // getDeclaredFields returns only fields declared on the holder's own class,
                    // not those inherited from superclasses.
                    Field [] fields = viewHolder.getClass().getDeclaredFields();
                    List<Field>  fieldList = new LinkedList<Field>();
                    // An empty list is cached too, so classes without annotated fields are not
                    // scanned again.
                    VIEWHOLDER_FIELDS_CACHE.put(viewHolder.getClass(), fieldList);

                    for (Field field : fields) {
                        TBindViewAnno annotation = field.getAnnotation(TBindViewAnno.class);

                        if (annotation != null) {
                            fieldList.add(field);
                            FIELD_BINDANNO_MAP.put(field, annotation);
                        }
                    }
                }
            }

            List<Field> fields = VIEWHOLDER_FIELDS_CACHE.get(viewHolder.getClass());
            for (Field field : fields) {

                TBindViewAnno anno = FIELD_BINDANNO_MAP.get(field);
                if (null == anno) {
                    continue;
                }

                int viewId = anno.id();
                boolean isClickable = anno.click();
                // Failures are logged per field, so one bad field does not stop the rest from
                // being bound.
                try {
                    View view = null;
                    // An id of 0 is skipped, and an id that is not found leaves the field
                    // unchanged.
                    if (0 != viewId) {
                        view = viewHolder.itemView.findViewById(viewId);
                    }

                    if (null != view) {
                        // setAccessible lets non-public fields be written.
                        field.setAccessible(true);
                        field.set(viewHolder, view);

                        // Clicks go to the holder only if it implements View.OnClickListener;
                        // otherwise click = true has no effect.
                        if (isClickable && viewHolder instanceof View.OnClickListener) {
                            view.setOnClickListener((View.OnClickListener) viewHolder);
                        }
                    }
                } catch (Exception e) {
                    Logger.e("HTRecycleView", e);
                }
            }
        }
    }
}
