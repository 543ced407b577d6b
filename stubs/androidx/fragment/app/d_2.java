// Stand-in for fragment's default special effects controller and its effect infos.
package androidx.fragment.app;

public class d_2 extends N_2 {
    /** An effect of one operation. */
    public static class g_2 {
        public final N_2.c_2 a;

        public g_2(N_2.c_2 a) {
            this.a = a;
        }
    }

    /** An animation run for an effect. */
    public static class a_2 {
        public final g_2 c;

        public a_2(g_2 c) {
            this.c = c;
        }
    }
}
