package com.android.gallery3d.algorithm.sort.weightfactor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ranks weighted objects: each value is scaled by the largest value of its dimension in the list,
 * the scaled values are summed with their coefficients into the object's priority, and the list
 * is sorted by descending priority (ties keep their order).
 */
public final class WeightFactorObjectSort {
    private WeightFactorObjectSort() {
    }

    public static void sortWeightCoefficient(List<WeightFactorObject> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        int dimensions = 0;
        for (WeightFactorObject object : objects) {
            if (object.getWeightFactor() != null) {
                dimensions = Math.max(dimensions, object.getWeightFactor().getDimensionCount());
            }
        }
        double[] maxValues = new double[dimensions];
        for (WeightFactorObject object : objects) {
            WeightFactor factor = object.getWeightFactor();
            for (int i = 0; factor != null && i < factor.getDimensionCount(); i++) {
                maxValues[i] = Math.max(maxValues[i], factor.getValue(i));
            }
        }
        for (WeightFactorObject object : objects) {
            WeightFactor factor = object.getWeightFactor();
            double priority = 0;
            if (factor != null) {
                double[] coefficients = factor.getCoefficients();
                for (int i = 0; i < factor.getDimensionCount(); i++) {
                    if (maxValues[i] > 0) {
                        priority += coefficients[i] * factor.getValue(i) / maxValues[i];
                    }
                }
            }
            object.setFactorPriority(priority);
        }
        Collections.sort(objects, new Comparator<WeightFactorObject>() {
            @Override
            public int compare(WeightFactorObject left, WeightFactorObject right) {
                return Double.compare(right.getFactorPriority(), left.getFactorPriority());
            }
        });
    }
}
