/*
 * Holds needle/replacement pairs and applies them to a string by literal substring replacement.
 * Tokens are built one at a time with get, or from a map through the Builder. The Builder's
 * HashMap keeps needles unique but gives them no defined order, and replace applies the tokens one
 * after another.
 */
package ch.nth.android.polyglot;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Token {

    private String mNeedle;
    private String mReplacement;

    public String getNeedle() {
        return mNeedle;
    }

    public String getReplacement() {
        return mReplacement;
    }

    private Token(String needle, String replacement) {
        mNeedle = needle;
        mReplacement = replacement;
    }

    public static Token get(String needle, String replacement) {
        return new Token(needle, replacement);
    }

    public static Token[] get(Map<String, String> tokens) {
        return new Builder().addTokens(tokens).build();
    }

    /**
     * A null or empty token list returns original unchanged. A token with a null or empty needle
     * is skipped, and a null replacement deletes the needle. Each token works on the previous
     * output, so order matters: "a"->"b" then "b"->"c" turns "ab" into "cc".
     */
    public static String replace(String original, Token...tokens) {
        if (tokens == null || tokens.length == 0)
            return original;

        String result = original;

        for (Token token : tokens) {
            String needle = token.getNeedle();
            if (TextUtils.isEmpty(needle))
                continue;

            String replacement = token.getReplacement();
            if (replacement == null)
                replacement = "";

            result = result.replace(needle, replacement);
        }

        return result;
    }

    public static class Builder {
        private Map<String, String> mTokens = new HashMap<>(4);

        public Builder addToken(String needle, String replacement) {
            mTokens.put(needle, replacement);
            return this;
        }

        public Builder addTokens(Map<String, String> tokens) {
            if (tokens != null)
                mTokens.putAll(tokens);
            return this;
        }

        /**
         * Array order follows HashMap iteration, not insertion order, and a repeated needle keeps
         * only its last replacement.
         */
        public Token[] build() {
            final int size = mTokens.size();

            Token[] tokens = new Token[size];

            int i = 0;

            for (Map.Entry<String, String> entry : mTokens.entrySet()) {
                final Token token = Token.get(entry.getKey(), entry.getValue());
                tokens[i++] = token;
            }

            return tokens;
        }
    }


}
