/*
 * Tests MaskUtil's masking of logged arguments. Its settings come from SlowLogger.params.mask.*
 * properties, and a white list names keys to leave alone. Masking recurses through JSON keys and
 * values, keeps a reserved prefix and appends asterisks. Each test clears the properties it may
 * set.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MaskUtilTest {

    private static final String WHITE_LIST = "SlowLogger.params.mask.whiteList";
    private static final String NO_RECURSE = "SlowLogger.params.mask.whiteList.noRecurse";
    /**
     * Shared input: a top-level id, plus a nested user object holding its own id and pwd.
     */
    private static final String ARGUMENT = "{\"id\":12345,\"user\":{\"id\":\"678\",\"pwd\":\"secret\"}}";

    @AfterEach
    void clearSettings() {
        for (String key : new String[] {"SlowLogger.params.mask.enable", "SlowLogger.params.mask.reserve", WHITE_LIST, NO_RECURSE}) {
            System.clearProperty(key);
        }
    }

    @Test
    void settingsFallBackToTheirDefaults() {
        assertTrue(MaskUtil.enable());
        // The defaults are masking on and a reserve of 2; an unparsable reserve such as four
        // returns to 2.
        assertEquals(2, MaskUtil.getReserveLength());
        System.setProperty("SlowLogger.params.mask.enable", "false");
        System.setProperty("SlowLogger.params.mask.reserve", "4");
        assertFalse(MaskUtil.enable());
        assertEquals(4, MaskUtil.getReserveLength());
        System.setProperty("SlowLogger.params.mask.reserve", "four");
        assertEquals(2, MaskUtil.getReserveLength());
    }

    @Test
    void whiteListIsTrimmedAndSkipsEmptyEntries() {
        assertEquals(0, MaskUtil.getWhiteKeys().size());
        // Entries are trimmed, and the empty ones between and after the commas are dropped.
        System.setProperty(WHITE_LIST, " id, user ,,");
        assertEquals(Arrays.asList("id", "user"), MaskUtil.getWhiteKeys());
        // user is listed, so it needs no mask; pwd is not listed, so it does.
        assertFalse(MaskUtil.needMask("user"));
        assertTrue(MaskUtil.needMask("pwd"));
    }

    @Test
    void maskStringKeepsTheReservedPrefix() {
        // null becomes just **. A string no longer than the reserve keeps all its characters, so a
        // gives a**, while secret keeps se.
        assertEquals("**", MaskUtil.maskString(null, 2));
        assertEquals("a**", MaskUtil.maskString("a", 2));
        assertEquals("se**", MaskUtil.maskString("secret", 2));
    }

    @Test
    void maskValueStringMasksKeysAndValuesRecursively() {
        // Trace with reserve 1: name gives n** and alice gives a**. The number 1 becomes the
        // string 1**. nested would also give n**, and the expected n*** keeps that key distinct.
        assertEquals("{\"n**\":\"a**\",\"n***\":{\"k**\":\"v**\"},\"a**\":[\"1**\",\"x**\"]}",
                MaskUtil.maskValueString("{\"name\":\"alice\",\"nested\":{\"k\":\"v\"},\"arr\":[1,\"xy\"]}", 1));
        // Nested arrays are masked element by element.
        assertEquals("[\"s**\",[\"t**\"]]", MaskUtil.maskValueString("[\"secret\",[\"top\"]]", 1));
        assertEquals("se**", MaskUtil.maskValueString("secret", 2));
        // JSON-like text that does not parse is replaced by ** alone, with no prefix kept, while
        // null stays null here, unlike maskString.
        assertEquals("**", MaskUtil.maskValueString("{not json}", 2));
        assertNull(MaskUtil.maskValueString(null, 2));
    }

    @Test
    void maskValueStringWithNoRecurseFlag() {
        System.setProperty(WHITE_LIST, "id");
        // With the flag true, the whole argument comes back unchanged. With false, the listed
        // top-level id is kept, but user and everything under it, the inner id included, is
        // masked.
        assertEquals(ARGUMENT, MaskUtil.maskValueString(ARGUMENT, 2, true));
        assertEquals("{\"id\":12345,\"us**\":{\"id**\":\"67**\",\"pw**\":\"se**\"}}", MaskUtil.maskValueString(ARGUMENT, 2, false));
        // With false, an array holding only a listed key and a bare string both come back
        // unchanged.
        assertEquals("[{\"id\":\"678\"}]", MaskUtil.maskValueString("[{\"id\":\"678\"}]", 2, false));
        assertEquals("secret", MaskUtil.maskValueString("secret", 2, false));
    }

    @Test
    void maskArgumentStringHonoursTheWhiteList() {
        // With no white list every key and value is masked, the number 12345 included as 12**.
        assertEquals("{\"id**\":\"12**\",\"us**\":{\"id**\":\"67**\",\"pw**\":\"se**\"}}", MaskUtil.maskArgumentString(ARGUMENT, 2));
        assertEquals("se**", MaskUtil.maskArgumentString("secret", 2));

        System.setProperty(WHITE_LIST, "id,user,secret");
        // Listing id, user and secret leaves the argument, and the bare string secret, untouched.
        assertEquals(ARGUMENT, MaskUtil.maskArgumentString(ARGUMENT, 2));
        assertEquals("secret", MaskUtil.maskArgumentString("secret", 2));

        // With noRecurse false, a listed key keeps its name but its nested value is still
        // examined, so only pwd inside user is masked.
        System.setProperty(NO_RECURSE, "false");
        assertEquals("[{\"id\":12345,\"user\":{\"id\":\"678\",\"pw**\":\"se**\"}}]", MaskUtil.maskArgumentString("[" + ARGUMENT + "]", 2));
        // Malformed array text is masked as a whole to **.
        assertEquals("**", MaskUtil.maskArgumentString("[broken]", 2));
    }

    @Test
    void maskJsonObjectAndArray() {
        JSONObject object = JSONObject.parseObject("{\"name\":\"alice\",\"tags\":[\"admin\",null],\"empty\":null}");
        JSONObject masked = MaskUtil.maskJsonObject(object, 2);
        // maskJsonObject renames keys as well, so values are read back under their masked keys.
        assertEquals("al**", masked.get("na**"));
        // Null elements inside arrays stay null.
        assertEquals(Arrays.asList("ad**", null), masked.get("ta**"));
        // A key whose value is null is kept, renamed, with the null value.
        assertTrue(masked.containsKey("em**"));
        assertNull(masked.get("em**"));

        JSONArray array = MaskUtil.maskJsonArray(JSONArray.parseArray("[{\"k\":\"value\"},\"secret\"]"), 3);
        // A reserve of 3 keeps three leading characters of each key and value.
        assertEquals("[{\"k**\":\"val**\"},\"sec**\"]", array.toJSONString());
    }
}
