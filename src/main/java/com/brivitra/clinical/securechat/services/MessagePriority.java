/*
 * Lists message priorities, each pairing a numeric string exposed through ValueHolder with a
 * high-priority flag.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.util.ValueHolder;

public enum MessagePriority implements ValueHolder<String>
{
   Unspecified("0", false),
   Normal("100", false),
   Important("200", true),
   Urgent("400", true);

   private String _value;
   private boolean _isHighPriority;

   private MessagePriority(String value, boolean isHighPriority)
   {
      _value = value;
      _isHighPriority = isHighPriority;
   }

   public int compareToValue(MessagePriority otherPriority)
   {
      // Parses both value strings and compares them as ints, so the order follows the numbers
      // rather than declaration order; Important against Urgent compares 200 with 400 and returns
      // a negative result.
      int thisValue = Integer.parseInt(this._value);
      int thatValue = Integer.parseInt(otherPriority._value);
      return Integer.compare(thisValue, thatValue);
   }

   @Override
   public String getValue()
   {
      return _value;
   }

   public boolean isHighPriority()
   {
      return _isHighPriority;
   }
}
