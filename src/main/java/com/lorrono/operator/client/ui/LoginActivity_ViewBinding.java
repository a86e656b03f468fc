/*
 * Connects LoginActivity's annotated fields and click handler to its layout: it finds the user
 * name and password fields and gives the submit, register and find-password views listeners that
 * each call loginView. unbind undoes this by clearing the fields and listeners; a second call
 * throws IllegalStateException.
 */
package com.lorrono.operator.client.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrono.operator.client.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view2131230935;

  private View view2131230934;

  private View view2131230932;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail when the id is missing or the view has another type, naming the
    // field or method in the message.
    target.login_userName = Utils.findRequiredViewAsType(source, R.id.login_userName, "field 'login_userName'", EditText.class);
    target.login_pwd = Utils.findRequiredViewAsType(source, R.id.login_pwd, "field 'login_pwd'", EditText.class);
    // Each clicked view is kept in a field so unbind can remove its listener;
    // DebouncingOnClickListener drops clicks that follow one another too quickly.
    view = Utils.findRequiredView(source, R.id.login_submit, "method 'loginView'");
    view2131230935 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_regirst, "method 'loginView'");
    view2131230934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_findpwd, "method 'loginView'");
    view2131230932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the check above catches a repeated call.
    this.target = null;

    target.login_userName = null;
    target.login_pwd = null;

    view2131230935.setOnClickListener(null);
    view2131230935 = null;
    view2131230934.setOnClickListener(null);
    view2131230934 = null;
    view2131230932.setOnClickListener(null);
    view2131230932 = null;
  }
}
