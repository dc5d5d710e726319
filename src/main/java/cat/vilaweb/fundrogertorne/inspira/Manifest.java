/*
 * Declares the permission name string used for cloud-to-device messages.
 */
package cat.vilaweb.fundrogertorne.inspira;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "cat.vilaweb.fundrogertorne.inspira.permission.C2D_MESSAGE";
    }
}
