/*
 * Connects MainActivity's annotated fields and click method to views in a layout, following
 * Butterknife's binder pattern. The constructor finds each view in the source tree and assigns the
 * matching field. It also gives each of the six buttons a debouncing listener that forwards to
 * oncliview, and keeps a reference to each button. unbind clears the fields, detaches those six
 * listeners, and drops the target, so a binder can be unbound only once.
 */
package com.lorrono.operator.client.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.widget.CircleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MainActivity target;

  /**
   * The six clickable views are kept only so that unbind can remove their listeners.
   */
  private View view2131230871;
  private View view2131230870;
  private View view2131230873;
  private View view2131230874;
  private View view2131230875;
  private View view2131230872;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no explicit source, views are looked up under the window's decor view, which covers the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Butterknife throws when a required view is missing or has the wrong type, and its message
    // includes the description string.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.lv_device_list = Utils.findRequiredView(source, R.id.lv_device_list, "field 'lv_device_list'");
    // The fence and car buttons are both fields and click targets, so each is looked up once, cast
    // for the field, and given a listener.
    view = Utils.findRequiredView(source, R.id.fragment_tv_fence, "field 'fragment_tv_fence' and method 'oncliview'");
    target.fragment_tv_fence = Utils.castView(view, R.id.fragment_tv_fence, "field 'fragment_tv_fence'", TextView.class);
    view2131230871 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread
    // re-enables clicks after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncliview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_tv_car, "field 'fragment_tv_car' and method 'oncliview'");
    target.fragment_tv_car = Utils.castView(view, R.id.fragment_tv_car, "field 'fragment_tv_car'", TextView.class);
    view2131230870 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncliview(p0);
      }
    });
    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.img_url, "field 'circleImageView'", CircleImageView.class);
    target.fragment_car_address = Utils.findRequiredViewAsType(source, R.id.fragment_car_address, "field 'fragment_car_address'", TextView.class);
    target.text_right = Utils.findRequiredViewAsType(source, R.id.text_right, "field 'text_right'", TextView.class);
    // The play, set, tree and nav buttons are click targets only, so they get a listener but no
    // field.
    view = Utils.findRequiredView(source, R.id.fragment_tv_play, "method 'oncliview'");
    view2131230873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncliview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_tv_set, "method 'oncliview'");
    view2131230874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncliview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_tv_tree, "method 'oncliview'");
    view2131230875 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncliview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_tv_nav, "method 'oncliview'");
    view2131230872 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncliview(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.drawerLayout = null;
    target.lv_device_list = null;
    target.fragment_tv_fence = null;
    target.fragment_tv_car = null;
    target.circleImageView = null;
    target.fragment_car_address = null;
    target.text_right = null;

    // Detaches each listener so the views stop referencing the target through the anonymous
    // listeners.
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131230870.setOnClickListener(null);
    view2131230870 = null;
    view2131230873.setOnClickListener(null);
    view2131230873 = null;
    view2131230874.setOnClickListener(null);
    view2131230874 = null;
    view2131230875.setOnClickListener(null);
    view2131230875 = null;
    view2131230872.setOnClickListener(null);
    view2131230872 = null;
  }
}
