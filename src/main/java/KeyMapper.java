/**
 * Translates raw device key codes into the game's action codes. It uses tables that start with the
 * defaults in the static block and can be replaced by loadKeys. toAction checks the tables in a
 * fixed order (OK, up, down, left, right, soft left, soft right, star, pound, digits) and returns
 * on the first match, so a code in two tables maps to the earlier one. Directions give 1 up, 6
 * down, 2 left, 5 right and 8 OK. Star and pound give their character codes 42 and 35, digits give
 * 48 to 57, the soft keys give the configurable soft actions, and an unknown code gives 0.
 */
public final class KeyMapper {
	
    /**
     * Defaults to treating the digits 2, 4, 5, 6 and 8 as directions.
     */
    public static int toAction(final int keyCode) {
        return toAction(keyCode, true);
    }
    // When digitsAsDirections is set, the digit keys 2, 4, 5, 6 and 8 act as directions and OK
    public static int toAction(final int keyCode, final boolean digitsAsDirections) {
        // Order matters: OK is tested first, so a code listed both as OK and as a direction yields
        // 8.
        for (int i = 0; i < KeyMapper.okKeys.length; ++i) {
            if (keyCode == KeyMapper.okKeys[i]) {
                return 8;
            }
        }
        for (int j = 0; j < KeyMapper.upKeys.length; ++j) {
            if (keyCode == KeyMapper.upKeys[j]) {
                return 1;
            }
        }
        for (int k = 0; k < KeyMapper.downKeys.length; ++k) {
            if (keyCode == KeyMapper.downKeys[k]) {
                return 6;
            }
        }
        for (int l = 0; l < KeyMapper.leftKeys.length; ++l) {
            if (keyCode == KeyMapper.leftKeys[l]) {
                return 2;
            }
        }
        for (int n = 0; n < KeyMapper.rightKeys.length; ++n) {
            if (keyCode == KeyMapper.rightKeys[n]) {
                return 5;
            }
        }
        for (int n2 = 0; n2 < KeyMapper.softLeftKeys.length; ++n2) {
            if (keyCode == KeyMapper.softLeftKeys[n2]) {
                return KeyMapper.softLeftAction;
            }
        }
        for (int n3 = 0; n3 < KeyMapper.softRightKeys.length; ++n3) {
            if (keyCode == KeyMapper.softRightKeys[n3]) {
                return KeyMapper.softRightAction;
            }
        }
        for (int n4 = 0; n4 < KeyMapper.starKeys.length; ++n4) {
            if (keyCode == KeyMapper.starKeys[n4]) {
                return 42;
            }
        }
        for (int n5 = 0; n5 < KeyMapper.poundKeys.length; ++n5) {
            if (keyCode == KeyMapper.poundKeys[n5]) {
                return 35;
            }
        }
        // The row index of digitKeys is the digit itself, and one row may hold several device
        // codes.
        for (int n6 = 0; n6 < KeyMapper.digitKeys.length; ++n6) {
            for (int n7 = 0; n7 < KeyMapper.digitKeys[n6].length; ++n7) {
                if (KeyMapper.digitKeys[n6][n7] == keyCode) {
                    // Only digits 2, 4, 5, 6 and 8 depend on the flag. For example, code 50 in row
                    // 2 returns 1 (up) by default and 50 when the flag is false.
                    switch (n6) {
                        case 0: {
                            return 48;
                        }
                        case 1: {
                            return 49;
                        }
                        case 2: {
                            if (!digitsAsDirections) {
                                return 50;
                            }
                            return 1;
                        }
                        case 3: {
                            return 51;
                        }
                        case 4: {
                            if (!digitsAsDirections) {
                                return 52;
                            }
                            return 2;
                        }
                        case 5: {
                            if (!digitsAsDirections) {
                                return 53;
                            }
                            return 8;
                        }
                        case 6: {
                            if (!digitsAsDirections) {
                                return 54;
                            }
                            return 5;
                        }
                        case 7: {
                            return 55;
                        }
                        case 8: {
                            if (!digitsAsDirections) {
                                return 56;
                            }
                            return 6;
                        }
                        case 9: {
                            return 57;
                        }
                    }
                }
            }
        }
        return 0;
    }
    /**
     * The text is normalized once and every tag is read from that same normalized copy. A table is
     * replaced only when its tag yields a non-null array, so tags absent from the text keep the
     * previous codes.
     */
    public static void loadKeys(final String s) {
        final String normalizeKeyText;
        short[] shorts;
        if ((shorts = ArrayUtil.extractShorts(normalizeKeyText = ArrayUtil.normalizeKeyText(s), "u")) != null) {
            KeyMapper.upKeys = shorts;
        }
        short[] shorts2;
        if ((shorts2 = ArrayUtil.extractShorts(normalizeKeyText, "d")) != null) {
            KeyMapper.downKeys = shorts2;
        }
        short[] shorts3;
        if ((shorts3 = ArrayUtil.extractShorts(normalizeKeyText, "l")) != null) {
            KeyMapper.leftKeys = shorts3;
        }
        short[] shorts4;
        if ((shorts4 = ArrayUtil.extractShorts(normalizeKeyText, "r")) != null) {
            KeyMapper.rightKeys = shorts4;
        }
        short[] shorts5;
        if ((shorts5 = ArrayUtil.extractShorts(normalizeKeyText, "ok")) != null) {
            KeyMapper.okKeys = shorts5;
        }
        short[] shorts6;
        if ((shorts6 = ArrayUtil.extractShorts(normalizeKeyText, "sl")) != null) {
            KeyMapper.softLeftKeys = shorts6;
        }
        short[] shorts7;
        if ((shorts7 = ArrayUtil.extractShorts(normalizeKeyText, "sr")) != null) {
            KeyMapper.softRightKeys = shorts7;
        }
        // Digit codes come as groups between "number:" and "end", split with "=". Group i replaces
        // row i of digitKeys.
        final short[][] extractShortGroups = ArrayUtil.extractShortGroups(normalizeKeyText, "number:", "end", "=");
        for (int i = 0; extractShortGroups != null && i < extractShortGroups.length; ++i) {
            if (extractShortGroups[i] != null) {
                // Writes into the existing digitKeys array, so a null group leaves that digit's
                // earlier codes in place.
                KeyMapper.digitKeys[i] = extractShortGroups[i];
            }
        }
        short[] shorts8;
        if ((shorts8 = ArrayUtil.extractShorts(normalizeKeyText, "star")) != null) {
            KeyMapper.starKeys = shorts8;
        }
        short[] shorts9;
        if ((shorts9 = ArrayUtil.extractShorts(normalizeKeyText, "pound")) != null) {
            KeyMapper.poundKeys = shorts9;
        }
    }
    private static short[] upKeys;
    private static short[] downKeys;
    private static short[] leftKeys;
    private static short[] rightKeys;
    private static short[] okKeys;
    private static short[] softLeftKeys;
    private static short[] softRightKeys;
    private static short[][] digitKeys;
    private static short[] starKeys;
    private static short[] poundKeys;
    /**
     * Public and mutable, so other code can change what a soft key reports; the static block sets
     * 998 and 999.
     */
    public static short softLeftAction;
    public static short softRightAction;
    static {
        KeyMapper.upKeys = new short[] { -1 };
        KeyMapper.downKeys = new short[] { -2 };
        KeyMapper.leftKeys = new short[] { -3 };
        KeyMapper.rightKeys = new short[] { -4 };
        KeyMapper.okKeys = new short[] { -5 };
        // Each soft key has three default codes.
        KeyMapper.softLeftKeys = new short[] { -6, -21, 21 };
        KeyMapper.softRightKeys = new short[] { -7, -22, 22 };
        // Default digit codes equal the digits' character codes, so with directions off a default
        // digit key maps to its own code, e.g. 53 gives 53.
        KeyMapper.digitKeys = new short[][] { { 48 }, { 49 }, { 50 }, { 51 }, { 52 }, { 53 }, { 54 }, { 55 }, { 56 }, { 57 } };
        KeyMapper.starKeys = new short[] { 42 };
        KeyMapper.poundKeys = new short[] { 35 };
        KeyMapper.softLeftAction = 998;
        KeyMapper.softRightAction = 999;
    }
}
