/*
 * Groups int constants: five scalar index values starting at 0, and seven int arrays of different
 * lengths, from two to twelve entries.
 */
package styles;

public final class AttrStyleables {

    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;
    public static final int tabIndexFirst = 0;
    public static final int tabIndexSecond = 1;
    /**
     * Five entries; its first value is also the first entry of attrsSmall.
     */
    public static final int[] attrsPrimary = {16843173, 16843551, 16844359, 2130968630, 2130969204};
    /**
     * Seven consecutive values, each one greater than the one before.
     */
    public static final int[] attrsSecondary = {
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100
    };
    public static final int[] attrsTertiary = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969092,
            2130969101,
            2130969102,
            2130969103,
            2130969867
    };
    public static final int[] attrsTriple = {
            16842755, 16842960, 16842961
    };
    /**
     * Matches attrsTriple with its middle entry removed.
     */
    public static final int[] attrsPair = {
            16842755, 16842961
    };
    public static final int[] attrsLong = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    public static final int[] attrsSmall = {16843173, 16844052};
}
