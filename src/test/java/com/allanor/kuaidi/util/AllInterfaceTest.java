/*
 * Plain JVM tests of two static parsers in AllInterface. parseBrands turns "name-code-hotline"
 * strings into a map from code to name and hotline. formatCall picks the first dialable number out
 * of a free-text phone field.
 */
package com.allanor.kuaidi.util;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AllInterfaceTest {

    @Test
    public void brandEntriesGiveNameAndHotlineByCode() {
        // Only the first two dashes separate fields, so the hotline keeps its own dashes. An entry
        // with no code, or an empty entry, is skipped. An entry with a name and a code only gets
        // an empty hotline.
        Map<String, String[]> brands = AllInterface.parseBrands(new String[] {
                "品牌甲-aa-400-111-2222", "品牌乙-bb", "没有代码", "" });
        assertArrayEquals(new String[] { "品牌甲", "400-111-2222" }, brands.get("aa"));
        assertArrayEquals(new String[] { "品牌乙", "" }, brands.get("bb"));
        assertEquals(2, brands.size());
        assertFalse(brands.containsKey("没有代码"));
    }

    @Test
    public void branchPhoneKeepsTheFirstDialableNumber() {
        // Numbers after a comma are dropped, label text and spaces are stripped, a leading 、 is
        // ignored, and null gives an empty string.
        assertEquals("0571-88888888", AllInterface.formatCall("0571-88888888,13800138000"));
        assertEquals("13800138000", AllInterface.formatCall("电话：138 0013 8000"));
        assertEquals("13800138000", AllInterface.formatCall("、13800138000"));
        assertEquals("", AllInterface.formatCall(null));
    }
}
