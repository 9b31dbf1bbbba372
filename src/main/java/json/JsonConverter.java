/*
 * Converts an org.json tree into nested HashMap and ArrayList values for the Flutter codec. toMap
 * and toList each walk one level and pass every value to convert, which calls back into them for
 * nested objects and arrays, so the whole tree is copied depth-first.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Turns JSON into plain maps and lists (JSONObject.NULL becomes null) for the Flutter codec. */
public final class JsonConverter {
    private JsonConverter() {
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The result is a HashMap, so key order is not kept; a JSONObject.NULL value is stored
            // as a null entry, so containsKey still finds the key.
            map.put(key, convert(object.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.get(i)));
        }
        return list;
    }

    private static Object convert(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
