/*
 * Robolectric tests of the photo flow. The game calls PhotoChooser.choosePhoto or takePhoto,
 * open() starts the chooser from the intent the game launched, and a gallery or camera made with
 * Unity.installActivity answers it. Each outcome is read from the first game message prefixed
 * "PhotoPickerAndroid.". The last two tests call shrinkImage and ImageUtils directly to check
 * sampling, EXIF rotation and crop clamping.
 */
package com.valtavik.imageSelector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooserTest
{
    /**
     * Gives each test its own files, which are removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity game;

    @Before
    public void setUp()
    {
        game = Unity.start();
        // Answers the startup permission request, granting nothing, so that request is no longer
        // next in the queue that open() reads.
        Unity.answerPermissions(game);
    }

    /**
     * Writes a solid red picture and closes the stream so the file is complete before it is
     * decoded.
     */
    private static void writeJpeg(OutputStream out, int width, int height) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    private File jpeg(int width, int height) throws Exception
    {
        File file = folder.newFile();
        writeJpeg(new FileOutputStream(file), width, height);
        return file;
    }

    /** Starts the chooser that the game's call asked for. */
    private PhotoChooser open()
    {
        // Takes the chooser intent the game started and runs the activity through setup.
        return Robolectric.buildActivity(PhotoChooser.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
    }

    private String awaitResult() throws InterruptedException
    {
        // Saving happens off the main thread, so this polls until a result message arrives and
        // then keeps only the first one.
        Unity.waitUntil(() -> Unity.messages().stream().anyMatch(m -> m.startsWith("PhotoPickerAndroid.")));
        return Unity.messages().stream().filter(m -> m.startsWith("PhotoPickerAndroid.")).findFirst().orElse(null);
    }

    /** Checks that the result is a success naming the photo's file, and gives the saved picture's size. */
    private static List<Integer> savedSize(String result, String name)
    {
        String success = "PhotoPickerAndroid.OnSuccess: ";
        // The saved file is the given name inside a photos folder.
        assertTrue(result, result.startsWith(success) && result.endsWith("/photos/" + name));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the bounds of the saved file, found by its path after the prefix.
        BitmapFactory.decodeFile(result.substring(success.length()), options);
        return List.of(options.outWidth, options.outHeight);
    }

    @Test
    public void aPickedPhotoIsShrunkAndSaved() throws Exception
    {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Unity.installActivity(pick, "com.example.gallery");
        // The false flag skips the crop screen; the third test passes true to reach it.
        PhotoChooser.choosePhoto("avatar", 64, 64, false, "casino");
        PhotoChooser chooser = open();

        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(400, 200))));
        // A 400x200 picture fitted into 64x64 keeps its 2:1 shape, giving 64x32.
        assertEquals(List.of(64, 32), savedSize(awaitResult(), "avatar.jpg"));
    }

    @Test
    public void aCameraPhotoIsCroppedOnTheEditScreen() throws Exception
    {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Unity.installActivity(capture, "com.example.camera");
        PhotoChooser.takePhoto("selfie", 50, 50, true, "casino");
        PhotoChooser chooser = open();
        Uri output = shadowOf(chooser).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content address from the app's own provider rather than a file
        // path.
        assertEquals("com.valtavik.main.ImageCacheProvider", output.getAuthority());

        // The camera app writes the photo into the file behind that address.
        writeJpeg(new FileOutputStream(new File(chooser.getCacheDir(), "photos/selfie.jpg")), 300, 500);
        // The camera answers with no data, so the photo is taken from the output file written
        // above.
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, null);
        // The splash is hidden once the picture has loaded into the crop screen.
        Unity.waitUntil(() -> chooser.findViewById(R.id.barber_splash).getVisibility() == View.GONE);
        // Runs tasks posted to the main looper that are due within 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNotNull(((TouchImageView) chooser.findViewById(R.id.barber_image_main)).getDrawable());

        // OK again and Cancel while the crop is still being saved change nothing.
        ViewGroup buttons = chooser.findViewById(R.id.barber_buttons_layout);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        // The 300x500 photo is cropped to a square and saved at 50x50, and the first message is
        // the success of the first OK.
        assertEquals(List.of(50, 50), savedSize(awaitResult(), "selfie.jpg"));
    }

    @Test
    public void aCancelledPickerOrAnAnswerWithoutPictureIsReported() throws Exception
    {
        PhotoChooser.choosePhoto("a", 64, 64, false, null);
        open();
        // With no app to answer the pick intent, opening the chooser alone reports OnCancel.
        assertEquals("PhotoPickerAndroid.OnCancel: ", Unity.last());

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Unity.installActivity(pick, "com.example.gallery");
        PhotoChooser.choosePhoto("b", 64, 64, false, null);
        PhotoChooser chooser = open();
        // The picker answers OK without a picture.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // An OK answer whose intent has no data reports OnFail.
        assertEquals("PhotoPickerAndroid.OnFail: ", Unity.last());

        // Cancel on the crop screen is a cancel too.
        PhotoChooser.choosePhoto("c", 64, 64, true, null);
        PhotoChooser editor = open();
        // The result is matched to the pick intent installed earlier in this test.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(100, 100))));
        Unity.waitUntil(() -> editor.findViewById(R.id.barber_splash).getVisibility() == View.GONE);
        ((ViewGroup) editor.findViewById(R.id.barber_buttons_layout)).getChildAt(1).performClick();
        // The second button is Cancel.
        assertEquals("PhotoPickerAndroid.OnCancel: ", Unity.last());
    }

    @Test
    public void shrinkImageGivesJpegBytes() throws Exception
    {
        byte[] bytes = PhotoChooser.shrinkImage(jpeg(300, 600).getAbsolutePath(), 100, 100);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A 300x600 picture fitted into 100x100 gives 50x100.
        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    @Test
    public void picturesAreTurnedUprightAndCroppedWithinTheirBounds() throws Exception
    {
        File photo = jpeg(300, 100);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap upright = ImageUtils.resizeAndRotateImage(photo.getAbsolutePath(), 4096, 4096);
        // The stored 300x100 picture tagged ROTATE_90 comes back upright at 100x300.
        assertEquals(List.of(100, 300), List.of(upright.getWidth(), upright.getHeight()));
        Bitmap sampled = ImageUtils.resizeAndRotateImage(photo.getAbsolutePath(), 100, 100);
        // Sampling doubles while a side is still over 100: 300 needs 4, giving 75x25, which turns
        // to 25x75.
        assertEquals(List.of(25, 75), List.of(sampled.getWidth(), sampled.getHeight()));

        // Fractions apply to the stored 300x100 picture: left 150, top -100 clamped to 0, right
        // 600 clamped to 300, bottom 50, giving 150x50.
        Bitmap cropped = ImageUtils.cropKosher(photo.getAbsolutePath(), new RectF(0.5f, -1f, 2f, 0.5f));
        assertEquals(List.of(150, 50), List.of(cropped.getWidth(), cropped.getHeight()));
    }
}
