package com.valtavik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

public class UIKeyboard
{
    final private Activity activity;
    private EditText txtField = null;
    private boolean showClearButton = false;
    private View clearButton = null;
    private KeyboardTypeChangedListener keyboardChangedListener = null;
    private RectChangedListener keyboardRectListener = null;
    private SpecialKeyListener specialKeyListener = null;
    private TextChangedListener textChangedListener = null;
    private KeyboardStateChangedListener stateListener;
    private TouchEventListener touchListener = null;
    private Rect fullScreenRect;
    private KeyboardDialog dialog;
    private final Object lockTimer = new Object();
    private Timer timer = null;
    /**
     * Tri-state. Null means not yet known. False means the soft keyboard shrinks the visible
     * frame. True means it does not, so the dialog pans and the frame is measured from the dialog
     * window instead.
     */
    private Boolean isAnnoying = null;
    private PointF lastTouch = null;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            onRectChanged();
        }
    };

    @SuppressWarnings("deprecation")
    public UIKeyboard(@NonNull Activity _Activity)
    {
        activity = _Activity;
        // Reference height used to detect the keyboard. It is taken while isAnnoying is null, so
        // it always comes from the activity window.
        fullScreenRect = getScreenRect();
        dialog = new KeyboardDialog();
        dialog.init();
        RelativeLayout relative = new KeyboardLayout(dialog.getContext());

        txtField = new EditText(_Activity)
        {
            @Override
            public boolean dispatchKeyEventPreIme(KeyEvent event)
            {
                // Back is caught before the IME sees it, so it does not just close the soft
                // keyboard. It is reported to the listener once, on key down, and both key down
                // and key up are consumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        onSpecialKeyBackPressed();
                    return true;
                }
                
                return super.dispatchKeyEventPreIme(event);
            }
        };
        txtField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                UIKeyboard.this.onTextChanged(editable.toString());
            }
        });
        txtField.setBackgroundColor(Color.TRANSPARENT);
        txtField.setLongClickable(true);
        txtField.setGravity(Gravity.CENTER_VERTICAL);
        txtField.setSelectAllOnFocus(true);
        resetCursorColor(txtField);

        // A placeholder size. The real geometry is set by moveTextFieldToForced on every show.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        relative.addView(txtField, params);
        clearButton = new ImageView(_Activity);
        ((ImageView)clearButton).setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ImageView)clearButton).setImageResource(R.drawable.clear_text_field);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through the text watcher, which hides the button and reports the empty
                // text.
                txtField.setText("");
                txtField.setSelection(txtField.getText().length());
            }
        });
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relative.addView(clearButton, params2);
        // Children are placed by left and top margins only. Forcing LTR keeps them anchored at the
        // top left under an RTL locale.
        ViewCompat.setLayoutDirection(relative, ViewCompat.LAYOUT_DIRECTION_LTR);
        dialog.setContentView(relative, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Makes the cursor take the text colour by clearing the cursor drawable via reflection
    private void resetCursorColor(EditText edit)
    {
        try
        {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edit, 0);
        }
        catch (NoSuchFieldException ex)
        {
            // Failure is only logged, and the cursor keeps its default drawable.
            Log.e("" + ex);
        }
        catch (IllegalAccessException ex)
        {
            Log.e("" + ex);
        }
    }

    private static class KeyboardLayout extends RelativeLayout
    {
        public KeyboardLayout(Context ctx)
        {
            super(ctx);
        }
    }

    private void onRectChanged()
    {
        Rect r = getScreenRect();
        Log.e("[Kb] onRectChanged " + r);
        // The first layout with a frame shorter than the one taken at construction proves the
        // keyboard resizes the window. The decision is made once, and any pending 3 s check is
        // dropped.
        if (isAnnoying == null && r.height() < fullScreenRect.height())
        {
            isAnnoying = false;
            cancelTimers();
        }
        if (keyboardRectListener != null)
            keyboardRectListener.rectChanged(r.left, r.top, r.right - r.left, r.bottom - r.top);
    }

    private void onSpecialKeyBackPressed()
    {
        if (specialKeyListener != null)
            specialKeyListener.back();
    }

    @NonNull
    private Rect getScreenRect()
    {
        Rect r = new Rect();
        // Once pan mode is chosen, only the dialog window's frame reflects the keyboard. Otherwise
        // the activity's frame is used.
        if (isAnnoying != null && isAnnoying)
        {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() != null)
                dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        }
        else
            (activity.getWindow().getDecorView()).getWindowVisibleDisplayFrame(r);
        return r;
    }

    private class KeyboardDialog extends Dialog
    {
        KeyboardDialog()
        {
            super(activity, R.style.Keyboard_Dialog);
        }

        @SuppressWarnings("deprecation")
        void init()
        {
            if (getWindow() != null)
            {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Window features must be requested before setContentView, which the constructor
                // calls only after init.
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
                resetInputModes();
            }
        }

        void resetInputModes()
        {
            // Pan mode only after the keyboard was found not to resize the frame. The keyboard is
            // always asked to be visible while the dialog has focus.
            if (getWindow() != null)
                getWindow().setSoftInputMode(getStandardSoftInputMode() | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        private int getStandardSoftInputMode()
        {
            return (isAnnoying != null && isAnnoying) ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        }

        @Override
        public void onBackPressed()
        {
            // The superclass dismisses the dialog, which leads to onStop and hideKeyboard, before
            // the listener is told.
            super.onBackPressed();
            onSpecialKeyBackPressed();
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // Each show attaches the decor view to a new window, whose tree observer is new too,
            // so the layout listener is added again here, before the view is attached.
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        @Override
        public void onStop()
        {
            hideKeyboard();
            // A touch still down when the dialog stops gets a synthetic TouchUp, so the listener
            // never sees a press that is never released.
            if (lastTouch != null)
            {
                touchListener.touch(TouchEventType.TouchUp.toInt(), lastTouch.x, lastTouch.y, 0, 0);
                lastTouch = null;
            }
            super.onStop();
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event)
        {
            if (touchListener != null)
            {
                lastTouch = new PointF(event.getRawX(), event.getRawY());
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        touchListener.touch(TouchEventType.TouchDown.toInt(), lastTouch.x, lastTouch.y, 0, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchListener.touch(TouchEventType.TouchUp.toInt(), lastTouch.x, lastTouch.y, 0, 0);
                        lastTouch = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getHistorySize() > 0)
                            touchListener.touch(TouchEventType.Move.toInt(), lastTouch.x, lastTouch.y, event.getX() - event.getHistoricalX(0), event.getY() - event.getHistoricalY(0));
                        break;
                }
            }
            return super.onTouchEvent(event);
        }
    }

    public void setTouchEventListener(TouchEventListener listener)
    {
        touchListener = listener;
    }

    public void setKeyboardStateChangedListener(KeyboardStateChangedListener listener)
    {
        stateListener = listener;
    }

    public void show(final float txtFontSizeInPixels, final int type, final byte[] text, final String textColor, SpecialKeyListener _specialKeyListener, final int maxLen, final int txtPadLeft, final int txtPadTop, final int txtPadRight, final int txtPadBottom, TextChangedListener textListener, final int x, final int y, final int width, final int height, final boolean _showClearButton)
    {
        specialKeyListener = _specialKeyListener;
        textChangedListener = textListener;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();

                // Called from show without a null check.
                stateListener.stateChanged(true);

                UIKeyboardType.fromInt(type).setOptions(txtField);
                txtField.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        boolean consumed = false;
                        // Done or Send from the IME, or Enter from a hardware key (IME_NULL) on
                        // key down only, so one press fires enter once. Returning true stops the
                        // default editor action.
                        if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE
                                || (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND
                                || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN))
                        {
                            consumed = true;
                            if (specialKeyListener != null)
                                specialKeyListener.enter();
                        }
                        return consumed;
                    }
                });
                txtField.setTextColor(Color.parseColor(textColor));
                // Set before setText so the incoming text is cut to maxLen as well.
                txtField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                setText(text);
                txtField.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtFontSizeInPixels);
                txtField.setPadding(txtPadLeft, txtPadTop, txtPadRight, txtPadBottom);
                txtField.requestFocus();
                txtField.requestFocusFromTouch();
                txtField.setSelection(txtField.getText().length());
                showClearButton = _showClearButton;
                moveTextFieldToForced(x, y, width, height);

                refreshClearButton(txtField.getText().toString());
                // If the software keyboard does not shrink the visible frame within 3 s, switch to pan mode
                if (isSoftwareKeyboard() && isAnnoying == null)
                {
                    cancelTimers();
                    synchronized (lockTimer)
                    {
                        timer = new Timer();
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                cancelTimers();
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Checked again because onRectChanged may already have
                                        // decided on the UI thread while this was waiting to be
                                        // posted.
                                        if (isAnnoying == null)
                                        {
                                            // The frame never shrank, so switch the dialog to pan
                                            // mode and report the new rect straight away.
                                            if (getScreenRect().height() == fullScreenRect.height())
                                            {
                                                isAnnoying = true;
                                                dialog.resetInputModes();
                                                onRectChanged();
                                            }
                                            else
                                                isAnnoying = false;
                                        }
                                    }
                                });
                            }
                        }, 3000);
                    }
                }
            }
        });
    }

    public void setKeyboardChangedListener(KeyboardTypeChangedListener listener)
    {
        keyboardChangedListener = listener;
    }

    public void moveTextFieldTo(final int x, final int y, final int width, final int height)
    {
        Log.e("[Kb] (" + x + " " + y + " " + width + " " + height);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtField.getLayoutParams();
                // The layout is only changed when the geometry differs, since each relayout
                // triggers onGlobalLayout and a rect callback. The field's stored width lacks the
                // clear button's when the button is shown, so that is added back to compare.
                final int fieldWidth = params.width + (showClearButton ? clearButton.getLayoutParams().width : 0);
                if (fieldWidth != width || params.height != height || params.leftMargin != x || params.topMargin != y)
                    moveTextFieldToForced(x, y, width, height);
            }
        });
    }

    private void moveTextFieldToForced(final int x, final int y, final int width, final int height)
    {
        final int scale = 5;
        final int clearBtnPart = 1;
        final int clearBtnPartWidth = 3;

        // Sizes derive from height in fifths. With height 50, btnHeight is 30, btnWidth is 30 + 10
        // = 40, the field loses 40 px of width, and the button sits at x + width - 40, y + 10.
        final int btnWidth = height * clearBtnPartWidth / scale + height * clearBtnPart / scale;
        final int btnHeight = height * clearBtnPartWidth / scale;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtField.getLayoutParams();
        // The field is only narrowed when the button is shown. The button is still positioned
        // either way, because INVISIBLE keeps its layout.
        params.width = width - (showClearButton ? btnWidth : 0);
        params.height = height;
        params.leftMargin = x;
        params.topMargin = y;
        txtField.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)clearButton.getLayoutParams();
        params2.width = btnWidth;
        params2.height = btnHeight;
        params2.leftMargin = x + width - height * clearBtnPart / scale - btnHeight;
        params2.topMargin = (height - btnHeight) / 2 + y;
        clearButton.setLayoutParams(params2);
    }

    private void hideKeyboard()
    {
        ((MainActivity)activity).requestFocusToPlayer();
        cancelTimers();
    }

    public void hide()
    {
        // Cleared at once on the caller's thread, so text changes during dismissal are not
        // reported.
        textChangedListener = null;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.dismiss();

                // No null check here or in show, so a state listener must be set before either is
                // called.
                stateListener.stateChanged(false);

                hideKeyboard();
            }
        });
    }

    private void cancelTimers()
    {
        // Called from both the timer thread and the UI thread.
        synchronized (lockTimer)
        {
            if (timer != null)
            {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    public void setText(final byte[] text)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Bytes are read as UTF-16LE, so two bytes make one code unit.
                String str = new String(text, getCharset());
                // Skipping identical text keeps the caret where it is and avoids firing the text
                // watcher again.
                if (!str.equals(txtField.getText().toString()))
                {
                    txtField.setText(str);
                    txtField.setSelection(txtField.getText().length());
                }
            }
        });
    }

    private static Charset getCharset()
    {
        Charset charset;
        try
        {
            charset = Charset.forName("UTF-16LE");
        }
        catch (Exception ignored)
        {
            // Fallback only if the UTF-16LE lookup throws, which would change how setText decodes
            // bytes.
            charset = Charset.defaultCharset();
        }
        return charset;
    }

    public void setKeyboardRectChangedListener(RectChangedListener listener)
    {
        keyboardRectListener = listener;
    }

    public boolean isSoftwareKeyboard()
    {
        // NOKEYS means no hardware keyboard is attached.
        return activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Takes a Configuration.keyboard value.
     */
    public void onKeyboardTypeChanged(int keyboard)
    {
        if (keyboardChangedListener != null)
            keyboardChangedListener.keyboardChanged(keyboard == Configuration.KEYBOARD_NOKEYS);
    }

    private enum TouchEventType
    {
        TouchDown(0), TouchUp(1), Move(2);

        private final int value;

        TouchEventType(int _Value)
        {
            value = _Value;
        }

        public int toInt()
        {
            return value;
        }
    }

    private enum UIKeyboardType
    {
        Email(0), Password(1), Message(2), Text(3);

        private final int value;

        UIKeyboardType(int _Value)
        {
            value = _Value;
        }

        public int toInputType()
        {
            int retVal;
            switch (this)
            {
                case Password:
                    retVal = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case Email:
                    retVal = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    break;
                case Message:
                    retVal = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;
                default:
                    retVal = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;
            }
            return retVal;
        }

        public void setOptions(EditText txt)
        {
            txt.setInputType(toInputType());
            switch (this)
            {
                case Message:
                    // These flags keep the IME from taking over the screen in landscape, so the
                    // positioned field stays visible.
                    txt.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    break;
                default:
                    txt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    break;
            }
        }

        public static UIKeyboardType fromInt(int value)
        {
            // Unknown type values fall back to Text.
            UIKeyboardType retVal = Text;
            for (UIKeyboardType e : values())
                if (e.value == value)
                {
                    retVal = e;
                    break;
                }

            return retVal;
        }
    }

    private void refreshClearButton(String _Value)
    {
        // INVISIBLE rather than GONE, so the field's layout does not shift when the button
        // toggles.
        clearButton.setVisibility(!showClearButton || _Value == null || _Value.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private void onTextChanged(String text)
    {
        refreshClearButton(text);
        if (textChangedListener != null)
            textChangedListener.textChanged(text);
    }

    public interface KeyboardStateChangedListener
    {
        void stateChanged(boolean shown);
    }

    public interface KeyboardTypeChangedListener
    {
        void keyboardChanged(boolean isSoftware);
    }

    public interface RectChangedListener
    {
        void rectChanged(int x, int y, int width, int height);
    }

    public interface SpecialKeyListener
    {
        void enter();

        void back();
    }

    public interface TextChangedListener
    {
        void textChanged(String text);
    }

    public interface TouchEventListener
    {
        void touch(int touchEventType, float x, float y, float deltaX, float deltaY);
    }
}
