/*
 * Tests of the CharacterParser singleton. getSelling turns Chinese text into lowercase pinyin
 * initials and passes other characters through. getAlpha maps a string to an index letter or "#".
 * sortData orders SortModel entries by their sort letters in place.
 */
package com.allanor.kuaidi.util;

import com.allanor.kuaidi.entity.SortModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CharacterParserTest {

    /**
     * getInstance returns one shared parser, so every test here works on the same object.
     */
    private final CharacterParser parser = CharacterParser.getInstance();

    @Test
    public void chineseCharactersBecomeTheirPinyinInitials() {
        // Several of these characters have more than one reading; the expected initials are those
        // of the city names, for example c for 长 in 长沙 and for 重 in 重庆, and x for 厦 in 厦门.
        assertEquals("bjs", parser.getSelling("北京市"));
        assertEquals("sh", parser.getSelling("上海"));
        assertEquals("zzs", parser.getSelling("郑州市"));
        assertEquals("xm", parser.getSelling("厦门"));
        assertEquals("cs", parser.getSelling("长沙"));
        assertEquals("cq", parser.getSelling("重庆"));
        assertEquals("bz", parser.getSelling("亳州"));
        // Latin letters keep their case and a symbol with no pinyin is returned unchanged.
        assertEquals("EMSkd", parser.getSelling("EMS快递"));
        assertEquals("☆", parser.getSelling("☆"));
    }

    @Test
    public void indexLetterIsAToZOrHash() {
        // An uppercase letter maps to itself, while a symbol or a digit maps to "#".
        assertEquals("B", parser.getAlpha("B"));
        assertEquals("#", parser.getAlpha("☆"));
        assertEquals("#", parser.getAlpha("1"));
    }

    @Test
    public void sortingGroupsByLetterWithHashLastAndKeepsHeadersFirst() {
        List<SortModel> list = new ArrayList<SortModel>();
        list.add(model("S"));
        list.add(model("B"));
        list.add(model("#"));
        list.add(model("S"));
        list.add(model("B"));
        // The first S and the first B are kept to check that the sort keeps input order among
        // equal letters: S,B,#,S,B becomes B,B,S,S,#, with the original first B at index 0 and the
        // first S at index 2, and "#" last.
        SortModel sHeader = list.get(0);
        SortModel bHeader = list.get(1);
        parser.sortData(list);
        StringBuilder letters = new StringBuilder();
        for (SortModel m : list) {
            letters.append(m.getSortLetters());
        }
        assertEquals("BBSS#", letters.toString());
        assertEquals(bHeader, list.get(0));
        assertEquals(sHeader, list.get(2));
    }

    private static SortModel model(String letter) {
        SortModel m = new SortModel();
        m.setSortLetters(letter);
        return m;
    }
}
