/*
 * Stand-in for LitePal's ClusterQuery (org.litepal.crud): the query that DataSupport.where starts.
 * See DataSupport and README, "Stand-ins".
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;
    private String         order;
    private String         limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, order, limit);
    }

    /** The first row saved that matches, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> models = DataSupport.query(modelClass, conditions, "rowid", "1");
        return models.isEmpty() ? null : models.get(0);
    }

    /** The last row saved that matches, or null. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> models = DataSupport.query(modelClass, conditions, "rowid desc", "1");
        return models.isEmpty() ? null : models.get(0);
    }
}
