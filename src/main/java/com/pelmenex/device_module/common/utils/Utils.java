/*
 * Rounding helper. E.g. doubleToFloat(1, 58.45) gives 58.5, because BigDecimal.valueOf keeps the
 * decimal 58.45 exact.
 */
package com.pelmenex.device_module.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

    /** v rounded half-up to scale decimals. */
    public static float doubleToFloat(int scale, double v) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
