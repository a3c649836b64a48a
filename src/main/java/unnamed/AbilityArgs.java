/*
 * Holds a parameter array together with a separate count. Both are set once through the static
 * create factory and read back unchanged through the two getters.
 */
package unnamed;

/**
 * <pre>
 *     Task parameter object package
 * </pre>
 */
public final class AbilityArgs<Params> {
    private Params[] params;
    private int count;

    private AbilityArgs() {
    }

    public static <Params> AbilityArgs create(int count, Params[] params) {
        AbilityArgs args = new AbilityArgs();
        args.params = params;
        args.count = count;
        return args;
    }

    public Params[] getParams() {
        return params;
    }

    public int getCount() {
        return count;
    }

}
