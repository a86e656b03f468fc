/*
 * Base for fragments that name their layout through setLayoutResourceID. onAttach keeps the host
 * activity and builds a progress dialog helper for it. onCreateView then inflates the layout,
 * binds ButterKnife views to it and calls the setUpView hook.
 */
package com.lorrono.operator.client.api.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lorrono.operator.client.utils.ProgressDiglogUtils;

public abstract class BaseFragment extends Fragment {
    protected View mContentView;
    protected LayoutInflater inflater;
    protected Activity activity;
    protected ProgressDiglogUtils progressDiglogUtils;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Built from the host activity, so it is ready before onCreateView runs.
        progressDiglogUtils = new ProgressDiglogUtils(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(setLayoutResourceID(), container, false);
        ButterKnife.bind(this, mContentView);
        setUpView();
        return mContentView;
    }

    protected abstract int setLayoutResourceID();

    /**
     * Called once the layout is inflated and bound; the activity is attached by then.
     */
    protected void setUpView() {
    }
}
