package com.valtavik.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.valtavik.utils.CasinoContentProvider;

public class Omaha extends CasinoContentProvider {
    private final Uri URI = (
            new Uri.Builder()
                    .scheme( ContentResolver.SCHEME_CONTENT )
                    .authority("com.valtavik.providers.omaha")
                    .appendPath("logintoken")
                    .build()
    );

    @Override
    public String getType( @NonNull Uri uri ) {
        // Returns this MIME type for any uri argument; it is not checked against URI.
        return "vnd.android.cursor.item/vnd.com.casino.providers.omaha.logintoken";
    }

    @Override
    protected Boolean isUri(Uri uri) {
        // Uri.equals compares the full string form, so a trailing slash, query or extra path
        // segment fails the match.
        return uri.equals(URI);
    }
}
