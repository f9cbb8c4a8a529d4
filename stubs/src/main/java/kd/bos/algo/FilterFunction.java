// Stand-in of the platform's kd.bos.algo.FilterFunction, written for this module: a row predicate for DataSet.filter.
package kd.bos.algo;

public interface FilterFunction {

    boolean test(Row row);
}
