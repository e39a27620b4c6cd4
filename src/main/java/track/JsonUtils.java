/*
 * Copies a map's entries into a new JSONObject and returns an empty object for a null or empty
 * map.
 */
package track;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class JsonUtils {
   public static JSONObject mapToJson(Map map) {
      JSONObject json = new JSONObject();
      if (map != null) {
         if (map.isEmpty()) {
            return json;
         } else {
            // Keys are cast to String. A failing cast or put is logged under CastUtil and ends the
            // loop, while entries already copied stay in the returned object.
            try {
               Iterator iterator = map.keySet().iterator();

               while (iterator.hasNext()) {
                  String key = (String)iterator.next();
                  json.put(key, map.get(key));
               }
            } catch (Exception e) {
               OplusLogger.error("CastUtil", () -> {
                  return e.toString();
               });
            }
         }
      }

      return json;
   }
}
