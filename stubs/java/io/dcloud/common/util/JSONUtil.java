// Stand-in for the DCloud H5+ runtime's JSON helper: hands on to org.json.
package io.dcloud.common.util;

import org.json.JSONArray;

public class JSONUtil {

    /** The element at index as JSON text (an object or array in its JSON form). */
    public static String getString(JSONArray array, int index) {
        return array.optString(index);
    }
}
