/*
 * Wraps one lazily created Gson instance shared by all calls, configured to write null fields.
 * fromJson and toJsonArray print and swallow exceptions and return null, while toJson lets them
 * propagate.
 */
package app.deviceinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    private static Gson gson;

    public static <T> T fromJson(String json, Class<T> tClass){
        T temp = null;
        try {
            temp = getGson().fromJson(json, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    private static Gson getGson() {
        if(gson == null){
            // setDateFormat(0, 0) selects the DateFormat.FULL style for both date and time.
            gson = new GsonBuilder()
                    .setDateFormat(0, 0).serializeNulls().create();
        }
        return gson;
    }

    public static String toJson(Object src){
        return getGson().toJson(src);
    }

    public static <T> com.google.gson.JsonArray toJsonArray(List<T> value) {
        com.google.gson.JsonArray temp = null;
        try {
            // Typed as List<Object>, each element is serialized by its runtime class; a null list
            // becomes JsonNull, whose getAsJsonArray throws, so the method returns null.
            Type type = new com.google.gson.reflect.TypeToken<List<Object>>() {
            }.getType();
            temp = getGson().toJsonTree(value, type).getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
