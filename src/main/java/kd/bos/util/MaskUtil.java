/*
 * Masks parameter values before they are written to the slow log. Each key and scalar keeps a
 * configurable number of leading characters and gets two asterisks appended. Text that starts and
 * ends with braces or brackets is parsed into a Jackson tree and walked recursively, and a new
 * tree is built rather than the parsed one edited; any other text is masked as a whole. The
 * whitelist variants read a comma-separated key list from configuration and keep listed keys
 * readable, either copying their whole value or descending into it. Every JSON entry point turns
 * any parse or masking failure into the bare string "**".
 */
package kd.bos.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaskUtil {
  private static final boolean PARAM_MASK_DEFAULT = true;
  private static final String PARAM_MASK_ENABLE_KEY = "SlowLogger.params.mask.enable";
  private static final String PARAM_MASK_WHITE_LIST_KEY = "SlowLogger.params.mask.whiteList";
  private static final String PARAM_MASK_WHITE_LIST_NO_RECURSE_KEY = "SlowLogger.params.mask.whiteList.noRecurse"; // 白名单中key的值是否原样保留，不再递归处理
  /**
   * Shared by all calls and configured once in the static block below, before any method can use
   * it; here it only parses text into trees and creates new nodes.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  static {
    OBJECT_MAPPER.disable(MapperFeature.USE_ANNOTATIONS);
    OBJECT_MAPPER.disable(MapperFeature.AUTO_DETECT_FIELDS);
    OBJECT_MAPPER.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    OBJECT_MAPPER.enable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES);
    OBJECT_MAPPER.disable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
  }

  /**
   * 用于输出参数值时，判断是否需要进行脱敏处理
   *
   * @return
   */
  public static boolean enable() {
    // Masking is on unless the property is explicitly set to false.
    return ConfigurationUtil.getBoolean(PARAM_MASK_ENABLE_KEY, PARAM_MASK_DEFAULT);
  }

  /**
   * 掩码保留的前几位字符的长度 默认保留两位
   *
   * @return
   */
  public static int getReserveLength() {
    // Defaults to 2; with 0, maskString keeps no characters and returns only "**".
    return ConfigurationUtil.getInteger("SlowLogger.params.mask.reserve", 2);
  }

  /**
   * 判断key是否存在于白名单不需要脱敏
   *
   * @param key key
   * @return key不存在于白名单返回true 反之返回false
   */
  public static boolean needMask(String key) {
    // The whitelist is rebuilt from configuration on every call, and a key matches only by exact,
    // case-sensitive string equality.
    return !getWhiteKeys().contains(key);
  }

  /**
   * Returns a fresh mutable list on each call, so callers may change it without affecting later
   * lookups.
   */
  public static List<String> getWhiteKeys() {
    return new ArrayList<>(
        Arrays.asList(
            StringUtils.split(ConfigurationUtil.getString(PARAM_MASK_WHITE_LIST_KEY, ""), true, ',')));
  }

  public static boolean isWhiteListNoRecurse() {
    // Defaults to true, so a whitelisted key's value is copied untouched unless configured
    // otherwise.
    return ConfigurationUtil.getBoolean(PARAM_MASK_WHITE_LIST_NO_RECURSE_KEY, true);
  }


  /**
   * 将参数值进行脱敏处理
   *
   * @param value         参数值
   * @param reserveLength 保留前几位字符的长度
   * @return 处理后的参数值
   */
  public static String maskValueString(String value, int reserveLength) {
    if (value == null) {
      return null;
    }
    // Only the first and last characters are checked, so text such as "{not json}" takes this
    // branch, fails to parse and yields "**".
    if (value.startsWith("{") && value.endsWith("}")) {
      // JSONObject
      try {
        JsonNode jsonNode = OBJECT_MAPPER.readTree(value);
        return maskObjectNode(jsonNode, reserveLength).toString();
      } catch (Exception e) {
        return "**";
      }
    } else if (value.startsWith("[") && value.endsWith("]")) {
      // JSONArray
      try {
        JsonNode jsonNode = OBJECT_MAPPER.readTree(value);
        return maskArrayNode(jsonNode, reserveLength).toString();
      } catch (Exception e) {
        return "**";
      }
    } else {
      // Plain text is masked whole, e.g. "password123" with reserve 2 gives "pa**".
      return maskString(value, reserveLength);
    }
  }

  /**
   * 掩码value返回
   *
   * @param value    原始数据
   * @param maxSize  保留前几位字符的长度
   * @param noRecurse 为true时直接返回原始数据
   * @return 脱敏后数据
   */
  public static String maskValueString(String value, int maxSize, boolean noRecurse) {
    if (value == null) {
      return null;
    }
    // When noRecurse is true the value is returned unchanged, whatever its shape.
    if (noRecurse) {
      return value;
    }
    // The whitelist is read once here and passed down, so the recursive walk does not re-read
    // configuration.
    List<String> whiteKeys = getWhiteKeys();
    if (value.startsWith("{") && value.endsWith("}")) {
      // JSONObject
      try {
        JsonNode jsonNode = OBJECT_MAPPER.readTree(value);
        // False is passed so that whitelisted objects and arrays are still walked and their
        // non-listed keys masked.
        return maskObjectNodeWithWhiteList(jsonNode, maxSize, whiteKeys, false).toString();
      } catch (Exception e) {
        return "**";
      }
    } else if (value.startsWith("[") && value.endsWith("]")) {
      // JSONArray
      try {
        JsonNode jsonNode = OBJECT_MAPPER.readTree(value);
        return maskArrayNodeWithWhiteList(jsonNode, maxSize, whiteKeys, false).toString();
      } catch (Exception e) {
        return "**";
      }
    } else {
      // Unlike the two-argument overload, non-JSON text is returned unmasked.
      return value;
    }
  }

  /**
   * 将参数值进行脱敏处理
   *
   * @param argumentStr   参数的json字符串
   * @param reserveLength 保留前几位字符的长度
   * @return 处理后的参数值
   */
  public static String maskArgumentString(String argumentStr, int reserveLength) {
    if (argumentStr == null) {
      return null;
    }
    // Both settings are read once per call and shared by the whole recursive walk.
    List<String> whiteKeys = getWhiteKeys();
    boolean noRecurse = isWhiteListNoRecurse();
    if (argumentStr.startsWith("{") && argumentStr.endsWith("}")) {
      // JSONObject
      try {
        JsonNode jsonNode = OBJECT_MAPPER.readTree(argumentStr);
        return maskObjectNodeWithWhiteList(jsonNode, reserveLength, whiteKeys, noRecurse).toString();
      } catch (Exception e) {
        return "**";
      }
    } else if (argumentStr.startsWith("[") && argumentStr.endsWith("]")) {
      // JSONArray
      try {
        JsonNode jsonNode = OBJECT_MAPPER.readTree(argumentStr);
        return maskArrayNodeWithWhiteList(jsonNode, reserveLength, whiteKeys, noRecurse)
            .toString();
      } catch (Exception e) {
        return "**";
      }
    } else {
      // A bare string is itself checked against the whitelist, so an argument equal to a listed
      // key name is returned as is.
      if (needMask(argumentStr)) {
        return MaskUtil.maskString(argumentStr, reserveLength);
      } else {
        return argumentStr;
      }
    }
  }

  /**
   * Keys in whiteKeys keep their name. Their value is either copied whole (noRecurse) or walked
   * with the same whitelist, and scalars are kept as is. Every other key is masked, and its entire
   * value goes through maskObjectNode or maskArrayNode with no whitelist below it.
   */
  private static JsonNode maskObjectNodeWithWhiteList(
      JsonNode jsonNode, int reserveLength, List<String> whiteKeys, boolean noRecurse) {
    // Holds both kept whitelist keys and masked keys, so a masked key can never overwrite an entry
    // already placed in maskedNode.
    Set<String> usedKeys = new HashSet<>();
    ObjectNode maskedNode = OBJECT_MAPPER.createObjectNode();
    jsonNode
        .fieldNames()
        .forEachRemaining(
            key -> {
              JsonNode value = jsonNode.get(key);
              if (whiteKeys.contains(key)) {
                if (noRecurse) {
                  usedKeys.add(key);
                  maskedNode.set(key, value);
                } else {
                  JsonNode maskedValue;
                  if (value.isObject()) {
                    maskedValue = maskObjectNodeWithWhiteList(value, reserveLength, whiteKeys, false);
                  } else if (value.isArray()) {
                    maskedValue = maskArrayNodeWithWhiteList(value, reserveLength, whiteKeys, false);
                  } else {
                    // Scalars under a whitelisted key keep their original node type; numbers, for
                    // example, stay numbers.
                    maskedValue = value;
                  }
                  usedKeys.add(key);
                  maskedNode.set(key, maskedValue);
                }
              } else {
                JsonNode maskedValue;
                if (value.isObject()) {
                  // Below a non-whitelisted key the whole subtree is masked; whitelisted names
                  // deeper down are not honoured.
                  maskedValue = maskObjectNode(value, reserveLength);
                } else if (value.isArray()) {
                  maskedValue = maskArrayNode(value, reserveLength);
                } else {
                  // Numbers, booleans and JSON null all become text: 12345 gives "12**" and null
                  // gives "nu**" with reserve 2.
                  maskedValue = TextNode.valueOf(maskString(value.asText(), reserveLength));
                }
                // 脱敏后的key可能重复，追加*区分
                String maskedKey = deduplicateKey(maskString(key, reserveLength), usedKeys);
                usedKeys.add(maskedKey);
                maskedNode.set(maskedKey, maskedValue);
              }
            });
    return maskedNode;
  }

  /**
   * Objects and nested arrays inside the array keep whitelist handling, but scalar items are
   * always masked, even when the array sits under a whitelisted key.
   */
  private static JsonNode maskArrayNodeWithWhiteList(
      JsonNode jsonNode, int reserveLength, List<String> whiteKeys, boolean noRecurse) {
    ArrayNode maskedArray = OBJECT_MAPPER.createArrayNode();
    for (JsonNode item : jsonNode) {
      if (item.isObject()) {
        maskedArray.add(maskObjectNodeWithWhiteList(item, reserveLength, whiteKeys, noRecurse));
      } else if (item.isArray()) {
        maskedArray.add(maskArrayNodeWithWhiteList(item, reserveLength, whiteKeys, noRecurse));
      } else {
        maskedArray.add(TextNode.valueOf(maskString(item.asText(), reserveLength)));
      }
    }
    return maskedArray;
  }

  @Deprecated
  public static JSONObject maskJsonObject(JSONObject jsonObject, int reserveLength) {
    JSONObject masked = new JSONObject();
    for (String key : jsonObject.keySet()) {
      Object obj = jsonObject.get(key);
      Object maskedObj;
      if (obj instanceof JSONObject) {
        maskedObj = maskJsonObject((JSONObject) obj, reserveLength);
      } else if (obj instanceof JSONArray) {
        maskedObj = maskJsonArray((JSONArray) obj, reserveLength);
      } else {
        // A null value stays null; any other scalar is masked through its toString form.
        maskedObj = obj == null ? null : maskString(obj.toString(), reserveLength);
      }
      // Keys are masked with maskString only, without the deduplicateKey step used by the Jackson
      // variants.
      masked.put(maskString(key, reserveLength), maskedObj);
    }
    return masked;
  }

  @Deprecated
  public static JSONArray maskJsonArray(JSONArray jsonArray, int reserveLength) {
    JSONArray masked = new JSONArray();
    jsonArray.forEach(
        obj -> {
          Object maskedObj;
          if (obj instanceof JSONObject) {
            maskedObj = maskJsonObject((JSONObject) obj, reserveLength);
          } else if (obj instanceof JSONArray) {
            maskedObj = maskJsonArray((JSONArray) obj, reserveLength);
          } else {
            maskedObj = obj == null ? null : maskString(obj.toString(), reserveLength);
          }
          masked.add(maskedObj);
        });
    return masked;
  }

  /**
   * Null input gives just "**".
   */
  public static String maskString(String text, int reserveLength) {
    if (text == null) {
      return "**";
    } else {
      // With reserve 2: "abcdef" gives "ab**", "ab" gives "ab**", and "a" is shorter than the
      // reserve so it gives "a**".
      return ((text.length() >= reserveLength) ? text.substring(0, reserveLength) : text) + "**";
    }
  }

  /**
   * Masks every key and scalar value at every depth; collisions among masked keys are resolved
   * with deduplicateKey.
   */
  private static JsonNode maskObjectNode(JsonNode jsonNode, int reserveLength) {
    Set<String> usedKeys = new HashSet<>();
    ObjectNode maskedNode = OBJECT_MAPPER.createObjectNode();
    jsonNode
        .fieldNames()
        .forEachRemaining(
            key -> {
              JsonNode value = jsonNode.get(key);
              JsonNode maskedValue;
              if (value.isObject()) {
                maskedValue = maskObjectNode(value, reserveLength);
              } else if (value.isArray()) {
                maskedValue = maskArrayNode(value, reserveLength);
              } else {
                maskedValue = TextNode.valueOf(maskString(value.asText(), reserveLength));
              }
              // 脱敏后的key可能重复，追加*区分
              String maskedKey = deduplicateKey(maskString(key, reserveLength), usedKeys);
              usedKeys.add(maskedKey);
              maskedNode.set(maskedKey, maskedValue);
            });
    return maskedNode;
  }

  /**
   * Appends one asterisk at a time until the key is unused, giving "ab**", then "ab***", then
   * "ab****" for three colliding keys.
   */
  private static String deduplicateKey(String key, Set<String> usedKeys) {
    while (usedKeys.contains(key)) {
      key = key + "*";
    }
    return key;
  }

  /**
   * Each item is masked by its own kind; nested containers recurse, and scalars become masked text
   * nodes.
   */
  private static JsonNode maskArrayNode(JsonNode jsonNode, int reserveLength) {
    ArrayNode maskedArray = OBJECT_MAPPER.createArrayNode();
    for (JsonNode item : jsonNode) {
      if (item.isObject()) {
        maskedArray.add(maskObjectNode(item, reserveLength));
      } else if (item.isArray()) {
        maskedArray.add(maskArrayNode(item, reserveLength));
      } else {
        maskedArray.add(TextNode.valueOf(maskString(item.asText(), reserveLength)));
      }
    }
    return maskedArray;
  }
}
