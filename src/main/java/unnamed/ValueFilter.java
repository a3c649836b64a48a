/*
 * Predicate IdGenerator uses to accept or skip a candidate value.
 */
package unnamed;

interface ValueFilter<T> {
    boolean accept(T t);
}
