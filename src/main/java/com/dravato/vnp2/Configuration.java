/*
 * Holds the routing, configuration, theme and language maps, which the startup fills in order.
 * getAppRoutingInfo comes first, since url() builds every other address from its base_url; a
 * configuration load follows, then language and resources. All state sits in the static shared
 * instance and is replaced whole on each load, never merged. Downloads call back on ApiUtils'
 * background thread, while the kept-configuration load calls back at once on the caller's thread.
 */
package com.dravato.vnp2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import manage.ApiUtils;
import manage.Resources;
import manage.Utility;
import manage.Versioning;

/**
 * The app's configuration, theme and language, loaded from the server that the routing document
 * names. The last configuration downloaded is kept for the next start.
 */
public class Configuration {
    public static Configuration shared = new Configuration();

    public HashMap configuration = new HashMap();
    public HashMap theme = new HashMap();
    public HashMap language = new HashMap();
    HashMap routing = new HashMap();

    private String url(String document){
        // Without loaded routing, base_url is missing and the address is the bare document name.
        return ApiUtils.getString(routing.get("base_url")) + document;
    }

    private void apply(HashMap data){
        configuration = data;
        // A configuration without a theme object still gets an empty theme, so Theme.get gives
        // null instead of failing.
        theme = data.get("theme") instanceof HashMap ? (HashMap) data.get("theme") : new HashMap();
    }

    public void getAppRoutingInfo(ApiUtils.Callback callback){
        ApiUtils.get(Utility.mainActivity.getString(R.string.routing_url), data -> {
            routing = (HashMap) data;
            callback.call(data);
        });
    }

    public void loadConfiguration(ApiUtils.Callback callback){
        ApiUtils.get(url("configuration.json"), data -> {
            try {
                // Kept before apply so that a later start's kept load finds it; a failed
                // serialization only loses the kept copy, not this load.
                Versioning.getInstance().setValue("configuration", new ObjectMapper().writeValueAsString(data));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            apply((HashMap) data);
            callback.call(data);
        });
    }

    /**
     * With kept, loads the configuration that the last download kept (none: empty) and calls back
     * at once on this thread.
     */
    public void loadConfiguration(ApiUtils.Callback callback, boolean kept){
        if(!kept){
            loadConfiguration(callback);
            return;
        }
        String json = Versioning.get("configuration");
        try {
            // Unreadable kept JSON is only logged and leaves the previous configuration in place;
            // the callback still gets that configuration.
            apply(json == null ? new HashMap() : new ObjectMapper().readValue(json, HashMap.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.call(configuration);
    }

    public void loadLanguage(ApiUtils.Callback callback){
        ApiUtils.get(url("language.json"), data -> {
            language = (HashMap) data;
            callback.call(data);
        });
    }

    public void loadResources(ApiUtils.Callback callback){
        Map resources = (Map) configuration.get("resources");
        // With no resources the download calls back at once and never reports progress.
        Resources.shared.download(resources == null ? new HashMap() : resources, callback);
    }
}
