/*
 * Converts between JSON text and objects, lists or string-keyed maps through one shared Jackson
 * ObjectMapper. Each method catches any exception, prints it to standard error and returns null. A
 * null result can therefore mean either bad input or a JSON null literal.
 */
package jp.milanor.shared.utility;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/*
 * JSONとオブジェクトの相互変換（Jackson）
 * 変換できない場合はnullを返す
 */
public class JsonConverter {

    /**
     * Unknown JSON properties are skipped instead of failing, so JSON with fields the target class
     * lacks still loads. An ObjectMapper is thread-safe once configured, so all callers share this
     * one.
     */
    private final static ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * JSONをオブジェクトに変換
     */
    public static <T> T convertObject(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            System.err.println("JsonConverter: " + e);
        }
        return null;
    }

    /**
     * JSONをリストに変換
     */
    public static <T> List<T> convertList(String json, Class<T> clazz) {
        try {
            // The collection type keeps the element class at run time; reading into plain
            // List.class would give maps instead of clazz objects.
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            System.err.println("JsonConverter: " + e);
        }
        return null;
    }

    /**
     * JSONをMapに変換
     */
    public static <T> Map<String, T> convertMap(String json, Class<T> clazz) {
        try {
            // Keys are read as String and values are bound to clazz.
            return mapper.readValue(json, mapper.getTypeFactory().constructMapType(Map.class, String.class, clazz));
        } catch (Exception e) {
            System.err.println("JsonConverter: " + e);
        }
        return null;
    }

    /**
     * オブジェクトをJSONに変換
     */
    public static String convertString(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            System.err.println("JsonConverter: " + e);
        }
        return null;
    }
}
