/* Stand-in of the host platform: a query result. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * Closing releases nothing here, unlike the platform's DataSet, which frees its query
     * resources.
     */
    @Override
    public void close() {
    }
}
