/*
 * Tests UIKeyboard, a text field shown in a dialog over the game that reports typed text, its
 * shown state, the field rect, touches, and Enter and Back to listeners. show takes the text as
 * UTF-16LE bytes, an input type code, a key listener, a text listener and the field's position and
 * size, among other values. Its work is posted, so each call is followed by idling the looper.
 * Hiding closes the dialog, returns focus to the UnityPlayer view and stops text reports.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIKeyboardTest
{
    private MainActivity activity;
    private UIKeyboard keyboard;
    /**
     * Every listener call is recorded as a string in arrival order, so the tests can compare whole
     * sequences.
     */
    private final List<String> events = new ArrayList<>();
    private Dialog dialog;
    private EditText field;
    private View clearButton;

    @Before
    public void setUp()
    {
        activity = Unity.start();
        keyboard = new UIKeyboard(activity);
        // The listeners are set before any show so the first "shown true" is captured.
        keyboard.setKeyboardStateChangedListener(shown -> events.add("shown " + shown));
        keyboard.setKeyboardRectChangedListener((x, y, width, height) -> events.add("rect"));
        keyboard.setTouchEventListener((type, x, y, dx, dy) -> events.add("touch " + type));
    }

    private void show(int type, String text)
    {
        // The text is sent as UTF-16LE bytes. The "é" round trip in the first test shows the
        // keyboard decodes it with the same charset.
        keyboard.show(24f, type, text.getBytes(StandardCharsets.UTF_16LE), "#FFFFFF", new UIKeyboard.SpecialKeyListener()
        {
            @Override
            public void enter()
            {
                events.add("enter");
            }

            @Override
            public void back()
            {
                events.add("back");
            }
        }, 10, 1, 2, 3, 4, typed -> events.add("text " + typed), 20, 30, 200, 50, true);
        // The dialog is created by posted work, so it can only be found after idling.
        Unity.idle();
        dialog = ShadowDialog.getLatestDialog();
        // Inside the content frame, the layout holds the field as its first child and the clear
        // button as its second.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        field = (EditText) layout.getChildAt(0);
        clearButton = layout.getChildAt(1);
    }

    /** The events other than rect changes, which come whenever the layout settles. */
    private List<String> withoutRects()
    {
        return events.stream().filter(e -> !e.equals("rect")).toList();
    }

    @Test
    public void typedTextReachesTheGameUntilTheKeyboardHides()
    {
        show(0, "ab");
        assertTrue(dialog.isShowing());
        assertEquals("ab", field.getText().toString());
        assertEquals(View.VISIBLE, clearButton.getVisibility());
        // Type 0 gives email-address text input without suggestions.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        // Left, top and height come through as given (20, 30, 50), while the width is 160, 40 less
        // than the 200 passed.
        assertEquals(List.of(20, 30, 160, 50), List.of(params.leftMargin, params.topMargin, params.width, params.height));

        // Both a direct edit of the field and a setText from the game are reported to the text
        // listener.
        field.setText("abc");
        keyboard.setText("h\u00e9llo".getBytes(StandardCharsets.UTF_16LE));
        Unity.idle();
        assertEquals("h\u00e9llo", field.getText().toString());
        // Clear empties the field, which is reported as "text ", and hides the button.
        clearButton.performClick();
        assertEquals(View.INVISIBLE, clearButton.getVisibility());
        keyboard.moveTextFieldTo(5, 6, 300, 60);
        Unity.idle();
        assertEquals(5, ((RelativeLayout.LayoutParams) field.getLayoutParams()).leftMargin);

        keyboard.hide();
        Unity.idle();
        // Text changed after hiding is not reported, so "late" is absent from the events.
        field.setText("late");
        assertFalse(dialog.isShowing());
        assertTrue(activity.getWindow().getDecorView().findFocus() instanceof com.unity3d.player.UnityPlayer);
        List<String> seen = withoutRects();
        assertEquals("shown true", seen.get(0));
        assertEquals(List.of("text ab", "text abc", "text h\u00e9llo", "text ", "shown false"), seen.subList(seen.indexOf("text ab"), seen.size()));
        assertTrue(events.contains("rect"));
    }

    @Test
    public void enterBackAndTouchesAreReported()
    {
        show(2, "");
        assertEquals(View.INVISIBLE, clearButton.getVisibility());
        // Type 2 sets the Send action on the field.
        assertEquals(EditorInfo.IME_ACTION_SEND, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The platform hands the field one Back press as key down, then key up.
        assertTrue(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        long now = SystemClock.uptimeMillis();
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Back on the dialog closes it and is reported as a second "back".
        dialog.onBackPressed();
        Unity.idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of("shown true", "enter", "back", "touch 0", "touch 1", "back"), withoutRects());

        // A touch still down when the keyboard hides is released once, not again on a later close.
        events.clear();
        show(2, "");
        // The touch goes down with no up. Hiding releases it as "touch 1", and the next hide sends
        // no second release.
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        keyboard.hide();
        Unity.idle();
        show(2, "");
        keyboard.hide();
        Unity.idle();
        assertEquals(List.of("shown true", "touch 0", "touch 1", "shown false", "shown true", "shown false"), withoutRects());
    }

    @Test
    public void theRectIsReportedOnEveryShowButNotForTheSameGeometry()
    {
        show(0, "ab");
        events.clear();
        // The same geometry as the show call produces no rect event.
        keyboard.moveTextFieldTo(20, 30, 200, 50);
        Unity.idle();
        assertEquals(List.of(), events);

        keyboard.hide();
        Unity.idle();
        events.clear();
        show(0, "ab");
        // A fresh show reports the rect again even though the geometry has not changed.
        assertEquals(List.of("shown true", "rect"), events);
    }

    @Test
    public void anUnknownTypeFallsBackToText()
    {
        // Unknown type 9 falls back to plain text without suggestions and the Done action.
        show(9, "x");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        show(1, "x");
        // Type 1 gives password input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
    }
}
