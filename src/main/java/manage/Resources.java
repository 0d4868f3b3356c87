/*
 * Downloads the configuration's named resources one after another through DownloadManager and
 * keeps each name's URL in Versioning under "resource_" plus the name. A name's file is later
 * found again through that kept URL. Progress goes to updateCallback and completion to the
 * per-call callback, both on the background thread.
 */
package manage;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.Map;

import manage.downloadmanager.DownloadManager;

/**
 * The configuration's downloadable resources, kept by DownloadManager. Each name's URL is kept
 * through Versioning so the files are found again on a later start.
 */
public class Resources {
    public static Resources shared = new Resources();

    /** Told the percent (an Integer, 0 to 100) of the resources downloaded. */
    public ApiUtils.Callback updateCallback;

    private static String url(String name){
        return Versioning.get("resource_" + name);
    }

    public boolean existsImage(String name){
        String url = url(name);
        // False for a name never downloaded, since nothing keeps its URL.
        return url != null && DownloadManager.getInstance().file(url).exists();
    }

    public Drawable getImage(String name){
        // Expects existsImage to be true; a name without a kept URL has no file to read.
        return Drawable.createFromPath(DownloadManager.getInstance().file(url(name)).getPath());
    }

    /**
     * Downloads each name's URL on a background thread and calls back there when all are in.
     * A failed download is logged and the callback is not called.
     */
    public void download(final Map<String, Object> resources, final ApiUtils.Callback callback){
        new Thread(() -> {
            int done = 0;
            for(Map.Entry<String, Object> resource:resources.entrySet()){
                String url = ApiUtils.getString(resource.getValue());
                try {
                    DownloadManager.getInstance().download(url);
                } catch (IOException e) {
                    Utility.Log("DOWNLOAD " + url + " failed: " + e);
                    // Stops the whole batch: resources already downloaded stay kept, and the rest
                    // are skipped.
                    return;
                }
                Versioning.getInstance().setValue("resource_" + resource.getKey(), url);
                done++;
                // Integer percent of the map's size, e.g. with 3 resources the calls give 33, 66,
                // 100.
                if(updateCallback != null)
                    updateCallback.call(done * 100 / resources.size());
            }
            callback.call(resources);
        }).start();
    }
}
