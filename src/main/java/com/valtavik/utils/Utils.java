package com.valtavik.utils;

import android.graphics.Color;
import android.os.Bundle;

public class Utils
{
    public static int getColor(Bundle _Bundle, String _Key, int _Default)
    {
        try
        {
            // A missing key yields "", which parseColor rejects, so the default is returned. The
            // same holds for any unparsable value.
            _Default = Color.parseColor(getString(_Bundle, _Key, ""));
        }
        catch (Exception ignored)
        {/* ignored */ }
        return _Default;
    }

    public static float getFloat(Bundle _Bundle, String _Key, float _Default)
    {
        try
        {
            _Default = Float.parseFloat(getString(_Bundle, _Key, ""));
        }
        catch (Exception ignored)
        {/* ignored */ }
        return _Default;
    }

    public static int getInt(Bundle _Bundle, String _Key, int _Default)
    {
        try
        {
            _Default = Integer.parseInt(getString(_Bundle, _Key, ""));
        }
        catch (Exception ignored)
        {/* ignored */ }
        return _Default;
    }

    public static boolean getBoolean(Bundle _Bundle, String _Key, boolean _Default)
    {
        String retVal = getString(_Bundle, _Key, "");
        // Matches "true" or "false" in any case. Anything else, including a missing key, gives the
        // default.
        if (Boolean.TRUE.toString().equalsIgnoreCase(retVal))
            return true;
        else if (Boolean.FALSE.toString().equalsIgnoreCase(retVal))
            return false;
        else
            return _Default;
    }

    public static String getString(Bundle _Bundle, String _Key, String _Default)
    {
        // The bundle must be non-null. A missing key or a null value yields the default.
        String retVal = _Bundle.getString(_Key);
        if (retVal == null)
            retVal = _Default;
        return retVal;
    }

}
