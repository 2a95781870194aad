/*
 * Publishes the last login record, kept in the private "casino.logintoken" preferences, to other
 * apps through a read-only content provider. fillInfo writes the token, type, magic value and a
 * timestamp. query returns them as one row, and HWUtils reads that row by column index. Subclasses
 * supply isUri to choose which URIs are answered and getType for the MIME type, while insert,
 * delete and update change nothing.
 */
package com.valtavik.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class CasinoContentProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        MatrixCursor cursor = null;

        // A null cursor means the URI was not matched or the provider has no context yet.
        if(isUri(uri) && getContext() != null)
        {
            SharedPreferences preferences = getContext().getSharedPreferences("casino.logintoken", Context.MODE_PRIVATE);
            // The column order is fixed because HWUtils reads by index: 0 token, 1 type, 2 date, 3
            // magic.
            cursor = new MatrixCursor(new String[] {"token", "type", "date", "magic"} );
            // With no stored token the cursor has its four columns but zero rows, which
            // HWUtils.checkCursor treats as no data.
            if(preferences.contains("token"))
            {
                cursor.addRow(new Object[] {preferences.getString("token", null), preferences.getString("type", null), preferences.getLong("date", 0), preferences.getString("magic", null)});
            }
        }

        return cursor;
    }

    @Override
    public abstract String getType(@NonNull Uri uri);

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    public static void fillInfo(Context context, String token, String type, String magic)
    {
        SharedPreferences preferences = context.getSharedPreferences("casino.logintoken", Context.MODE_PRIVATE);
        // The date is stamped with the current time here, and HWUtils uses it to pick the newest
        // record across providers.
        preferences.edit().putString("token", token).putString("type", type).putLong("date", System.currentTimeMillis()).putString("magic", magic).apply();
    }

    protected abstract Boolean isUri(Uri uri);

}
