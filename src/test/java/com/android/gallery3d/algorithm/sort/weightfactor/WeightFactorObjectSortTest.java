/*
 * Checks the ranking that sortWeightCoefficient gives to three people built with four factor
 * values each, both the resulting order and each person's summed priority.
 */
package com.android.gallery3d.algorithm.sort.weightfactor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking of the people of a video: values are scaled per dimension, weighted and summed.
 */
public class WeightFactorObjectSortTest {
    /**
     * Builds a person whose tag is read back by getKeyPresenter, with the duration, tag count,
     * count and favor values in that order.
     */
    private static WeightFactorObject person(String tag, double duration, double tagCount, double count,
            double favor) {
        VideoFaceWeightFactor factor = new VideoFaceWeightFactor();
        factor.setDurationValue(duration);
        factor.setTagValue(tagCount);
        factor.setCountValue(count);
        factor.setFavorValue(favor);
        WeightFactorObject object = new WeightFactorObject(tag);
        object.setWeightFactor(factor);
        return object;
    }

    @Test
    public void longestSeenPersonRanksFirst() {
        List<WeightFactorObject> people = new ArrayList<>();
        people.add(person("a", 10, 1, 10, 10));
        people.add(person("b", 40, 2, 5, 0));
        people.add(person("c", 0, 0, 0, 0));
        // The list is reordered in place, highest priority first.
        WeightFactorObjectSort.sortWeightCoefficient(people);
        assertEquals("b", people.get(0).getKeyPresenter());
        assertEquals("a", people.get(1).getKeyPresenter());
        // Person c is all zeros, so each value scales to itself over the list's largest: b has
        // duration 40/40×0.4, tag 2/2×0.3 and count 5/10×0.2, giving 0.8.
        assertEquals(0.4 + 0.3 + 0.1, people.get(0).getFactorPriority(), 1e-9);
        // Person a has duration 10/40×0.4, tag 1/2×0.3, count 10/10×0.2 and favor 10/10×0.1, which
        // gives 0.55 and second place.
        assertEquals(0.1 + 0.15 + 0.2 + 0.1, people.get(1).getFactorPriority(), 1e-9);
        assertEquals(0, people.get(2).getFactorPriority(), 1e-9);
    }
}
