/*
 * Fixed-size lists of integer codes, built with Arrays.asList. Their elements can be replaced, but
 * add and remove throw UnsupportedOperationException.
 */
package ota;

import java.util.Arrays;
import java.util.List;

public final class PresetLists {

   /**
    * Includes -118, the value bindEngineAsync stores in engineState while a bind is unconfirmed.
    */
   public static final List<Integer> mixedCodes = Arrays.asList(-118, 2, 11, 3, 5);


   public static final List<Integer> tierOneCodes = Arrays.asList(10, 14, 13);


   public static final List<Integer> tierTwoCodes = Arrays.asList(2, 4, 5, 6);





   public static final List<Integer> extendedCodes = Arrays.asList(8, 9, 34, 11, 12);

   public static final List<Integer> alternateCodes = Arrays.asList(8, 9, 18, 11, 12);

   /**
    * Further fixed-size code lists. maxCodes holds a single value.
    */
   public static final class NestedLists {


      public static final List<Integer> maxCodes = Arrays.asList(100);

      public static final List<Integer> levelCodes = Arrays.asList(160, 140, 120, 60, 40);

      public static final List<Integer> lowCodes = Arrays.asList(120, 40);

      public static final List<Integer> highCodes = Arrays.asList(160, 60, 140);
   }
}
