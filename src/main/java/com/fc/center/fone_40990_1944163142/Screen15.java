/*
 * Activity with no members of its own; all its behaviour comes from qz_Activity.
 */
package com.fc.center.fone_40990_1944163142;

public class Screen15 extends qz_Activity {

}
