package com.huawei.gallery.search.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A search that the language service has parsed: the words of the text that are not its time,
 * place or tag are matched as they were typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchConditionTest {
    @Test
    public void thePlaceIsTakenOutOfTheTypedWordsAndTheOthersStayWhole() throws Exception {
        SearchCondition condition = SearchCondition.fromJsonStr("{\"cmd\": {\"name\": \"search\","
                + " \"originalText\": \"red cars in Paris\", \"responseText\": \"\", \"nlpResults\": {"
                + "\"domainCode\": \"\", \"intent\": \"\", \"isFinished\": true, \"params\": {"
                + "\"segmentText\": \"red|cars|in|Paris\", \"userOrigLocation\": [{\"name\": \"Paris\"}]}}}}");
        condition.setIsKeyWordSearch(false);
        assertEquals(Arrays.asList("red", "cars", "in"), condition.getOriginalList());
    }
}
