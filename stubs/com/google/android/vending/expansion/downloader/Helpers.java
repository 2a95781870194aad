/*
 * Small replacement for the Play APK expansion downloader library's Helpers (not served by a
 * registry here): the expansion file's name, where it is kept, and whether it can be read.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Helpers
{
    public static final int FILE_STATUS_OK = 0;
    public static final int FILE_STATUS_MISSING = 1;
    public static final int FILE_STATUS_UNREADABLE = 2;

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName)
    {
        return c.getObbDir() + File.separator + fileName;
    }

    public static int getFileStatus(Context c, String fileName)
    {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists())
        {
            return FILE_STATUS_MISSING;
        }
        try
        {
            new FileInputStream(file).close();
            return FILE_STATUS_OK;
        }
        catch (IOException e)
        {
            return FILE_STATUS_UNREADABLE;
        }
    }
}
