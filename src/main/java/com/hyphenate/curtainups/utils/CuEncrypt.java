/*
 * Holds one private static string constant, CU_KEY.
 */
package com.hyphenate.curtainups.utils;

public class CuEncrypt {
    private  static final String CU_KEY="YOUR_CU_KEY";
}
