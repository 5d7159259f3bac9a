package com.caldador.wallpaper.background;

import android.support.v4.content.FileProvider;

/**
 * The app's file provider (authority "&lt;package&gt;.provider"): the support library's FileProvider
 * serves the files that res/xml/provider_paths.xml names.
 */
public class FileProviderWrapper extends FileProvider {
}
