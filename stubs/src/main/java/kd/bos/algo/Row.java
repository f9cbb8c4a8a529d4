// Stand-in of the platform's kd.bos.algo.Row, written for this module: one row of a DataSet, read by field name or alias.
package kd.bos.algo;

import java.util.Arrays;

public class Row {

    private final String[] names;
    final Object[] values;

    public Row(String[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    public Object get(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + Arrays.toString(names));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = get(name);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
