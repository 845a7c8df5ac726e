/*
 * Converts Cyrillic first and last names to Latin and fits them into an uppercase name checked
 * against a 20-character limit. transliterateWord first rewrites a leading short i and
 * vowel-plus-short-i pairs. It then maps each remaining character through transliterateChar and
 * upper-cases the result when the word was all capitals. translate calls it for both names, then
 * tries the full name, an initial plus the last name, and finally a cut to 20 characters, in that
 * order. prefix and suffix are clamping substring helpers called from transliterateWord.
 */
package com.ixnebex.mobilewallet.utils;

public class TransliterationUtils {

    /**
     * Each step of translate checks this limit before upper-casing.
     */
    private static final int MAX_EMBOSSING_NAME_LENGTH = 20;

    /**
     * Null names throw, because transliterateWord reads their length. Example: the Latin names
     * Alexander and Konstantinopolsky pass through unchanged. Their full form has 27 characters,
     * which is too long, so the initial form "A. Konstantinopolsky", exactly 20 characters, is
     * returned upper-cased.
     */
    public static String translate(String firstName, String lastName) {

        firstName = transliterateWord(firstName);
        lastName = transliterateWord(lastName);

        String embossingName = firstName + " " + lastName;
        if (embossingName.length() <= MAX_EMBOSSING_NAME_LENGTH) {
            return embossingName.toUpperCase();
        }

        // With an empty first name no initial is added, and only the last name is tried.
        embossingName = firstName.isEmpty() ? "" : firstName.charAt(0) + ". ";
        embossingName += lastName;
        if (embossingName.length() <= MAX_EMBOSSING_NAME_LENGTH) {
            return embossingName.toUpperCase();
        }

        // Reached only when even the initial form exceeds 20 characters. The text is cut to 20
        // characters, or to 19 when the 20th is not a letter, such as a space or hyphen; only that
        // one character is checked.
        int endIndex = MAX_EMBOSSING_NAME_LENGTH;
        if (!Character.isLetter(embossingName.charAt(endIndex - 1)))
            endIndex--;

        embossingName = embossingName.substring(0, endIndex);
        return embossingName.toUpperCase();
    }

    /**
     * Maps one Cyrillic letter to Latin. Capitals give a capitalised form such as Zh or Sch, and
     * lowercase letters give all lowercase. The hard and soft signs map to an empty string, so the
     * output can be shorter than the input. Any character without a case, including Latin letters,
     * spaces and hyphens, is returned unchanged.
     */
    private static String transliterateChar(char c) {

        String resultString;

        switch (c) {
            case '\u0410':
                resultString = "A";
                break;
            case '\u0411':
                resultString = "B";
                break;
            case '\u0412':
                resultString = "V";
                break;
            case '\u0413':
                resultString = "G";
                break;
            case '\u0414':
                resultString = "D";
                break;
            case '\u0415':
                resultString = "E";
                break;
            case '\u0401':
                resultString = "E";
                break;
            case '\u0416':
                resultString = "Zh";
                break;
            case '\u0417':
                resultString = "Z";
                break;
            case '\u0418':
                resultString = "I";
                break;
            case '\u0419':
                resultString = "I";
                break;
            case '\u041A':
                resultString = "K";
                break;
            case '\u041B':
                resultString = "L";
                break;
            case '\u041C':
                resultString = "M";
                break;
            case '\u041D':
                resultString = "N";
                break;
            case '\u041E':
                resultString = "O";
                break;
            case '\u041F':
                resultString = "P";
                break;
            case '\u0420':
                resultString = "R";
                break;
            case '\u0421':
                resultString = "S";
                break;
            case '\u0422':
                resultString = "T";
                break;
            case '\u0423':
                resultString = "U";
                break;
            case '\u0424':
                resultString = "F";
                break;
            case '\u0425':
                resultString = "Kh";
                break;
            case '\u0426':
                resultString = "Ts";
                break;
            case '\u0427':
                resultString = "Ch";
                break;
            case '\u0428':
                resultString = "Sh";
                break;
            case '\u0429':
                resultString = "Sch";
                break;
            case '\u042A':
                resultString = "";
                break;
            case '\u042B':
                resultString = "Y";
                break;
            case '\u042C':
                resultString = "";
                break;
            case '\u042D':
                resultString = "E";
                break;
            case '\u042E':
                resultString = "Yu";
                break;
            case '\u042F':
                resultString = "Ya";
                break;
            case '\u0430':
                resultString = "a";
                break;
            case '\u0431':
                resultString = "b";
                break;
            case '\u0432':
                resultString = "v";
                break;
            case '\u0433':
                resultString = "g";
                break;
            case '\u0434':
                resultString = "d";
                break;
            case '\u0435':
                resultString = "e";
                break;
            case '\u0451':
                resultString = "e";
                break;
            case '\u0436':
                resultString = "zh";
                break;
            case '\u0437':
                resultString = "z";
                break;
            case '\u0438':
                resultString = "i";
                break;
            case '\u0439':
                resultString = "i";
                break;
            case '\u043A':
                resultString = "k";
                break;
            case '\u043B':
                resultString = "l";
                break;
            case '\u043C':
                resultString = "m";
                break;
            case '\u043D':
                resultString = "n";
                break;
            case '\u043E':
                resultString = "o";
                break;
            case '\u043F':
                resultString = "p";
                break;
            case '\u0440':
                resultString = "r";
                break;
            case '\u0441':
                resultString = "s";
                break;
            case '\u0442':
                resultString = "t";
                break;
            case '\u0443':
                resultString = "u";
                break;
            case '\u0444':
                resultString = "f";
                break;
            case '\u0445':
                resultString = "kh";
                break;
            case '\u0446':
                resultString = "ts";
                break;
            case '\u0447':
                resultString = "ch";
                break;
            case '\u0448':
                resultString = "sh";
                break;
            case '\u0449':
                resultString = "sch";
                break;
            case '\u044A':
                resultString = "";
                break;
            case '\u044B':
                resultString = "y";
                break;
            case '\u044C':
                resultString = "";
                break;
            case '\u044D':
                resultString = "e";
                break;
            case '\u044E':
                resultString = "yu";
                break;
            case '\u044F':
                resultString = "ya";
                break;
            default:
                resultString = Character.toString(c);
                break;
        }
        return resultString;
    }

