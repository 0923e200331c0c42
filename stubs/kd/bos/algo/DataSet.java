// Stand-in for the host platform: a closable cursor over rows.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterator<Row>, AutoCloseable {
    private final List<Row> rows;
    private int position;
    private boolean closed;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    /**
     * A cursor of its own over the same rows, from the first one.
     */
    public DataSet copy() {
        return new DataSet(rows);
    }

    @Override
    public boolean hasNext() {
        return !closed && position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new IllegalStateException("no more rows");
        }
        return rows.get(position++);
    }

    @Override
    public void close() {
        closed = true;
    }
}
