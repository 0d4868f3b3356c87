/*
 * Turns the untyped values of Jackson-parsed JSON into strings, ints and booleans, with null
 * becoming an empty string and unparseable numbers 0. It also fetches JSON documents off the main
 * thread for Configuration.
 */
package manage;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Reads loosely typed values out of parsed JSON, and GETs JSON documents from the server.
 */
public class ApiUtils {
    /** Told the result of an asynchronous step. */
    public interface Callback {
        void call(Object data);
    }

    public static String getString(Object value){
        return value == null ? "" : value.toString();
    }

    /** 0 when the value is no number. */
    public static int getInt(Object value){
        // A Number is truncated, e.g. 2.9 gives 2; text is trimmed and parsed, so " 42 " gives 42
        // but "4.5" gives 0.
        if(value instanceof Number)
            return ((Number) value).intValue();
        try {
            return Integer.parseInt(getString(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBoolean(Object value){
        if(value instanceof Boolean)
            return (Boolean) value;
        // E.g. "TRUE" and "2" give true, while "false", "0" and null give false.
        return getString(value).equalsIgnoreCase("true") || getInt(value) != 0;
    }

    /**
     * GETs a JSON document on a background thread and calls back there with it as a HashMap.
     * A failed request is logged and the callback is not called.
     */
    public static void get(final String url, final Callback callback){
        Utility.Log("GET " + url);
        new Thread(() -> {
            HashMap data;
            try (InputStream in = new URL(url).openStream()) {
                data = new ObjectMapper().readValue(in, HashMap.class);
            } catch (IOException e) {
                Utility.Log("GET " + url + " failed: " + e);
                return;
            }
            // Runs on the background thread, so a callback that touches views must post to the
            // main thread; a document that is not a JSON object fails parsing and is dropped like
            // a failed request.
            callback.call(data);
        }).start();
    }
}
