// Stand-in for the chat SDK (Hyphenate/Easemob): Chinese characters to pinyin, on pinyin4j.
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/** Splits text into tokens: each Chinese character with its upper-case pinyin, and runs of other text as they are. */
public class HanziToPinyin {
    private static final HanziToPinyin instance = new HanziToPinyin();

    /** A piece of the input: source text and its target (pinyin, or the text itself). */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] pinyin;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (pinyin == null || pinyin.length == 0) {
                // Any character that pinyin4j gives no reading for, spaces and symbols included,
                // joins the LATIN run here; the SDK's class, like Android's contacts
                // HanziToPinyin, breaks runs at spaces and gives non-Hanzi characters beyond
                // Latin-1 a third type, UNKNOWN.
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
        }
        if (latin.length() > 0) tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        return tokens;
    }
}
