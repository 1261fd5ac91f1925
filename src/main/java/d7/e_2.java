package d7;

import flipboard.app.R;

/**
 * Resource ids for the code of this package: string resources under hidden names; each string holds its own name.
 */
public final class e_2 {
    private e_2() {
    }

    public static final int C = R.string.C;
    public static final int I = R.string.I;
    public static final int N0 = R.string.N0;
    public static final int O0 = R.string.O0;
    public static final int Z = R.string.Z;
    public static final int o = R.string.o;
    public static final int p = R.string.p;
    public static final int r = R.string.r;
    public static final int u0 = R.string.u0;
}
