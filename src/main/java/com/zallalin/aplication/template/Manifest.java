/*
 * Holds one permission name string constant in a nested permission class.
 */
package com.zallalin.aplication.template;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.FMA.Find.Me.Find.The.Difference.permission.C2D_MESSAGE";
    }
}