    /**
     * Rewrites run in a fixed order before the per-character mapping. A short i at the start
     * becomes y or Y. Each listed vowel followed by a short i is then replaced by that vowel's
     * Latin form plus y, except the y-vowel pair, which gives yi. The replaceAll patterns are
     * literal letters with no regex metacharacters, so they match exactly, and an empty word comes
     * back empty.
     */
    public static String transliterateWord(String src) {

        String r = "";
        // A lone short i also works: prefix returns the whole one-letter string and suffix with
        // length 0 returns an empty string, giving y.
        if ("\u0439".equals(prefix(src, 1)))
            src = "y" + suffix(src, src.length() - 1);
        if ("\u0419".equals(prefix(src, 1)))
            src = "Y" + suffix(src, src.length() - 1);

        String t = "\u0430\u0439";
        src = src.replaceAll(t, "ay");

        t = "\u0435\u0439";
        src = src.replaceAll(t, "ey");

        t = "\u0438\u0439";
        src = src.replaceAll(t, "iy");

        t = "\u043E\u0439";
        src = src.replaceAll(t, "oy");

        t = "\u0443\u0439";
        src = src.replaceAll(t, "uy");

        t = "\u044B\u0439";
        src = src.replaceAll(t, "yi");

        t = "\u044D\u0439";
        src = src.replaceAll(t, "ey");

        t = "\u044E\u0439";
        src = src.replaceAll(t, "yuy");

        t = "\u044F\u0439";
        src = src.replaceAll(t, "yay");

        t = "\u0410\u0439";
        src = src.replaceAll(t, "Ay");

        t = "\u0415\u0439";
        src = src.replaceAll(t, "Ey");

        t = "\u0418\u0439";
        src = src.replaceAll(t, "Iy");

        t = "\u041E\u0439";
        src = src.replaceAll(t, "Oy");

        t = "\u0423\u0439";
        src = src.replaceAll(t, "Uy");

        t = "\u042B\u0439";
        src = src.replaceAll(t, "Yi");

        t = "\u042D\u0439";
        src = src.replaceAll(t, "Ey");

        t = "\u042E\u0439";
        src = src.replaceAll(t, "Yuy");

        t = "\u042F\u0439";
        src = src.replaceAll(t, "Yay");

        // Pairs with a capital short i produce all-capital Latin, so an all-caps word stays all
        // caps.
        t = "\u0410\u0419";
        src = src.replaceAll(t, "AY");

        t = "\u0415\u0419";
        src = src.replaceAll(t, "EY");

        t = "\u0418\u0419";
        src = src.replaceAll(t, "IY");

        t = "\u041E\u0419";
        src = src.replaceAll(t, "OY");

        t = "\u0423\u0419";
        src = src.replaceAll(t, "UY");

        t = "\u042B\u0419";
        src = src.replaceAll(t, "YI");

        t = "\u042D\u0419";
        src = src.replaceAll(t, "EY");

        t = "\u042E\u0419";
        src = src.replaceAll(t, "YUY");

        t = "\u042F\u0419";
        src = src.replaceAll(t, "YAY");

        for (int i = 0; i < src.length(); i++) {
            r += transliterateChar(src.charAt(i));
        }

        // Multi-letter mappings are only capitalised, so an all-caps word would otherwise come out
        // mixed. For example, a word of capitals containing the letter mapped to Zh yields ZH
        // after this step. The check looks at the text after the pair rewrites, whose capital-pair
        // outputs are already upper case.
        if (src.toUpperCase().equals(src)) {
            r = r.toUpperCase();
        }
        return r;
    }

    /**
     * Returns the first n characters, clamped: n at or beyond the length gives the whole string,
     * and n of zero or less gives an empty string.
     */
    private static String prefix(String s, int n) {

        if (n >= s.length())
            return s;
        if (n <= 0)
            return "";
        return s.substring(0, n);
    }

    /**
     * Returns the last n characters with the same clamping as prefix; transliterateWord passes the
     * length minus one to drop the first character.
     */
    private static String suffix(String s, int n) {
        if (n >= s.length())
            return s;
        if (n <= 0)
            return "";
        return s.substring(s.length() - n);
    }
}
