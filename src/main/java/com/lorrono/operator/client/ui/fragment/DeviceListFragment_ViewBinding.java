/*
 * Binds five view fields of DeviceListFragment from the inflated root view by resource id, and
 * unbind sets them back to null.
 */
package com.lorrono.operator.client.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.widget.CircleImageView;
import com.lorrono.operator.client.widget.CustomExpandListview;

public class DeviceListFragment_ViewBinding implements Unbinder {
    private DeviceListFragment target;

    @UiThread
    public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, and the message
        // names the field.
        target.customExpandListview = Utils.findRequiredViewAsType(source, R.id.ex_listView, "field 'customExpandListview'", CustomExpandListview.class);
        target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
        target.ed_search_car = Utils.findRequiredViewAsType(source, R.id.ed_search_car, "field 'ed_search_car'", EditText.class);
        target.user_img = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'user_img'", CircleImageView.class);
        target.lv_search_car = Utils.findRequiredViewAsType(source, R.id.lv_search_car, "field 'lv_search_car'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceListFragment target = this.target;
        // Clearing twice throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.customExpandListview = null;
        target.user_name = null;
        target.ed_search_car = null;
        target.user_img = null;
        target.lv_search_car = null;
    }
}
