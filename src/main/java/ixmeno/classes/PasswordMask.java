package ixmeno.classes;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a password field as '*'.
 */
public class PasswordMask extends PasswordTransformationMethod {
    private static final char MASK = '*';

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    private static class MaskedText implements CharSequence {
        private final CharSequence mSource;

        MaskedText(CharSequence source) {
            mSource = source;
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public char charAt(int index) {
            return MASK;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedText(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] masked = new char[length()];
            java.util.Arrays.fill(masked, MASK);
            return new String(masked);
        }
    }
}
