/*
 * Plain JUnit tests of TagSearch.binarySearch over a list sorted by EPC. It returns the index of a
 * matching tag and sets found[0] to true, or it returns the index where the tag would be inserted
 * and leaves found[0] false.
 */
package com.rscja.team.qcom.i;

import static org.junit.Assert.assertEquals;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TagSearchTest {

    private static List<UHFTAGInfo> tags(String... epcs) {
        List<UHFTAGInfo> tags = new ArrayList<>();
        for (String epc : epcs) {
            tags.add(new UHFTAGInfo(epc, "-50"));
        }
        return tags;
    }

    /** The index TagSearch answers, with "found" or "insert" for its flag. */
    private static String search(List<UHFTAGInfo> sorted, String epc) {
        // A one-element array lets binarySearch hand back the found flag alongside the index.
        boolean[] found = new boolean[1];
        int index = TagSearch.binarySearch(sorted, new UHFTAGInfo(epc, "-50"), found, 1);
        return (found[0] ? "found " : "insert ") + index;
    }

    @Test
    public void findsAnEpcOrItsInsertionPoint() {
        // EPCs are compared as unsigned bytes, so 7F comes before 80 and 0102 lies between 01 and
        // 05. For example, 03 would go at index 2, before 05, and FF past the end at 5.
        List<UHFTAGInfo> sorted = tags("01", "0102", "05", "7F", "80");
        assertEquals("found 2", search(sorted, "05"));
        assertEquals("found 4", search(sorted, "80"));
        assertEquals("insert 2", search(sorted, "03"));
        assertEquals("insert 0", search(sorted, "00"));
        assertEquals("insert 5", search(sorted, "FF"));
        assertEquals("insert 0", search(tags(), "05"));
    }

    @Test
    public void prefixSortsBeforeTheLongerEpc() {
        // A shorter EPC that is a prefix of a longer one sorts before it, so 01 goes ahead of
        // 0102.
        assertEquals("insert 0", search(tags("0102", "05"), "01"));
        assertEquals("insert 1", search(tags("01", "05"), "0102"));
        assertEquals("found 1", search(tags("01", "0102"), "0102"));
    }

    @Test
    public void anUnsupportedComparisonFindsNothing() {
        boolean[] found = {true};
        // With comparison mode 2 the result is 0 and found[0] is reset to false, even though 05 is
        // in the list.
        assertEquals(0, TagSearch.binarySearch(tags("05"), new UHFTAGInfo("05", "-50"), found, 2));
        assertEquals(false, found[0]);
    }
}
