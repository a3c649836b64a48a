/*
 * Holds a parameter array together with a separate count. Both are set once through the static
 * create factory and returned unchanged by the two getters.
 */
package unnamed;

/**
 * <pre>
 *     Task parameter object package
 * </pre>
 */
public final class FoundationArgs<Params> {
    private Params[] params;
    private int count;

    private FoundationArgs() {
    }

    public static <Params> FoundationArgs create(int count, Params[] params) {
        FoundationArgs args = new FoundationArgs();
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
