/*
 * Generic single-method test that returns a yes-or-no answer for one item.
 */
package unnamed;

interface Predicate2<T> {
    boolean isIdAvailable(T item);
}
