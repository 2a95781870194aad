/*
 * Holds the appearance of a custom notification layout: title, text, icon, background and layout
 * color. ParseData builds it from a push payload Bundle. _Big selects one of two key sets: the
 * collapsed one, or the expanded one whose keys mostly end in "B". Each field is read through the
 * Utils getters and falls back, field by field, to the matching value in a default instance. The
 * icon and the background are downloaded synchronously from URLs with URLConnection, so ParseData
 * makes blocking network reads. For the background, the screen density decides which of three URLs
 * is tried first.
 */
package com.valtavik.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.valtavik.utils.Log;
import com.valtavik.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NotificationViewData
{
    public String Title = "";
    public boolean TitleHide;
    public int TitleColor = Color.BLACK;
    /**
     * -1 is the value kept when neither the payload nor the default supplies a size. The same
     * holds for TextSize, TextMaxLines, IconMaxWidth and IconPadding.
     */
    public float TitleSize = -1f;
    
    public String Text = "";
    public boolean TextHide;
    public int TextColor = Color.BLACK;
    public float TextSize = -1f;

    public int TextMaxLines = -1;
    
    public Bitmap Icon; // decoded by URL
    public float IconMaxWidth = -1f;
    public float IconPadding = -1f;
    
    public String BackgroundPos = "";
    public Bitmap Background; // decoded by URL
    public int LayoutColor = Color.WHITE; 

    public static NotificationViewData ParseData(Context _Context, Bundle _Body, boolean _Big, NotificationViewData _Default)
    {
        if (_Default == null)
        {
            // A null default is replaced by a blank instance, so the fallbacks become the field
            // initializers above.
            _Default = new NotificationViewData();
        }
        
        NotificationViewData result = new NotificationViewData();
        
        // title section
        result.TitleHide = Utils.getBoolean(_Body, _Big ? "hideTitleB" : "hideTitle", _Default.TitleHide);
        result.Title = Utils.getString(_Body, _Big ? "titleB" : "title", _Default.Title);
        result.TitleColor = Utils.getColor(_Body, _Big ? "titleColorB" : "titleColor", _Default.TitleColor);
        result.TitleSize = Utils.getFloat(_Body, _Big ? "titleSizeB" : "titleSize", _Default.TitleSize);
        
        // message section
        result.TextHide = Utils.getBoolean(_Body, _Big ? "hideTextB" : "hideText", _Default.TextHide);
        // The key names differ between the two sets, not just by suffix. Collapsed text comes from
        // "subtitle" and "subtitleColor"; expanded text comes from "bigText" and "textColorB".
        result.Text = Utils.getString(_Body, _Big ? "bigText" : "subtitle", _Default.Text);
        result.TextColor = Utils.getColor(_Body, _Big ? "textColorB" : "subtitleColor", _Default.TextColor);
        result.TextSize = Utils.getFloat(_Body, _Big ? "textSizeB" : "textSize", _Default.TextSize);
        result.TextMaxLines = Utils.getInt(_Body, _Big ? "textLinesB" : "textLines", _Default.TextMaxLines);
        
        // icon    
        result.IconMaxWidth = Utils.getFloat(_Body, _Big ? "iconSizeB" : "iconSize", _Default.IconMaxWidth);
        result.IconPadding = Utils.getFloat(_Body, _Big ? "iconPaddingB" : "iconPadding", _Default.IconPadding);
        // Only the collapsed variant falls back to the drawable "app_icon" when the URL is empty
        // or fails to load. The expanded variant passes "", which gives null, and null then takes
        // the default's icon.
        result.Icon = getBitmapByUrl(_Context, Utils.getString(_Body, _Big ? "largeIconB" : "largeIcon", ""), _Big ? "" : "app_icon");
        if (result.Icon == null)
        {
            result.Icon = _Default.Icon;
        }
        
        // background
        result.BackgroundPos = Utils.getString(_Body, _Big ? "bgPosB" : "bgPos", _Default.BackgroundPos);  
        // The low, medium and high background URLs default to "" when absent. getBackground treats
        // empty strings the same as missing ones.
        result.Background = getBackground(_Context,
                Utils.getString(_Body, _Big ? "l_bgB" : "l_bg", ""),
                Utils.getString(_Body, _Big ? "m_bgB" : "m_bg", ""),        
                Utils.getString(_Body, _Big ? "h_bgB" : "h_bg", ""));            
        if (result.Background == null)
        {
            result.Background = _Default.Background;
        }
        result.LayoutColor = Utils.getColor(_Body, _Big ? "bgColorB" : "bgColor", _Default.LayoutColor);
        return result;
    }
    
    private static String getFirstNotNull(String[] array, int start)
    {
        if (start < array.length)
        {
            // The scan goes downward from start to index 0, so it never returns an entry above
            // start. Example: {"l", "", null} with start 2 skips null at 2 and "" at 1 and returns
            // "l".
            for (int i = start; i >= 0; i--)
            {
                if (array[i] != null && !array[i].isEmpty())
                {
                    return array[i];
                }
            } 
        }
        // Also reached when start is at or past the array length, or when every entry in range is
        // null or empty.
        return null;
    }
    
    private static Bitmap getBackground(Context _Context, String _lbg, String _mbg, String _hbg)
    {
        DisplayMetrics dm = _Context.getResources().getDisplayMetrics();
        float density = dm.density;     
        String[] array = {_lbg, _mbg, _hbg};
        String selectedUrl;
        // Every density of 1.5 and up starts at the high URL. Density 1.0 to 1.5 starts at the
        // medium URL, and lower densities look only at the low URL.
        if (density >= 4.0) // xxxhdpi
        {
            selectedUrl = getFirstNotNull(array, 2);
        }
        else if (density >= 3.0) // xxhdpi
        {
            selectedUrl = getFirstNotNull(array, 2);
        }
        else if (density >= 2.0) // xhdpi
        {
            selectedUrl = getFirstNotNull(array, 2);
        }
        else if (density >= 1.5) // hdpi
        {
            selectedUrl = getFirstNotNull(array, 2);
        }
        else if (density >= 1.0) // mdpi
        {
            selectedUrl = getFirstNotNull(array, 1);
        }
        else // ldpi
        {
            selectedUrl = getFirstNotNull(array, 0);
        }
        
        // If the density-based pick finds nothing, the method retries from the top. Example:
        // density 0.75 with {"", "m", ""} gets null first, then "m" from the retry.
        if (selectedUrl == null || selectedUrl.isEmpty())
        {
            selectedUrl = getFirstNotNull(array, 2);
            
            if (selectedUrl == null || selectedUrl.isEmpty())
            {
                return null;
            }
        }
        // A null default means a failed background download yields null, with no drawable
        // fallback.
        return getBitmapByUrl(_Context, selectedUrl, null);        
    }
    
    private static Bitmap getBitmapByUrl(Context _Context, String _Url, String _DefaultUrl)
    {
        Bitmap result = null;
        if (_Url != null && !_Url.isEmpty())
        {
            try
            {
                URL url = new URL(_Url);
                URLConnection con = url.openConnection();
                // Allows the connection to use any installed HTTP response cache for repeated
                // images.
                con.setUseCaches(true);
                InputStream urlInputStream = con.getInputStream();
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inDither=true;
                options.inPreferredConfig=Bitmap.Config.ARGB_8888;
                // decodeStream returns null if the bytes are not a decodable image. That null
                // passes through to ParseData, which then uses the default's bitmap.
                result = BitmapFactory.decodeStream(urlInputStream, null, options);
                urlInputStream.close();
            }
            catch (IOException exception)
            {
                // MalformedURLException is an IOException, so an invalid URL string also ends up
                // here and takes the drawable fallback.
                Log.d("xxx exception occured while loading image by url " + exception.getMessage());
                if (_DefaultUrl != null && !_DefaultUrl.isEmpty()) {
                    // _DefaultUrl is a drawable resource name, not a URL. It is resolved by name
                    // in this package.
                    result = BitmapFactory.decodeResource(_Context.getResources(), 
                        _Context.getResources().getIdentifier(_DefaultUrl, "drawable", _Context.getPackageName()));
                }
            }
        }
        else if (_DefaultUrl != null && !_DefaultUrl.isEmpty())
        {
            result = BitmapFactory.decodeResource(_Context.getResources(), 
                _Context.getResources().getIdentifier(_DefaultUrl, "drawable", _Context.getPackageName()));
        }
        return result;
    }
}
