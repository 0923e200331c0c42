// Stand-in for the host platform: a query condition with its nested AND/OR conditions.
package kd.bos.orm.query;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    /**
     * The value names another column (id = masterid) instead of being a literal.
     */
    private final boolean isExpressValue;
    /**
     * A whole condition given as text, such as "1=1".
     */
    private String expression;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.isExpressValue = isExpressValue;
    }

    public static QFilter of(String expression) {
        QFilter filter = new QFilter(null, null, null);
        filter.expression = expression;
        return filter;
    }

    /**
     * Adds the filter as an AND nest of this one and returns this filter; null adds nothing.
     */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    /**
     * The nests of this filter; with withSubNests, also the nests of every nested filter.
     */
    public List<QFilterNest> getNests(boolean withSubNests) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (withSubNests) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        String self = expression != null ? expression
                : "is null".equals(cp) ? property + " is null" : property + " " + cp + " " + render(value);
        if (nests.isEmpty()) {
            return self;
        }
        // Nests join from left to right: a.and(b).or(c) is ((a AND b) OR c).
        String result = self;
        String lastOp = null;
        for (QFilterNest nest : nests) {
            if (lastOp != null && !lastOp.equals(nest.getOp())) {
                result = "(" + result + ")";
            }
            result = result + " " + nest.getOp() + " " + nest.getFilter();
            lastOp = nest.getOp();
        }
        return "(" + result + ")";
    }

    private String render(Object val) {
        if (isExpressValue) {
            return String.valueOf(val);
        }
        if (val instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) val);
        }
        if (val instanceof String || val instanceof Character) {
            return "'" + val + "'";
        }
        if (val instanceof Object[]) {
            val = Arrays.asList((Object[]) val);
        }
        if (val instanceof Collection) {
            return ((Collection<?>) val).stream().map(this::render).collect(Collectors.joining(", ", "(", ")"));
        }
        return String.valueOf(val);
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
