// Stand-in for the XXPermissions runtime-permission helper, built on Android's runtime-permission API.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * A denial that is not permanent asks again.
     */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        // With no permission added, this reports an empty full grant at once, while the library
        // asks for every permission the app's manifest declares.
        if (isHasPermission(activity, permissions.toArray(new String[0]))) {
            callback.hasPermission(permissions, true);
            return;
        }
        // The activity must be a FragmentActivity here, or the cast below throws
        // ClassCastException; the library's request fragment works with any Activity.
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.constant = constant;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions.toArray(new String[0]), 1);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void gotoPermissionSettings(Context context) {
        gotoPermissionSettings(context, false);
    }

    public static void gotoPermissionSettings(Context context, boolean newTask) {
        // Every device gets the generic app-details screen here, while the library first tries
        // maker-specific permission pages.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Headless fragment that receives the result of one request and then removes itself.
     */
    public static final class RequestFragment extends Fragment {
        private List<String> permissions;
        private final List<String> granted = new ArrayList<>();
        private boolean constant;
        private OnPermission callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            for (String permission : permissions) {
                int index = Arrays.asList(names).indexOf(permission);
                if (isHasPermission(getActivity(), permission)
                        || index >= 0 && results[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    quick |= !shouldShowRequestPermissionRationale(permission);
                }
            }
            if (constant && !denied.isEmpty() && !quick) {
                permissions = denied;
                requestPermissions(denied.toArray(new String[0]), 1);
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, false);
            }
            callback.noPermission(denied, quick);
        }
    }
}
