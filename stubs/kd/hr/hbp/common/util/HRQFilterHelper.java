// Stand-in for the host platform: builds "in" and "=" filters.
package kd.hr.hbp.common.util;

import java.util.Collection;

import kd.bos.orm.query.QFilter;

public class HRQFilterHelper {
    public static QFilter buildIn(String property, Collection<?> values) {
        return new QFilter(property, "in", values);
    }

    public static QFilter buildEql(String property, Object value) {
        return new QFilter(property, "=", value);
    }
}
