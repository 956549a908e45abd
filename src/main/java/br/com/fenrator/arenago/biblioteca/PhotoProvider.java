package br.com.fenrator.arenago.biblioteca;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's second file provider (authority br.com.fenrator.arenago.genericprovider, paths in
 * res/xml/generic_paths.xml): cached photos and downloads.
 */
public class PhotoProvider extends FileProvider {

    private static final String AUTORIDADE = "br.com.fenrator.arenago.genericprovider";

    /**
     * The content Uri of a file in the app's cache folder.
     */
    public static Uri getPhotoUri(File file) {
        return new Uri.Builder().scheme("content").authority(AUTORIDADE)
                .appendPath("cache").appendPath(file.getName()).build();
    }
}
