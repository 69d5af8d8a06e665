/*
 * Creates and binds row holders by reflection. For a view type it looks up the registered holder
 * class and reads the layout from that class's TRecycleViewHolderAnnotation. It inflates the
 * layout, calls the holder's (View, Context, RecyclerView) constructor and binds its annotated
 * view fields. It then makes this adapter the holder's event listener and calls inflate. Binding
 * passes the item at the given position to the holder's refresh.
 */
package com.netease.hearttouch.htrecycleview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.hearttouch.htrecycleview.base.TBaseRecycleViewAdapter;
import com.netease.hearttouch.htrecycleview.base.TBaseRecycleViewHolder;
import com.netease.yxlogger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * 只负责用来获取对应viewholder的级别，调用TRecycleViewHolder的刷新函数
 *
 */
public class TRecycleViewAdapter<TRealViewHolder extends TRecycleViewHolder, TDataModel>
                extends TBaseRecycleViewAdapter<TRealViewHolder, TDataModel> {

    private static final String TAG = "TRecycleViewAdapter";

    public TRecycleViewAdapter(Context context, SparseArray<Class<TRealViewHolder>> viewHolders,
                               List<TAdapterItem<TDataModel>> items) {
        super(context, viewHolders, items);
    }

    @Override
    public void onBindViewHolder(TRecycleViewHolder holder, int position) {
        holder.refresh(mItems.get(position));
    }

    @Override
    public TRealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TRecycleViewHolder holder = null;
        try {
            Class<TRealViewHolder> clazz = mViewHolders.get(viewType);
            // The holder class needs this annotation itself: the annotation is not marked
            // @Inherited, so one on a superclass is not found here.
            TRecycleViewHolderAnnotation tRecycleViewHolderAnnotation =
                    clazz.getAnnotation(TRecycleViewHolderAnnotation.class);

            int layoutId = tRecycleViewHolderAnnotation.resId();
            // A resId of 0 falls back to the Params class; for AddressViewHolder this creates its
            // Params and yields item_address_list.
            if (0 == layoutId) {
                TBaseRecycleViewHolder.Params params =
                        tRecycleViewHolderAnnotation.params().newInstance();
                layoutId = params.resId();
            }

            // The parent supplies layout params only; RecyclerView attaches the view itself.
            View view = mInflater.inflate(layoutId, parent, false);
            Constructor<?> constructors = clazz.getConstructor(
                    View.class, Context.class, RecyclerView.class);
            holder = (TRecycleViewHolder) constructors.newInstance(view, mContext, (RecyclerView) parent);
            // Fields are bound and the listener is set before inflate, so inflate already has
            // both.
            ViewHolderFieldsBinder.applyBindView(holder);
            holder.setItemEventListener(this);
            holder.inflate();
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, e);
            throw new IllegalStateException("Cannot create view holder for viewType " + viewType, e);
        } catch (InstantiationException e) {
            Logger.e(TAG, e);
            throw new IllegalStateException("Cannot create view holder for viewType " + viewType, e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, e);
            throw new IllegalStateException("Cannot create view holder for viewType " + viewType, e);
        } catch (InvocationTargetException e) {
            Logger.e(TAG, e);
            throw new IllegalStateException("Cannot create view holder for viewType " + viewType, e);
        }

        return (TRealViewHolder) holder;
    }
}
