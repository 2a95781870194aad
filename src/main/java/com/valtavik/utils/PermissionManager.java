package com.valtavik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of the activity. Each request keeps its own callback
 * until the activity hands the answer back through onRequestPermissionsResult.
 */
public class PermissionManager
{
    public static final String[] STARTUP_PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

    /**
     * Gets the permissions still not granted; null or empty means all were granted.
     */
    public interface PermissionResult
    {
        void onResult(String[] ungranted);
    }

    private static class Request
    {
        final String[] permissions;
        final PermissionResult callback;

        Request(String[] permissions, PermissionResult callback)
        {
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    private final Activity activity;
    private final SparseArray<Request> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    public PermissionManager(Activity activity)
    {
        this.activity = activity;
    }

    public boolean checkPermissionGranted(String permission)
    {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(String[] permissions, PermissionResult callback)
    {
        String[] ungranted = getUngranted(permissions);
        if (ungranted.length == 0)
        {
            if (callback != null)
                callback.onResult(ungranted);
            return;
        }

        int requestCode = nextRequestCode++;
        pending.put(requestCode, new Request(permissions, callback));
        ActivityCompat.requestPermissions(activity, ungranted, requestCode);
    }

    /**
     * Answers the request with this code with the permissions that are still denied now.
     */
    public void onRequestPermissionsResult(int requestCode)
    {
        Request request = pending.get(requestCode);
        if (request == null)
            return;

        pending.remove(requestCode);
        if (request.callback != null)
            request.callback.onResult(getUngranted(request.permissions));
    }

    private String[] getUngranted(String[] permissions)
    {
        List<String> ungranted = new ArrayList<>();
        for (String permission : permissions)
        {
            if (!checkPermissionGranted(permission))
                ungranted.add(permission);
        }
        return ungranted.toArray(new String[0]);
    }
}
