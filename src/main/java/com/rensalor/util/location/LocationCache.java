/*
 * Keeps the latest LocationInfo as a single Java-serialized object in the "loc_cache" file under
 * the app's cache directory. Each save deletes and rewrites that file.
 */
package com.rensalor.util.location;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * 定位数据流缓存文件
 */
public final class LocationCache {

    private File file;

    public LocationCache(Context context) {
        file = new File(context.getCacheDir() + "/loc_cache");
    }

    public final void saveLocation(LocationInfo location) {
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(location);
            oos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
