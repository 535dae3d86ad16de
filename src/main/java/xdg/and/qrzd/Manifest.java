/*
 * Exposes one permission name string as a constant nested under a permission class.
 */
package xdg.and.qrzd;

public final class Manifest {
    public static final class permission {
        /**
         * As a compile-time constant, this value is inlined into code that references it.
         */
        public static final String C2D_MESSAGE = "xdg.and.qrzd.permission.C2D_MESSAGE";
    }
}
