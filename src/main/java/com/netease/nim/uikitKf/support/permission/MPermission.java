/*
 * Runtime permission helper set up fluently: with(activity), setRequestCode and permissions
 * configure one request. request() either reports success at once or hands the missing permissions
 * to the Activity. The static onRequestPermissionsResult sorts the answer into granted,
 * never-ask-again or denied, then dispatches through invoke and codeOf. No state is kept between
 * the two steps, and the request code alone links them.
 */
package com.netease.nim.uikitKf.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.netease.nim.uikitKf.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikitKf.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikitKf.support.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through the Activity and reports the outcome by calling the
 * Activity's method annotated with OnMPermissionGranted, OnMPermissionDenied or
 * OnMPermissionNeverAskAgain for the same request code. The Activity forwards its
 * onRequestPermissionsResult here.
 */
public class MPermission {

    private static final String TAG = "MPermission";

    private final Activity activity;
    /**
     * Defaults to 0 when setRequestCode is not called, and the handlers must carry the same code.
     */
    private int requestCode;
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks only for what is not granted yet; when everything is, the granted method runs at once.
     */
    public void request() {
        List<String> denied = new ArrayList<>();
        // Before API 23 permissions are granted at install, so the list stays empty and the
        // granted handler runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else {
            // Only the missing permissions are asked for, so the result arrays cover just these,
            // not the full set.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result counts as denied. For example, results {granted, denied} with no
        // rationale for the second set both denied and neverAskAgain, so the never-ask-again
        // handler runs.
        boolean denied = grantResults.length == 0;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        if (!denied) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else if (!neverAskAgain || !invoke(activity, OnMPermissionNeverAskAgain.class, requestCode)) {
            invoke(activity, OnMPermissionDenied.class, requestCode);
        }
    }

    /**
     * Logs whether each permission is granted, before (preRequest) or after a request.
     */
    public static void printMPermissionResult(boolean preRequest, Activity activity, String[] permissions) {
        for (String permission : permissions) {
            boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, (preRequest ? "before request: " : "after request: ") + permission + (granted ? " granted" : " denied"));
        }
    }

    /**
     * Calls the first method of the target's class chain that carries the annotation with this
     * request code; returns whether one was found.
     */
    private static boolean invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // Walks from the Activity's class up through its superclasses, so a subclass method wins
        // over an inherited one. Within one class, getDeclaredMethods has no fixed order.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation != null && codeOf(annotation) == requestCode) {
                    try {
                        // setAccessible lets private handlers run. Handlers are called with no
                        // arguments, and any failure, including one thrown by the handler, is
                        // rethrown as RuntimeException.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static int codeOf(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        } else if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        }
        // invoke passes only the three permission annotations, so one that is neither granted nor
        // denied is the never-ask-again one.
        return ((OnMPermissionNeverAskAgain) annotation).value();
    }
}
