/*
 * Checks that the app's expansion (OBB) file is present and readable before startup continues, and
 * shows a blocking error dialog when it is not. MainActivity calls checkPermissionsAndObbFile.
 * When the manifest does not flag "uses_obb", or the file passes both checks, that method goes
 * straight to the startup permission request. Otherwise it starts this activity for result with a
 * "download_obb" extra. The activity first makes sure the startup permissions are granted. It then
 * returns RESULT_OK once the file checks pass, or shows a dialog whose close button ends the app.
 */
package com.valtavik.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.valtavik.activities.MainActivity;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class ObbFileManager extends Activity {

	/**
	 * Request code used when this activity is started for result.
	 */
	public static final int REQUEST_ID = 20180330;

	private static final String[] READ_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean hasPermissions = true;
		// Below Android M, hasPermissions stays true and the runtime request is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : PermissionManager.STARTUP_PERMISSIONS) {
				if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					hasPermissions = false;
					break;
				}
			}
		}

		if (!hasPermissions) {
			// onRequestPermissionsResult matches request code 1; it then re-checks the file itself
			// instead of reading the intent extra.
			ActivityCompat.requestPermissions(this, PermissionManager.STARTUP_PERMISSIONS, 1);
		} else {
			Bundle extras = getIntent().getExtras();
			// With no extras at all, the activity treats the file as missing and shows the
			// download dialog.
			boolean download = extras == null || extras.getBoolean("download_obb", true);
			showMainDialog(download);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant results are not inspected; the file checks alone decide what happens next.
		if (requestCode == 1)
			checkObbFile();
	}

	public static void checkPermissionsAndObbFile(MainActivity activity) {
		if (!usesObbFile(activity)) {
			activity.getPermissionManager().requestPermissions(PermissionManager.STARTUP_PERMISSIONS, null);
		} else if(obbFileNotDelivered(activity)) {
			startActivity(activity, true);
		} else if(obbFileNotReadable(activity)) {
			startActivity(activity, false);
		} else {
			activity.getPermissionManager().requestPermissions(PermissionManager.STARTUP_PERMISSIONS, null);
		}
	}

	private static void startActivity(Activity activity, boolean download) {
		Intent intent = new Intent(activity, ObbFileManager.class);
		intent.putExtra("download_obb", download);
		activity.startActivityForResult(intent, REQUEST_ID);
	}

	private void checkObbFile() {
		if (obbFileNotDelivered(this)) {
			showMainDialog(true);
		} else if(obbFileNotReadable(this)) {
			showMainDialog(false);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void showMainDialog(boolean download) {
		// Missing obb file or obb file that cannot be read
		if (download) {
			showObbDownloadDialog();
		} else {
			showPermissionErrorDialog();
		}
	}


	private void showObbDownloadDialog() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(ExternalResources.getTextId(this, "error"))
				.setMessage(ExternalResources.getTextId(this, "obb_file_does_not_exist"))
				.setPositiveButton(ExternalResources.getTextId(this, "dialog_close"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finishAffinity closes this activity and the ones below it in the task,
						// so startup cannot continue without the file.
						finishAffinity();
					}
				}).show();
	}

	private void showPermissionErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(ExternalResources.getTextId(this, "error"))
				.setMessage(ExternalResources.getTextId(this, "obb_file_permission_problem"))
				.setNegativeButton(ExternalResources.getTextId(this, "dialog_close"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishAffinity();
					}
				});

		// The retry button is added only on M and above while read access is still missing.
		// Pressing it requests access with code 1, which leads back through checkObbFile.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			builder.setPositiveButton(ExternalResources.getTextId(this, "request_permission"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ActivityCompat.requestPermissions(ObbFileManager.this, READ_PERMISSIONS, 1);
				}
			});
		}
		builder.show();
	}

	private static boolean obbFileNotDelivered(Context context) {
		File file = new File(Helpers.generateSaveFileName(context, getObbFileName(context)));
		return !file.exists();
	}

	private static boolean obbFileNotReadable(Context context) {
		// A status of exactly 2 from Helpers.getFileStatus counts as not readable; any other
		// status passes.
		return Helpers.getFileStatus(context, getObbFileName(context)) == 2;
	}

	private static int getVersionCode(Context context) {
		// Stays -1 if the package lookup fails, and that value still goes into the expected file
		// name.
		int versionCode = -1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private static boolean usesObbFile(Context context) {
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			if (bundle != null && bundle.getBoolean("uses_obb", false))
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String getObbFileName(Context applicationContext) {
		// The true argument selects the main expansion file name for the current version code.
		return Helpers.getExpansionAPKFileName(applicationContext, true, getVersionCode(applicationContext));
	}
}
