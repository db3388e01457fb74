package kd.bos.util.dbhint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.common.base.Strings;

class DBHintContextTest {

    @Test
    void nestedContextsRestoreTheOuterOneOnClose() {
        try (DBHintContext outer = DBHintContext.createAndSet("T_ORDER", "INDEX(T_ORDER IDX1)")) {
            assertSame(outer, DBHintContext.get());
            // Both the table and the hint are lowercased in the text.
            assertEquals("t_order:/*+ index(t_order idx1)*/ ", outer.toString());
            try (DBHintContext inner = DBHintContext.createAndSet("t_item", "full(t_item)")) {
                assertSame(inner, DBHintContext.get());
            }
            assertSame(outer, DBHintContext.get());
        }
        // Once the outermost context is closed, no context is left on the thread.
        assertNull(DBHintContext.get());
    }

    @Test
    void toStringIsCutAt512Characters() {
        String text = DBHintContext.create("t", Strings.repeat("x", 600)).toString();
        // The text is cut to 512 characters and "..." is appended, so 512 + 3 = 515.
        assertEquals(515, text.length());
        assertTrue(text.endsWith("xx..."));
    }
}
