/*
 * Resolves a string resource name to its id at runtime, falling back to the missing_lang string
 * when the package has no resource by that name.
 */
package com.valtavik.utils;

import android.content.Context;
import android.support.annotation.StringRes;

import com.valtavik.main.R;

public class ExternalResources
{
    @StringRes
    public static int getTextId(Context context, String textName)
    {
        int result = context.getResources().getIdentifier(textName, "string", context.getPackageName());
        if(result == 0)
        {
            result = R.string.missing_lang;
        }
        return result;
    }
}
