/*
 * Maps each URL to one file in the downloads folder, so download, file and the prefix delete all
 * meet on the same name. Callers find a downloaded file again by passing its URL to file().
 */
package manage.downloadmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import manage.Utility;

/**
 * Keeps downloaded files in the "downloads" folder of the app's files dir, each named by its
 * URL-encoded URL, so a URL prefix is a prefix of the file names.
 */
public class DownloadManager {
    private static DownloadManager instance;

    public static DownloadManager getInstance(){
        if(instance == null)
            instance = new DownloadManager();
        return instance;
    }

    private static String encode(String url){
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private File folder(){
        File folder = new File(Utility.mainActivity.getFilesDir(), "downloads");
        // Created on every call, so the first file or download needs no separate setup.
        folder.mkdirs();
        return folder;
    }

    public File file(String url){
        return new File(folder(), encode(url));
    }

    public void download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // A second download of the same URL overwrites the file.
            Files.copy(in, file(url).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public void deleteFileStartWithUrl(String url){
        String prefix = encode(url);
        File[] files = folder().listFiles();
        if(files != null)
            for(File file:files){
                // Matches every URL that starts with the given one, e.g. ".../a" removes
                // ".../a/1.pdf" and ".../a/1.jpg".
                if(file.getName().startsWith(prefix))
                    file.delete();
            }
    }
}
