// Stand-in for MobVista's SDK constants (the debug switch).
package com.mobvista.msdk;

public class MobVistaConstans {
    public static boolean DEBUG = false;
}
