/*
 * An activity started from the Unity player picks an image from the camera or a content picker and
 * hands the saved file path back to Unity. onCreate reads the request from intent extras, derives
 * the target file and launches the external picker. onActivityResult decodes the returned image,
 * re-encodes it into that file on a background task, then either shows a crop screen or goes
 * straight to the final shrink-and-save step. Each path ends in exactly one of onSuccess, onFail
 * or onCancel, which message Unity and finish. mIsCompleted and mIsSaving keep buttons and
 * onDestroy from reporting a second outcome.
 */
package com.valtavik.imageSelector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoChooser extends Activity
{

  /**
   * Codes 1 and 2 tag this activity's own picker requests; 4 tags the launch of this activity from
   * Unity's current activity.
   */
  public static final int REQUEST_CHOOSE_PHOTO = 1;
  public static final int REQUEST_TAKE_PHOTO = 2;
  public static final int REQUEST_FROM_UNITY = 4;

  private boolean mIsCompleted = false;
  /**
   * mIsSaving stops the buttons and onDestroy from acting while the final image is still being
   * written.
   */
  private boolean mIsSaving = false;
  /**
   * One file serves as the camera's output target, is then overwritten with the re-encoded JPEG
   * and then with the shrunk or cropped result, and its path is what gets reported.
   */
  private File mFile = null;
  /**
   * Empty or null disables the sendIntent fallback in onSuccess.
   */
  private String mScheme = null;

  /**
   * mEditing selects the crop screen; the target size is applied only when mWidth * mHeight is
   * positive.
   */
  private boolean mEditing = false;
  private int mWidth = 0;
  private int mHeight = 0;

  private View mFrame;
  private RelativeLayout mContainer;
  private LinearLayout mButtonsLayout;
  private View mSplashView;

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_barber);
    mContainer = (RelativeLayout) findViewById(R.id.barber_main_layout);
    mFrame = findViewById(R.id.barber_actual_view);
    mButtonsLayout = (LinearLayout) findViewById(R.id.barber_buttons_layout);
    mSplashView = findViewById(R.id.barber_splash);

    // read data from intent
    Bundle b = getIntent().getExtras();
    // These keys are the ones written by choosePhoto and takePhoto.
    boolean useCamera = b.getBoolean("use_camera");
    String name = b.getString("name");
    mScheme = b.getString("scheme");
    mEditing = b.getBoolean("editing");
    mWidth = b.getInt("width");
    mHeight = b.getInt("height");

    // init photo file
    File file;
    // External cache is preferred and internal cache is the fallback when external storage is not
    // mounted.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    {
      file = new File(getExternalCacheDir(), "photos");
    }
    else
    {
      file = new File(getCacheDir(), "photos");
    }
    file.mkdirs();
    // A name of "avatar" gives photos/avatar.jpg; because it is rebuilt from the same extras, a
    // recreated activity points at the same file.
    mFile = new File(file, name + ".jpg");

    // launch the picker only on first creation
    if (savedInstanceState == null)
    {
      Intent intent;
      int requestType;
      if (useCamera)
      {
        requestType = REQUEST_TAKE_PHOTO;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into mFile through this content URI rather than a raw file path.
        Uri uri = FileProvider.getUriForFile(this,
            UnityPlayer.currentActivity.getPackageName() + ".ImageCacheProvider", mFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Every activity able to handle the capture intent gets read and write access to the URI,
        // since any of them may be the one that runs.
        List<ResolveInfo> resInfoList = getPackageManager()
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList)
        {
          String packageName = resolveInfo.activityInfo.packageName;
          grantUriPermission(
              packageName,
              uri,
              Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
      }
      else
      {
        requestType = REQUEST_CHOOSE_PHOTO;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
      }
      intent.putExtra("return-data", false);
      // With no app to handle the intent, the caller gets an immediate cancel instead of an empty
      // screen.
      if (intent.resolveActivity(getPackageManager()) == null)
      {
        onCancel();
      }
      else
      {
        startActivityForResult(intent, requestType);
      }
    }
  }

  /**
   * Image sources are tried in order: the camera file, then the data URI, then a bitmap in the
   * "data" extra; the first non-null one wins.
   */
  @Override protected void onActivityResult(int requestCode, final int resultCode, Intent data)
  {
    if (requestCode == REQUEST_CHOOSE_PHOTO || requestCode == REQUEST_TAKE_PHOTO)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        Bitmap bmp = null;
        if (requestCode == REQUEST_TAKE_PHOTO)
        {
          try
          {
            // Decoding is bounded to 4096 by 4096 and rotated by ImageUtils; a failure leaves bmp
            // null for the fallbacks below.
            bmp = ImageUtils.resizeAndRotateImage(mFile.getAbsolutePath(), 4096, 4096);
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        // For the picker path bmp is still null here, so a null data intent means nothing usable
        // came back.
        if (bmp == null && data == null)
        {
          onFail();
        }
        else
        {
          if (bmp == null && data.getData() != null)
          {
            try
            {
              bmp = ImageUtils.resizeAndRotateImage(this, data.getData(), 4096, 4096);
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          }
          // Last resort: some apps return only a small bitmap in the "data" extra.
          if (bmp == null && data.getExtras() != null)
          {
            bmp = (Bitmap) data.getExtras().get("data");
          }
          if (bmp == null)
          {
            onFail();
          }
          else
          {
            // The JPEG write runs off the main thread; onPostExecute returns to the main thread to
            // continue with onPicked or report failure.
            new AsyncTask<Bitmap, Void, Boolean>() {

              @Override protected Boolean doInBackground(Bitmap... params)
              {
                boolean success;
                try
                {
                  Bitmap bmp = params[0];
                  FileOutputStream out = new FileOutputStream(mFile);
                  bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                  out.close();
                  // The decoded bitmap is recycled once written, since only the file is used from
                  // here on.
                  bmp.recycle();
                  System.gc();
                  success = true;
                }
                catch (IOException e)
                {
                  e.printStackTrace();
                  success = false;
                }
                return success;
              }

              @Override protected void onPostExecute(Boolean isSuccess)
              {
                super.onPostExecute(isSuccess);
                if (isSuccess)
                {
                  onPicked();
                }
                else
                {
                  onFail();
                }
              }
            }.execute(bmp);
          }
        }
      }
      else if (resultCode == Activity.RESULT_CANCELED)
      {
        onCancel();
      }
    }
  }

  public void onOKButtonPressed(View view)
  {
    // Presses are ignored once the save has begun or an outcome has been reported.
    if (!mIsCompleted && !mIsSaving) crop();
  }

  public void onCancelButtonPressed(View view)
  {
    if (!mIsCompleted && !mIsSaving) onCancel();
  }

  @Override protected void onDestroy()
  {
    super.onDestroy();
    // Only a real finish counts, not a configuration change; leaving by the back button with no
    // outcome yet reports a cancel.
    if (isFinishing() && !mIsCompleted && !mIsSaving) onCancel();
  }

  /**
   * When HWUtils.UnitySendMessage returns false, the path is delivered through a view intent
   * instead.
   */
  private void onSuccess(String path)
  {
    mIsCompleted = true;
    if (!HWUtils.UnitySendMessage("PhotoPickerAndroid", "OnSuccess", path))
    {
      sendIntent(path);
    }
    finish();
  }

  private void onFail()
  {
    mIsCompleted = true;
    HWUtils.UnitySendMessage("PhotoPickerAndroid", "OnFail", "");
    finish();
  }

  private void onCancel()
  {
    mIsCompleted = true;
    HWUtils.UnitySendMessage("PhotoPickerAndroid", "OnCancel", "");
    finish();
  }

  /**
   * The crop rectangle comes from the TouchImageView's current position over the image stored in
   * mFile.
   */
  private void crop()
  {
    try
    {
      Bitmap bmp = ImageUtils.cropKosher(mFile.getAbsolutePath(), getImgView().GetCropArea());
      // Set before saving starts so presses and onDestroy stay silent while onCompleteEdit works.
      mIsSaving = true;
      onCompleteEdit(bmp);
    }
    catch (IOException e)
    {
      // Clearing the flag lets onDestroy, after finish, report a cancel for the failed crop.
      mIsSaving = false;
      e.printStackTrace();
      finish();
    }
  }

  private TouchImageView getImgView()
  {
    return (TouchImageView) findViewById(R.id.barber_image_main);
  }

  /**
   * Without editing the picked file goes straight to the final save; with editing the crop screen
   * is prepared.
   */
  private void onPicked()
  {
    if (mEditing)
    {
      mSplashView.setVisibility(View.GONE);
      // Image setup is deferred to a later main-thread message so the sizes read from mContainer
      // and mFrame come after the splash is hidden.
      mFrame.postDelayed(new Runnable() {
        @Override public void run()
        {
          mFrame.invalidate();
          try
          {
            WindowManager wm = getWindowManager();
            // Preview bounds are half the display width per side, e.g. 1080 pixels wide gives 540
            // by 540.
            int w = wm.getDefaultDisplay().getWidth() / 2;
            getImgView().setImageBitmap(
                ImageUtils.resizeImageToNearestSize(mFile.getAbsolutePath(), w, w));
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          getImgView().DefaultPos(mContainer.getWidth(), mContainer.getHeight(),
              mFrame.getWidth());
        }
      }, 1);
      setOrientation(getResources().getConfiguration());
    }
    else
    {
      onCompleteEdit(null);
    }
  }

  /**
   * A null bmp means shrink the file on disk; otherwise the cropped bitmap is shrunk and then
   * recycled.
   */
  private void onCompleteEdit(final Bitmap bmp)
  {
    // For example 256 by 256 gives 65536, so the image is shrunk on a new thread; 0 by 256 gives 0
    // and the file is reported as already written.
    if (mWidth * mHeight > 0)
    {
      mIsSaving = true;
      new Thread(new Runnable() {
        @Override public void run()
        {
          try
          {
            Bitmap bitmap;
            if (bmp == null)
              bitmap = ImageUtils.shrinkBitmap(mFile.getAbsolutePath(), mWidth, mHeight);
            else
              bitmap = ImageUtils.shrinkBitmap(bmp, mWidth, mHeight);
            ImageUtils.saveJPEG(mFile.getAbsolutePath(), bitmap, 0);
            bitmap.recycle();
            if (bmp != null) bmp.recycle();
            System.gc();
            onSuccess(mFile.getAbsolutePath());
          }
          catch (IOException e)
          {
            e.printStackTrace();
            onFail();
          }
        }
      }).start();
    }
    else
    {
      onSuccess(mFile.getAbsolutePath());
    }
  }

  /**
   * Both alignment rules are cleared first so only one holds: landscape puts a vertical
   * full-height column on the right, other orientations a horizontal full-width row at the bottom.
   */
  private void setOrientation(Configuration newConfig)
  {
    RelativeLayout.LayoutParams lp =
        (RelativeLayout.LayoutParams) mButtonsLayout.getLayoutParams();
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      mButtonsLayout.setOrientation(LinearLayout.VERTICAL);
      lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    else
    {
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    mButtonsLayout.setLayoutParams(lp);
  }

  private void sendIntent(String path)
  {
    if (mScheme != null && !mScheme.isEmpty())
    {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          new Uri.Builder().scheme(mScheme).authority("cmd").appendPath("avatar")
              .appendQueryParameter("path", path).build());
      startActivity(intent);
    }
  }

  /**
   * Entry point from Unity: starts this activity for the picker path; takePhoto differs only in
   * use_camera.
   */
  public static void choosePhoto(String photoName, int width, int height, boolean editing,
      String scheme)
  {
    Intent intent = new Intent(UnityPlayer.currentActivity, PhotoChooser.class);
    intent.putExtra("use_camera", false);
    intent.putExtra("name", photoName);
    intent.putExtra("scheme", scheme);
    intent.putExtra("editing", editing);
    intent.putExtra("width", width);
    intent.putExtra("height", height);
    UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_FROM_UNITY);
  }

  public static void takePhoto(String photoName, int width, int height, boolean editing,
      String scheme)
  {
    Intent intent = new Intent(UnityPlayer.currentActivity, PhotoChooser.class);
    intent.putExtra("use_camera", true);
    intent.putExtra("name", photoName);
    intent.putExtra("scheme", scheme);
    intent.putExtra("editing", editing);
    intent.putExtra("width", width);
    intent.putExtra("height", height);
    UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_FROM_UNITY);
  }

  /**
   * Returns the shrunk image as JPEG bytes at quality 90, or null when ImageUtils throws an
   * IOException.
   */
  @Nullable
  public static byte[] shrinkImage(String photoPath, final int width, final int height)
  {
    byte[] bitmapArray = null;
    try
    {
      final Bitmap bitmap = ImageUtils.shrinkBitmap(photoPath, width, height);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
      bitmapArray = stream.toByteArray();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return bitmapArray;
  }
}
