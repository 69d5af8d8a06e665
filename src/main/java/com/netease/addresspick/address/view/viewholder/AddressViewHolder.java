/*
 * Shows one AddressVO as a clickable text row in a RecyclerView built by TRecycleViewAdapter. The
 * adapter finds no resId in the class annotation, so it takes the layout from Params; it then
 * calls inflate once, before any refresh. refresh shows the address and colours the text by the
 * model's checked flag. A click marks the model checked and reports the click and position to the
 * listener.
 */
package com.netease.addresspick.address.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.addresspick.R;
import com.netease.addresspick.address.ResourcesUtil;
import com.netease.addresspick.address.view.viewholder.item.AddressVO;
import com.netease.hearttouch.htrecycleview.TAdapterItem;
import com.netease.hearttouch.htrecycleview.TRecycleViewHolder;
import com.netease.hearttouch.htrecycleview.TRecycleViewHolderAnnotation;
import com.netease.hearttouch.htrecycleview.base.TBaseRecycleViewHolder;

@TRecycleViewHolderAnnotation(
        params = AddressViewHolder.Params.class
)
public class AddressViewHolder extends TRecycleViewHolder<AddressVO> implements View.OnClickListener {

    /**
     * Both colours are resolved once, when the class is initialized, and every holder shares them.
     */
    private static final int TEXT_COLOR_NORMAL = ResourcesUtil.getColor(R.color.zz_address_normal);
    private static final int TEXT_COLOR_CHECKED = ResourcesUtil.getColor(R.color.zz_address_highlight);

    private TextView tvAddress;

    private AddressVO model;

    public AddressViewHolder(View view, Context context, RecyclerView recycleView) {
        super(view, context, recycleView);
    }

    @Override
    public void inflate() {
        tvAddress = (TextView) view.findViewById(R.id.tv_data_address_manage);
        tvAddress.setOnClickListener(this);
    }

    @Override
    public void refresh(TAdapterItem<AddressVO> dataTAdapterItem) {
        model = dataTAdapterItem.getDataModel();
        tvAddress.setText(dataTAdapterItem.getDataModel().getAddress());
        tvAddress.setTextColor(model.isChecked() ? TEXT_COLOR_CHECKED : TEXT_COLOR_NORMAL);
    }

    @Override
    public void onClick(View v) {
        // Only the model flag changes here; the text colour changes on the next refresh of this
        // row.
        model.setChecked(true);

        // getAdapterPosition returns -1 while the row has no adapter position, for example during
        // removal, so no event is sent then.
        if (listener != null && getAdapterPosition() > -1) {
            listener.onEventNotify("onClick", v, getAdapterPosition());
        }
    }

    public static class Params extends TBaseRecycleViewHolder.Params {

        @Override
        public int resId() {
            return R.layout.item_address_list;
        }

    }

}
