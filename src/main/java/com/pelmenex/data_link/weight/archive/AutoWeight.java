/*
 * Matches a new weighing to a member by comparing it with the mean of that member's past weights,
 * keeping the nearest mean while walking the current map.
 */
package com.pelmenex.data_link.weight.archive;

import java.util.List;
import java.util.Map;

/**
 * Picks the family member a new weighing belongs to.
 */
public class AutoWeight {
    /** A member whose mean weight is further than this from the reading is not taken. */
    private static final double MAX_DISTANCE_KG = 3;

    /**
     * @param history the weighings each member has on record
     * @param current the new weighing as worked out for each member
     * @return the uid in both maps whose mean recorded weight is nearest the new weight, if that is
     *         within 3 kg; else null
     */
    public Long getMinDis(Map<Long, List<DataSet>> history, Map<Long, DataSet> current) {
        Long nearest = null;
        // Starting at the limit rather than at infinity means a member wins only at 3 kg or less.
        double nearestDistance = MAX_DISTANCE_KG;
        for (Map.Entry<Long, DataSet> entry : current.entrySet()) {
            List<DataSet> sets = history.get(entry.getKey());
            if (sets == null || sets.isEmpty()) {
                continue;
            }
            double sum = 0;
            for (DataSet set : sets) {
                sum += set.getWeight();
            }
            // E.g. records 58 and 64 give a mean of 61, so a new 64.01 is 3.01 away and is
            // rejected.
            double distance = Math.abs(entry.getValue().getWeight() - sum / sets.size());
            // With <=, a distance of exactly 3 still counts, and a tie goes to the member met
            // later in current's iteration order.
            if (distance <= nearestDistance) {
                nearest = entry.getKey();
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
