// Stand-in of the platform's kd.bos.orm.query.QFilter, written for this module: a condition on a property path, combined with and/or, rendered to SQL with parameters.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class QFilter {

    final String property;
    final String cp;
    final Object value;
    /** Appended conditions as {"AND" or "OR", QFilter}, applied left to right. */
    final List<Object[]> nests = new ArrayList<>();

    /** cp: =, !=, <>, >, <, >=, <=, like, in, not in, is null, is not null. An in-list is copied. */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = "in".equals(this.cp) || "not in".equals(this.cp) ? toList(value) : value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] { "AND", filter });
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] { "OR", filter });
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.insert(0, '(').append(' ').append(nest[0]).append(' ').append(nest[1]).append(')');
        }
        return sb.toString();
    }

    private static List<Object> toList(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        List<Object> list = new ArrayList<>();
        if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
