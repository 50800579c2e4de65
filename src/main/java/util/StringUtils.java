/*
 * Emptiness checks that treat null as empty and count whitespace as content.
 */
package util;

public class StringUtils {
   /** True for null or "". */
   public static boolean isEmpty(String str) {
      return str == null || str.length() == 0;
   }

   public static boolean isNotEmpty(String str) {
      return !isEmpty(str);
   }
}
