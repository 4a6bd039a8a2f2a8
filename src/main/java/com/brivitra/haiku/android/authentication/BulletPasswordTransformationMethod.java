/*
 * Masks a password field with bullets but leaves its last character readable, by wrapping the text
 * in a CharSequence that substitutes characters as they are read.
 */
package com.brivitra.haiku.android.authentication;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class BulletPasswordTransformationMethod extends PasswordTransformationMethod
{
    @Override
    public CharSequence getTransformation(CharSequence source, View view)
    {
        return new BulletCharSequence(source);
    }

    private static class BulletCharSequence implements CharSequence
    {
        private static char bullet = (char) 0x2022;
        private CharSequence text;

        public BulletCharSequence(CharSequence text)
        {
            this.text = text;
        }

        @Override
        public char charAt(int index)
        {
            // Every position except the last yields the bullet; for the text "abc", reads at 0, 1,
            // 2 give bullet, bullet, "c".
            return index != text.length() - 1 ? bullet : text.charAt(index);
        }

        @Override
        public int length()
        {
            return text.length();
        }

        @Override
        public CharSequence subSequence(int start, int end)
        {
            return text.subSequence(start, end);
        }
    }
}
