/*
 * Tests getMinDis on hand-built maps: history gives each uid its past weights, and now gives
 * several uids the same new weight.
 */
package com.pelmenex.data_link.weight.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoWeightTest {
    private final Map<Long, List<DataSet>> history = new HashMap<>();
    private final Map<Long, DataSet>       current = new HashMap<>();

    @Test
    public void theNearestMeanWithinThreeKgIsChosen() {
        history(1, 58, 64);
        history(2, 80);
        history(3, 82.5);
        // Means of 61, 80 and 82.5 give distances of 18.5, 0.5 and 3.0; uid 4 has no history, so
        // uid 2 wins.
        now(79.5, 1, 2, 3, 4);
        assertEquals(Long.valueOf(2), new AutoWeight().getMinDis(history, current));

        current.clear();
        // 64 minus 61 is exactly 3, which the <= still accepts.
        now(64, 1);
        assertEquals(Long.valueOf(1), new AutoWeight().getMinDis(history, current));
    }

    @Test
    public void nobodyFurtherThanThreeKgOrWithoutHistoryIsChosen() {
        history(1, 61, 61);
        history(2, 80);
        // 64.01 is 3.01 from uid 1's mean and uid 3 has no history, so nothing matches.
        now(64.01, 1, 3);
        assertNull(new AutoWeight().getMinDis(history, current));
        // With no history at all, every uid is skipped.
        assertNull(new AutoWeight().getMinDis(new HashMap<>(), current));
    }

    private void history(long uid, double... weights) {
        List<DataSet> sets = new ArrayList<>();
        for (double weight : weights) {
            sets.add(set(weight));
        }
        history.put(uid, sets);
    }

    private void now(double weight, long... uids) {
        for (long uid : uids) {
            current.put(uid, set(weight));
        }
    }

    private static DataSet set(double weight) {
        DataSet set = new DataSet();
        set.setWeight(weight);
        return set;
    }
}
