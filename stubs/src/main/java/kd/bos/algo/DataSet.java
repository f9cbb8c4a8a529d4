// Stand-in of the platform's kd.bos.algo.DataSet, written for this module: query rows held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final String[] names;
    private final List<Row> rows;
    private int cursor;

    public DataSet(String[] names, List<Object[]> values) {
        this.names = names;
        this.rows = new ArrayList<>(values.size());
        for (Object[] value : values) {
            rows.add(new Row(names, value));
        }
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return rows.get(cursor++);
    }

    /**
     * A fresh iterator over every row each call, separate from the next() cursor; the platform's
     * DataSet can be read only once.
     */
    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public DataSet filter(FilterFunction function) {
        List<Row> kept = new ArrayList<>();
        for (Row row : rows) {
            if (function.test(row)) {
                kept.add(row);
            }
        }
        return copy(kept);
    }

    public DataSet top(int count) {
        return copy(rows.subList(0, Math.min(Math.max(count, 0), rows.size())));
    }

    /** Sorts by the fields ascending ("field desc" sorts descending), nulls first. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public DataSet orderBy(String[] fields) {
        Comparator<Row> order = (a, b) -> 0;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            Comparator<Row> next = Comparator.comparing(row -> (Comparable) row.get(parts[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
        }
        List<Row> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return copy(sorted);
    }

    /**
     * Empty here; the platform's DataSet releases its query resources on close.
     */
    @Override
    public void close() {
    }

    private DataSet copy(List<Row> source) {
        List<Object[]> values = new ArrayList<>(source.size());
        for (Row row : source) {
            values.add(row.values);
        }
        return new DataSet(names, values);
    }
}
