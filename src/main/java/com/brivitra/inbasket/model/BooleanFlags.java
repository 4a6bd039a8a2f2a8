/*
 * Splits a caret-delimited string into two booleans, using only its first two fields; a missing
 * field or a null input leaves that flag false.
 */
package com.brivitra.inbasket.model;

import com.brivitra.util.EpochDateUtils;

/**
 * This class represents an object that stores a Caret delimited string containing two boolean flags.
 */
public class BooleanFlags {
   private boolean firstFlag;
   private boolean secondFlag;

   public BooleanFlags(final String unparsed) {
      parse(unparsed);
   }

   private void parse(final String unparsed) {
      // Null input keeps both flags at their Java default of false.
      if(unparsed == null) {
         return;
      }

      // The caret is escaped because split takes a regular expression, where ^ is an anchor;
      // "a^b^c" gives three fields, and the third is ignored.
      final String[] split = unparsed.split("\\^");

      if(split.length > 0) {
         firstFlag = EpochDateUtils.parseBoolean(split[0], false);
      }

      if(split.length > 1) {
         secondFlag = EpochDateUtils.parseBoolean(split[1], false);
      }
   }

   public boolean getFirstFlag() {
      return firstFlag;
   }

   public boolean getSecondFlag() {
      return secondFlag;
   }
}
