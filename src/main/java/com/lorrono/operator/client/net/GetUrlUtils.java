/*
 * Builds a GET URL by appending every map entry as key=value after '?', with no encoding of keys
 * or values.
 */
package com.lorrono.operator.client.net;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetUrlUtils {

    public static String getUrl(Map<String,String> map, String url) {

        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();

        String getUrl =url+"?";
        while (iterator.hasNext()) {
            String key = iterator.next();

            getUrl=getUrl+key+"="+map.get(key)+"&";

        }
        // Drops the trailing '&'; with an empty map it drops the '?', so the url comes back
        // unchanged.
        return getUrl.substring(0,getUrl.length()-1);
    }
}
