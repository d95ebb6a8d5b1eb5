/*
 * Joins arrays into a new array of the first array's runtime type, sizing it once and then copying
 * each array in order.
 */
package cn.renvalio.commonlib.utils;

import java.util.Arrays;

/** Array joins. */
public class ArrayUtils {
    @SafeVarargs
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int length = first.length;
        for (T[] array : rest) {
            length += array.length;
        }
        // copyOf keeps first's element type, so arraycopy throws on an element that type cannot
        // hold; lengths 2, 3 and 1 give 6.
        T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
