/*
 * Keeps downloaded editions in the local "editions" table, storing each edition's metadata as
 * Base64-encoded JSON in the info column alongside its name, title, link and image. add inserts a
 * row only for a new hash; getEditions and getEdition decode rows back into maps. purgeEditions
 * trims the store to a limit kept in Versioning and skips editions with page favourites. _remove
 * deletes an edition's downloaded pages and its row, and can then call removeCorrelate to delete
 * editions of related titles with the same publish timestamp. clean removes every edition's pdf
 * and thumbnail files on background threads before emptying the table.
 */
package com.dravato.vnp2;

import android.database.Cursor;
import android.os.Handler;
import android.util.Base64;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import manage.ApiUtils;
import manage.Database;
import manage.Utility;
import manage.Versioning;
import manage.downloadmanager.DownloadManager;

import org.apache.commons.lang3.StringUtils;

public class manageEditions {
    private static manageEditions sharedInstance;

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static manageEditions getSharedInstance(){
        if(sharedInstance == null)
            sharedInstance = new manageEditions();
        return manageEditions.sharedInstance;
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escape(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rows whose info cannot be decoded are logged and their files are left in place, but the
     * table is still emptied by another row's thread.
     */
    public void clean(){
        String sql = "SELECT info , id FROM editions";
        Cursor c = Database.getInstance().mysql_query(sql);

        // Created without a Looper argument, so it posts to the calling thread's Looper; calling
        // clean from a thread without one makes this constructor throw.
        final Handler handler = new Handler();

        if(c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                final ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String jsonData = new String(Base64.decode(c.getString(0),Base64.NO_WRAP),"UTF-8");

                    final HashMap data = objectMapper.readValue(jsonData,HashMap.class);

                    // Each row gets its own thread that only touches the already decoded map, so
                    // the cursor can be closed while the threads still run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> urls = (ArrayList)data.get("pdfPages");
                            if(urls != null)
                            for(String url:urls){
                                DownloadManager.getInstance().deleteFileStartWithUrl(url);
                            }

                            ArrayList<String> thumbnails = (ArrayList)data.get("thumbnails");
                            if(thumbnails != null)
                            for(String thumbnail:thumbnails){
                                DownloadManager.getInstance().deleteFileStartWithUrl(thumbnail);
                            }

                            // Posted back to the calling thread after this row's files are gone,
                            // so the table is emptied once per row, never before that row's
                            // deletions finish.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Database.getInstance().mysql_query("DELETE FROM editions");
                                }
                            });
                        }
                    }).start();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                c.moveToNext();
            }
        }
        c.close();
    }

    /**
     * Stores the limit as decimal text and applies it at once by purging.
     */
    public void setLimitSavedEditions(Integer saved_editions){
        Versioning.getInstance().setValue("limitSavedEditions",saved_editions+"");
        this.purgeEditions();
    }

    /**
     * Defaults to 30 when nothing is stored or the value is blank; stored non-numeric text makes
     * parseInt throw NumberFormatException.
     */
    public int getLimitSavedEditions(){
        int limit = 30;

        String data = Versioning.get("limitSavedEditions");
        if(StringUtils.isNotBlank(data)){
            limit = Integer.parseInt(data);
        }

        return limit;
    }

    public void purgeEditions(){
        int limit = this.getLimitSavedEditions();

        // Each map's "id" holds the edition's hash (see getEditions), so the sort and the later
        // remove both work on hashes.
        ArrayList<HashMap> editions = this.getEditions();
        // Highest ids first; editions past the limit without favorites are removed
        class EditionIdComparator implements Comparator<HashMap> {
            public int compare(HashMap object1, HashMap object2){
                return ApiUtils.getInt(object2.get("id")) -  ApiUtils.getInt(object1.get("id"));
            }
        }

        // Sorts by descending numeric id, so ids 9 and 5 come out as 9, 5 and the highest ids are
        // kept.
        Collections.sort(editions,new EditionIdComparator());
        if(editions.size() > limit){
            for(int i=0; i<editions.size(); i++){
                HashMap edition = editions.get(i);

                Utility.Log("Checking "+edition.get("id"));
                // Only positions at or past the limit are candidates; with limit 2 and four
                // editions, positions 2 and 3 are checked and each is removed unless it has
                // favourites.
                if(i >= limit) {
                    if(!managePageFavorites.getSharedInstance().editionHasFavorites(ApiUtils.getString(edition.get("id")))) {
                        Utility.Log("Deleting " + edition.get("id"));
                        this.remove(ApiUtils.getString(edition.get("id")));
                    }
                }
            }
        }
    }

    public void add(String hash, String edition_name,String edition_title, String edition_link,HashMap data,String image){
        String sql = "SELECT id FROM editions WHERE hash='"+escape(hash)+"'";
        Utility.Log("TRY TO ADD "+sql);
        Cursor c = Database.getInstance().mysql_query(sql);

        // An existing row with the same hash makes add do nothing.
        if(c.getCount() == 0){
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // The info column needs no quote escaping because Base64 output contains no single
            // quotes; if serialisation fails the error is logged and no row is inserted.
            String jsonbase = Base64.encodeToString(objectMapper.writeValueAsString(data).getBytes("UTF-8"),Base64.NO_WRAP);
            sql = "INSERT INTO editions (hash,info, edition_name, edition_title, edition_link, image) VALUES ('" + escape(hash) + "','" + jsonbase + "','" + escape(edition_name) + "','" + escape(edition_title) + "','" + escape(edition_link) + "','" + escape(image) + "')";
            Database.getInstance().mysql_query(sql);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        }
        c.close();
    }

    /**
     * Works only when the configuration flag titles_deletions_cascade is true.
     */
    public void removeCorrelate(String title_id,String published_ts){
        if(ApiUtils.getBoolean(Configuration.shared.configuration.get("titles_deletions_cascade"))){
            Utility.Log("Searching correlates..");
            ArrayList editions = this.getEditions();
            ArrayList<String> rels = new ArrayList<String>();

            // Example: a group A with subtitles B and C, asked for B, puts A, B and C into rels.
            for(Object i:(ArrayList)Configuration.shared.configuration.get("titles_structure")){
                Map data = (Map)i;
                String t_id = ApiUtils.getString(data.get("id"));
                boolean insert = t_id.equalsIgnoreCase(title_id);

                for(Object d:(ArrayList)data.get("subTitles")){
                    Map subtitle = (Map)d;
                    if(ApiUtils.getString(subtitle.get("id")).equalsIgnoreCase(title_id)){
                        insert = true;
                        break;
                    }
                }

                // A group matches if its own id or any subtitle id equals title_id, ignoring case.
                // The group's own id and all its subtitles are then collected.
                if(insert){
                    rels.add(t_id);
                    for(Object d:(ArrayList)data.get("subTitles")){
                        Map subtitle = (Map)d;
                        rels.add(ApiUtils.getString(subtitle.get("id")));
                    }
                }
            }

            // Every stored edition whose title_id is in rels and whose published_at_ts equals
            // published_ts, ignoring case, is removed; with rels A, B, C and timestamp 100,
            // editions of A or C published at 100 go too.
            for(Object i:editions) {
                Map edition_data =(Map)i;
                String local_id = ApiUtils.getString(edition_data.get("id"));
                Utility.Log("Checking id " + local_id);

                if (rels.contains(ApiUtils.getString(edition_data.get("title_id")))) {
                    if (ApiUtils.getString(edition_data.get("published_at_ts")).equalsIgnoreCase(published_ts)) {
                        // Passing false stops the cascade here, so a removal never triggers
                        // another round of correlate lookups.
                        this._remove(local_id,false);
                    }
                }
            }

        }
    }

    public void remove(String edition_id){
        this._remove(edition_id,true);
    }

    /**
     * The id argument is matched against the hash column, which is the value getEditions exposes
     * as "id"; the row's own id column is read from the cursor for the delete.
     */
    public void _remove(String id,boolean correlate){
        String sql = "SELECT info , id FROM editions WHERE hash='"+escape(id)+"'";
        final Handler handler = new Handler();

        Cursor c = Database.getInstance().mysql_query(sql);

        if(c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                final ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String jsonData = new String(Base64.decode(c.getString(0),Base64.NO_WRAP),"UTF-8");

                    final HashMap data = objectMapper.readValue(jsonData,HashMap.class);
                    String edition_id = c.getString(1);

                    ArrayList<Map> pages = ((ArrayList<Map>)data.get("pages"));
                    // Deletes every downloaded file whose name starts with each page's pdf or
                    // preview URL.
                    for(Map page:pages){
                        DownloadManager.getInstance().deleteFileStartWithUrl(ApiUtils.getString(page.get("pdf")));
                        DownloadManager.getInstance().deleteFileStartWithUrl(ApiUtils.getString(page.get("preview")));
                    }

                    Database.getInstance().mysql_query("DELETE FROM editions WHERE id='"+edition_id+"'");
                    Utility.Log("DELETING DELETE FROM editions WHERE id='"+edition_id+"'");

                    // Runs after the row is deleted, so the edition just removed is not found
                    // again among the correlates.
                    if(correlate)
                        this.removeCorrelate(ApiUtils.getString(data.get("title_id")),ApiUtils.getString(data.get("published_at_ts")));


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                c.moveToNext();
            }
        }

        c.close();
    }

    public ArrayList getEditions(){
        // Newest added rows come first.
        String sql = "SELECT id,hash,info, edition_name, edition_title, edition_link, image FROM editions ORDER BY added DESC";
        ArrayList<Map> res = new ArrayList<Map>();
        Cursor c = Database.getInstance().mysql_query(sql);

        if(c.getCount() > 0){
            c.moveToFirst();
            while(!c.isAfterLast()){
                HashMap dict = new HashMap();
                dict.put("id",c.getString(0));
                dict.put("hash",c.getString(1));

                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String jsonData = new String(Base64.decode(c.getString(2),Base64.NO_WRAP),"UTF-8");
                    HashMap info = objectMapper.readValue(jsonData,HashMap.class);
                    // Overwrites the decoded id with the hash column, so callers get the hash
                    // under "id"; undecodable rows yield an empty map without it.
                    info.put("id",c.getString(1));

                    dict.put("info", info);
                } catch (IOException e) {
                    e.printStackTrace();
                    dict.put("info", new HashMap());
                }

                dict.put("edition_name",c.getString(3));
                dict.put("edition_title",c.getString(4));
                dict.put("edition_link",c.getString(5));
                dict.put("image",c.getString(6));

                // Only the info map goes into the result; the column values put into dict are not
                // returned.
                res.add((Map)dict.get("info"));
                c.moveToNext();
            }
        }

        c.close();
        return res;
    }

    /**
     * Returns null when no row has this hash; unlike getEditions, it returns the full row map, and
     * info keeps its own decoded id.
     */
    public HashMap getEdition(String property_hash){
        String sql = "SELECT id,hash,info, edition_name, edition_title, edition_link, image FROM editions WHERE hash='"+escape(property_hash)+"'";

        HashMap dict = null;
        Cursor c = Database.getInstance().mysql_query(sql);

        if(c.getCount() > 0){
            c.moveToFirst();
            // If several rows share the hash, the last one read replaces the earlier maps.
            while(!c.isAfterLast()){
                dict = new HashMap();
                dict.put("id",c.getString(0));
                dict.put("hash",c.getString(1));

                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    String jsonData = new String(Base64.decode(c.getString(2),Base64.NO_WRAP),"UTF-8");
                    dict.put("info", objectMapper.readValue(jsonData,HashMap.class));
                } catch (IOException e) {
                    e.printStackTrace();
                    dict.put("info", new HashMap());
                }

                dict.put("edition_name",c.getString(3));
                dict.put("edition_title",c.getString(4));
                dict.put("edition_link",c.getString(5));
                dict.put("image",c.getString(6));
                c.moveToNext();
            }
        }

        c.close();
        return dict;
    }
}
