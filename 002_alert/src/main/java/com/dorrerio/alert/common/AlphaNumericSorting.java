/*
 * Sorts values in natural alphanumeric order, so numbers inside strings compare by size rather
 * than character by character. compare turns both objects into strings and passes them to
 * alphaNumCompareter. That method walks both strings side by side, uses getChunk to cut each into
 * runs of digits or non-digits, and compares the runs pair by pair. Any exception in compare, such
 * as a null argument, yields 0.
 */
package com.dorrerio.alert.common;

import java.io.Serializable;
import java.util.Comparator;

public class AlphaNumericSorting implements Serializable, Comparator<Object> {

  private static final long serialVersionUID = 1L;

  @Override
  public int compare(Object o1, Object o2) {
    try {
      return alphaNumCompareter(o1.toString(), o2.toString());
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Returns 0 unless both arguments are strings; the sign of a nonzero result decides the order,
   * and the value is a length or character difference, not only -1 or 1.
   */
  public int alphaNumCompareter(Object o1, Object o2) {

    if (!(o1 instanceof String) || !(o2 instanceof String)) {
      return 0;
    }

    String strObj1 = (String) o1;
    String strObj2 = (String) o2;
    int obj1Marker = 0, obj2Marker = 0;
    int obj1Length = strObj1.length();
    int obj2Length = strObj2.length();
    try {
      while (obj1Marker < obj1Length && obj2Marker < obj2Length) {

        String obj1Chunk = getChunk(strObj1, obj1Length, obj1Marker);
        obj1Marker += obj1Chunk.length();
        String obj2Chunk = getChunk(strObj2, obj2Length, obj2Marker);
        obj2Marker += obj2Chunk.length();

        int result;
        // If both chunks contains numeric characters, sort them numerically
        if (isDigit(obj1Chunk.charAt(0)) && isDigit(obj2Chunk.charAt(0))) {

          // Digit runs compare by length first, so without leading zeros the longer run is the
          // bigger number: for file9 and file10 the runs 9 and 10 give 1 - 2 = -1, putting file9
          // first. Runs of equal length then compare digit by digit.
          int obj1ChunkLength = obj1Chunk.length();
          result = obj1ChunkLength - obj2Chunk.length();

          if (result == 0) {
            for (int i = 0; i < obj1ChunkLength; i++) {
              result = obj1Chunk.charAt(i) - obj2Chunk.charAt(i);
              if (result != 0) {
                return result;
              }
            }
          }
        } else {
          // A non-digit run, or a digit run facing a letter run, compares lexicographically by
          // character code.
          result = obj1Chunk.compareTo(obj2Chunk);
        }

        if (result != 0)
          return result;
      }
    } catch (Exception e) {
    }
    // Reached when one string runs out and every compared pair of runs is equal, so the shorter
    // string sorts first; for example, abc comes before abc1.
    return obj1Length - obj2Length;
  }

  private final boolean isDigit(char ch) {
    return ch >= 48 && ch <= 57;
  }

  /**
   * Returns the run of digits or non-digits that starts at the given marker.
   */
  private final String getChunk(String str, int strLength, int marker) {
    StringBuilder chunk = new StringBuilder();
    try {
      char chr = str.charAt(marker);
      chunk.append(chr);
      marker++;

      if (isDigit(chr)) {
        while (marker < strLength) {
          chr = str.charAt(marker);
          if (!isDigit(chr))
            break;
          chunk.append(chr);
          marker++;
        }
      } else {
        while (marker < strLength) {
          chr = str.charAt(marker);
          if (isDigit(chr))
            break;
          chunk.append(chr);
          marker++;
        }
      }
    } catch (Exception e) {
    }
    return chunk.toString();
  }
}
