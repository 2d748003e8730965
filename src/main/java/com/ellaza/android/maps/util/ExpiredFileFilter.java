/*
 * Accepts a file only when it was last modified more than 604800000 ms (seven days) ago.
 */
package com.ellaza.android.maps.util;

import java.io.File;

final class ExpiredFileFilter implements FileUtil.FileFilter {

    @Override
    public final boolean accept(File f) {
        return (System.currentTimeMillis() - f.lastModified()) > 604800000L;
    }
}
