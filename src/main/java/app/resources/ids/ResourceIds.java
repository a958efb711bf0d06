/*
 * Defines integer arrays alongside int constants that name positions within them, so callers can
 * read an entry by a named constant instead of a literal index. Nothing is computed: the positions
 * are compile-time constants, and the arrays are static values built once when the class
 * initializes. An array and the constants used with it must agree, so each constant must stay
 * below that array's length. Every array is in ascending order, so inserting or removing an entry
 * moves every later entry and the constants that point at them. Arrays 10 through 27 have
 * constants named after them.
 */
package app.resources.ids;

/**
 * Styled attribute arrays and the positions of attributes within them.
 */
public final class ResourceIds {
    // Attribute positions within the first ten arrays below.
    public static final int INDEX_0_1 = 0;
    /**
     * Many of these constants share a number: eight are 0, and seven each are 1, 2 and 3. They are
     * separate fields, so changing one leaves the others alone, and each must be checked against
     * the array its caller indexes.
     */
    public static final int INDEX_5_1 = 5;
    public static final int INDEX_4_1 = 4;
    public static final int INDEX_2_1 = 2;
    /**
     * Among the first ten arrays, 18 is a valid position only in arrays 1, 9 and 10, whose lengths
     * are 29, 21 and 125; each of the other seven has at most 8 entries.
     */
    public static final int INDEX_18 = 18;
    public static final int INDEX_10_1 = 10;
    public static final int INDEX_9_1 = 9;
    public static final int INDEX_2_2 = 2;
    public static final int INDEX_5_2 = 5;
    public static final int INDEX_2_3 = 2;
    public static final int INDEX_1_1 = 1;
    public static final int INDEX_11 = 11;
    public static final int INDEX_7_1 = 7;
    /**
     * 20 is the last position of the 21-entry array 9 and is also valid in arrays 1 and 10.
     */
    public static final int INDEX_20 = 20;
    public static final int INDEX_2_4 = 2;
    public static final int INDEX_13_1 = 13;
    public static final int INDEX_12_1 = 12;
    /**
     * 84 lies past the end of every array among the first ten except array 10, which has 125
     * entries.
     */
    public static final int INDEX_84 = 84;
    public static final int INDEX_0_2 = 0;
    public static final int INDEX_3_1 = 3;
    public static final int INDEX_0_3 = 0;
    public static final int INDEX_9_2 = 9;
    public static final int INDEX_1_2 = 1;
    public static final int INDEX_7_2 = 7;
    /**
     * 27 and 28 are valid only in the 29-entry array 1 and the 125-entry array 10.
     */
    public static final int INDEX_27 = 27;
    public static final int INDEX_3_2 = 3;
    public static final int INDEX_1_3 = 1;
    public static final int INDEX_8 = 8;
    public static final int INDEX_17_1 = 17;
    public static final int INDEX_3_3 = 3;
    public static final int INDEX_4_2 = 4;
    public static final int INDEX_1_4 = 1;
    public static final int INDEX_14_1 = 14;
    public static final int INDEX_7_3 = 7;
    public static final int INDEX_0_4 = 0;
    public static final int INDEX_2_5 = 2;
    public static final int INDEX_12_2 = 12;
    public static final int INDEX_10_2 = 10;
    public static final int INDEX_15 = 15;
    public static final int INDEX_4_3 = 4;
    public static final int INDEX_6_1 = 6;
    public static final int INDEX_1_5 = 1;
    public static final int INDEX_6_2 = 6;
    public static final int INDEX_3_4 = 3;
    public static final int INDEX_3_5 = 3;
    public static final int INDEX_0_5 = 0;
    public static final int INDEX_2_6 = 2;
    public static final int INDEX_5_3 = 5;
    public static final int INDEX_0_6 = 0;
    public static final int INDEX_3_6 = 3;
    /**
     * 22, 25 and 26 are beyond the 21 entries of array 9, so among the first ten only arrays 1 and
     * 10 can take them.
     */
    public static final int INDEX_25 = 25;
    public static final int INDEX_13_2 = 13;
    public static final int INDEX_3_7 = 3;
    public static final int INDEX_2_7 = 2;
    public static final int INDEX_26 = 26;
    public static final int INDEX_6_3 = 6;
    public static final int INDEX_4_4 = 4;
    public static final int INDEX_1_6 = 1;
    public static final int INDEX_0_7 = 0;
    public static final int INDEX_5_4 = 5;
    public static final int INDEX_1_7 = 1;
    public static final int INDEX_14_2 = 14;
    public static final int INDEX_28 = 28;
    public static final int INDEX_22 = 22;
    public static final int INDEX_17_2 = 17;
    public static final int INDEX_0_8 = 0;

    /**
     * Array 1 has 29 entries, positions 0 to 28. Five of its values also occur in array 4, at
     * different positions: 2130968930 is at position 13 here and position 3 there.
     */
    public static final int[] STYLEABLE_1 = {2130968653, 2130968654, 2130968655, 2130968782, 2130968783, 2130968784, 2130968785,
            2130968786, 2130968787, 2130968803, 2130968815, 2130968816, 2130968844, 2130968930, 2130968935,
            2130968940, 2130968941, 2130968943, 2130968957, 2130968979, 2130969079, 2130969110, 2130969134,
            2130969139, 2130969140, 2130969237, 2130969240, 2130969315, 2130969325};
    /**
     * Arrays 2 and 3 hold one entry each, so 0 is their only valid position; the value in array 2
     * is also the first entry of array 14.
     */
    public static final int[] STYLEABLE_2 = {16842931};
    public static final int[] STYLEABLE_3 = {16843071};
    /**
     * Six entries, positions 0 to 5; its first two values match the first two of array 1.
     */
    public static final int[] STYLEABLE_4 = {2130968653, 2130968654, 2130968755, 2130968930, 2130969240, 2130969325};
    /**
     * Arrays 5 to 8 have 8, 4, 4 and 7 entries, so only constants from 0 to 7 can index them, and
     * 7 only fits array 5.
     */
    public static final int[] STYLEABLE_5 = {16842994, 2130968696, 2130968697, 2130969061, 2130969062, 2130969107, 2130969202, 2130969203};
    public static final int[] STYLEABLE_6 = {16843033, 2130969221, 2130969312, 2130969313};
    public static final int[] STYLEABLE_7 = {16843074, 2130969307, 2130969308, 2130969309};
    /**
     * Arrays 8 and 9 both start with 16842804, so position 0 gives the same value in either.
     */
    public static final int[] STYLEABLE_8 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Array 9 has 21 entries, positions 0 to 20. The values at positions 15, 16, 19 and 20 here
     * are also the last four of array 23, at positions 12 to 15 there.
     */
    public static final int[] STYLEABLE_9 = {16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968826, 2130968827,
            2130968828, 2130968829, 2130968831, 2130968832, 2130968833, 2130968834, 2130968892, 2130968899,
            2130968908, 2130968989, 2130969054, 2130969273, 2130969299};
    /**
     * Array 10 has 125 entries, positions 0 to 124, and the constants named after it cover only
     * positions 114 to 124.
     */
    public static final int[] STYLEABLE_10 = {16842839, 16842926, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
            2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968611,
            2130968612, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968619,
            2130968620, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627,
            2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968646, 2130968669, 2130968689,
            2130968690, 2130968691, 2130968692, 2130968693, 2130968698, 2130968699, 2130968720, 2130968728,
            2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769,
            2130968770, 2130968772, 2130968794, 2130968810, 2130968811, 2130968812, 2130968817, 2130968819,
            2130968836, 2130968838, 2130968841, 2130968842, 2130968843, 2130968940, 2130968956, 2130969057,
            2130969058, 2130969059, 2130969060, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067,
            2130969068, 2130969069, 2130969070, 2130969071, 2130969125, 2130969126, 2130969127, 2130969133,
            2130969135, 2130969153, 2130969155, 2130969156, 2130969157, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969216, 2130969217, 2130969245, 2130969284, 2130969285, 2130969286, 2130969287,
            2130969289, 2130969290, 2130969291, 2130969292, 2130969295, 2130969296, 2130969328, 2130969329,
            2130969330, 2130969331, 2130969342, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
            2130969357, 2130969358, 2130969359, 2130969360, 2130969361};
    /**
     * Position 124 is the last entry of array 10, so adding an entry anywhere before the end moves
     * one or more of these eleven constants.
     */
    public static final int STYLEABLE_10_INDEX_114 = 114;
    public static final int STYLEABLE_10_INDEX_115 = 115;
    public static final int STYLEABLE_10_INDEX_116 = 116;
    public static final int STYLEABLE_10_INDEX_117 = 117;
    public static final int STYLEABLE_10_INDEX_118 = 118;
    public static final int STYLEABLE_10_INDEX_119 = 119;
    public static final int STYLEABLE_10_INDEX_120 = 120;
    public static final int STYLEABLE_10_INDEX_121 = 121;
    public static final int STYLEABLE_10_INDEX_122 = 122;
    public static final int STYLEABLE_10_INDEX_123 = 123;
    public static final int STYLEABLE_10_INDEX_124 = 124;

    /**
     * One entry, so 0 is its only valid position.
     */
    public static final int[] STYLEABLE_11 = {2130968636};
    public static final int STYLEABLE_11_INDEX_0 = 0;

    /**
     * Four entries, with a constant for every position, as is also the case for arrays 13, 15, 16,
     * 17, 20, 21, 22, 26 and 27.
     */
    public static final int[] STYLEABLE_12 = {16843015, 2130968694, 2130968700, 2130968701};
    public static final int STYLEABLE_12_INDEX_0 = 0;
    public static final int STYLEABLE_12_INDEX_1 = 1;
    public static final int STYLEABLE_12_INDEX_2 = 2;
    public static final int STYLEABLE_12_INDEX_3 = 3;

    /**
     * Nine entries, positions 0 to 8; its first value also opens array 24.
     */
    public static final int[] STYLEABLE_13 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968816, 2130968818, 2130969102, 2130969199};
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_13_INDEX_3 = 3;
    public static final int STYLEABLE_13_INDEX_4 = 4;
    public static final int STYLEABLE_13_INDEX_5 = 5;
    public static final int STYLEABLE_13_INDEX_6 = 6;
    public static final int STYLEABLE_13_INDEX_7 = 7;
    public static final int STYLEABLE_13_INDEX_8 = 8;

    /**
     * Four entries, but only positions 0 and 3 have constants; positions 1 and 2 have no name.
     */
    public static final int[] STYLEABLE_14 = {16842931, 16842996, 16842997, 16843137};
    public static final int STYLEABLE_14_INDEX_0 = 0;
    public static final int STYLEABLE_14_INDEX_3 = 3;

    /**
     * Two entries, both with constants.
     */
    public static final int[] STYLEABLE_15 = {16843436, 16843437};
    public static final int STYLEABLE_15_INDEX_0 = 0;
    public static final int STYLEABLE_15_INDEX_1 = 1;

    /**
     * Six entries; its values at positions 0 and 1 are the same as those at positions 1 and 2 of
     * array 17.
     */
    public static final int[] STYLEABLE_16 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int STYLEABLE_16_INDEX_0 = 0;
    public static final int STYLEABLE_16_INDEX_1 = 1;
    public static final int STYLEABLE_16_INDEX_2 = 2;
    public static final int STYLEABLE_16_INDEX_3 = 3;
    public static final int STYLEABLE_16_INDEX_4 = 4;
    public static final int STYLEABLE_16_INDEX_5 = 5;

    /**
     * 23 entries, and constants 0 to 22 cover all of them, so an insertion means renumbering every
     * constant from the new position onward.
     */
    public static final int[] STYLEABLE_17 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968610, 2130968628, 2130968629, 2130968638, 2130968781,
            2130968951, 2130968952, 2130969113, 2130969198, 2130969332};
    public static final int STYLEABLE_17_INDEX_0 = 0;
    public static final int STYLEABLE_17_INDEX_1 = 1;
    public static final int STYLEABLE_17_INDEX_2 = 2;
    public static final int STYLEABLE_17_INDEX_3 = 3;
    public static final int STYLEABLE_17_INDEX_4 = 4;
    public static final int STYLEABLE_17_INDEX_5 = 5;
    public static final int STYLEABLE_17_INDEX_6 = 6;
    public static final int STYLEABLE_17_INDEX_7 = 7;
    public static final int STYLEABLE_17_INDEX_8 = 8;
    public static final int STYLEABLE_17_INDEX_9 = 9;
    public static final int STYLEABLE_17_INDEX_10 = 10;
    public static final int STYLEABLE_17_INDEX_11 = 11;
    public static final int STYLEABLE_17_INDEX_12 = 12;
    public static final int STYLEABLE_17_INDEX_13 = 13;
    public static final int STYLEABLE_17_INDEX_14 = 14;
    public static final int STYLEABLE_17_INDEX_15 = 15;
    public static final int STYLEABLE_17_INDEX_16 = 16;
    public static final int STYLEABLE_17_INDEX_17 = 17;
    public static final int STYLEABLE_17_INDEX_18 = 18;
    public static final int STYLEABLE_17_INDEX_19 = 19;
    public static final int STYLEABLE_17_INDEX_20 = 20;
    public static final int STYLEABLE_17_INDEX_21 = 21;
    public static final int STYLEABLE_17_INDEX_22 = 22;

    /**
     * Nine entries; only positions 1, 5, 7 and 8 are named, leaving 0, 2, 3, 4 and 6 without
     * constants.
     */
    public static final int[] STYLEABLE_18 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969136, 2130969235};
    public static final int STYLEABLE_18_INDEX_1 = 1;
    public static final int STYLEABLE_18_INDEX_5 = 5;
    public static final int STYLEABLE_18_INDEX_7 = 7;
    public static final int STYLEABLE_18_INDEX_8 = 8;

    /**
     * Three entries, with constants for positions 0 and 2 only.
     */
    public static final int[] STYLEABLE_19 = {16843126, 16843465, 2130969119};
    public static final int STYLEABLE_19_INDEX_0 = 0;
    public static final int STYLEABLE_19_INDEX_2 = 2;

    /**
     * Two entries, both with constants.
     */
    public static final int[] STYLEABLE_20 = {2130969120, 2130969123};
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_1 = 1;

    /**
     * 17 entries, positions 0 to 16, each with a constant.
     */
    public static final int[] STYLEABLE_21 = {16842970, 16843039, 16843296, 16843364, 2130968748, 2130968777, 2130968808, 2130968919,
            2130968954, 2130968990, 2130969149, 2130969150, 2130969187, 2130969188, 2130969236, 2130969241,
            2130969345};
    public static final int STYLEABLE_21_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_1 = 1;
    public static final int STYLEABLE_21_INDEX_2 = 2;
    public static final int STYLEABLE_21_INDEX_3 = 3;
    public static final int STYLEABLE_21_INDEX_4 = 4;
    public static final int STYLEABLE_21_INDEX_5 = 5;
    public static final int STYLEABLE_21_INDEX_6 = 6;
    public static final int STYLEABLE_21_INDEX_7 = 7;
    public static final int STYLEABLE_21_INDEX_8 = 8;
    public static final int STYLEABLE_21_INDEX_9 = 9;
    public static final int STYLEABLE_21_INDEX_10 = 10;
    public static final int STYLEABLE_21_INDEX_11 = 11;
    public static final int STYLEABLE_21_INDEX_12 = 12;
    public static final int STYLEABLE_21_INDEX_13 = 13;
    public static final int STYLEABLE_21_INDEX_14 = 14;
    public static final int STYLEABLE_21_INDEX_15 = 15;
    public static final int STYLEABLE_21_INDEX_16 = 16;

    /**
     * Its last entry, 2130969134, also appears at position 22 of array 1 and position 17 of array
     * 24.
     */
    public static final int[] STYLEABLE_22 = {16842930, 16843126, 16843131, 16843362, 2130969134};
    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_22_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_3 = 3;
    public static final int STYLEABLE_22_INDEX_4 = 4;

    /**
     * 16 entries; positions 0 to 5 and 10 to 15 have constants, while 6 to 9 do not.
     */
    public static final int[] STYLEABLE_23 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968899, 2130968908, 2130969273, 2130969299};
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_23_INDEX_2 = 2;
    public static final int STYLEABLE_23_INDEX_3 = 3;
    public static final int STYLEABLE_23_INDEX_4 = 4;
    public static final int STYLEABLE_23_INDEX_5 = 5;
    public static final int STYLEABLE_23_INDEX_10 = 10;
    public static final int STYLEABLE_23_INDEX_11 = 11;
    public static final int STYLEABLE_23_INDEX_12 = 12;
    public static final int STYLEABLE_23_INDEX_13 = 13;
    public static final int STYLEABLE_23_INDEX_14 = 14;
    public static final int STYLEABLE_23_INDEX_15 = 15;

    /**
     * 30 entries, and every position except 1 has a constant. Positions 5 to 10 hold the same six
     * values as positions 3 to 8 of array 1.
     */
    public static final int[] STYLEABLE_24 = {16842927, 16843072, 2130968695, 2130968756, 2130968757, 2130968782, 2130968783, 2130968784,
            2130968785, 2130968786, 2130968787, 2130969079, 2130969080, 2130969095, 2130969103, 2130969108,
            2130969109, 2130969134, 2130969237, 2130969238, 2130969239, 2130969315, 2130969317, 2130969318,
            2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324};
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_3 = 3;
    public static final int STYLEABLE_24_INDEX_4 = 4;
    public static final int STYLEABLE_24_INDEX_5 = 5;
    public static final int STYLEABLE_24_INDEX_6 = 6;
    public static final int STYLEABLE_24_INDEX_7 = 7;
    public static final int STYLEABLE_24_INDEX_8 = 8;
    public static final int STYLEABLE_24_INDEX_9 = 9;
    public static final int STYLEABLE_24_INDEX_10 = 10;
    public static final int STYLEABLE_24_INDEX_11 = 11;
    public static final int STYLEABLE_24_INDEX_12 = 12;
    public static final int STYLEABLE_24_INDEX_13 = 13;
    public static final int STYLEABLE_24_INDEX_14 = 14;
    public static final int STYLEABLE_24_INDEX_15 = 15;
    public static final int STYLEABLE_24_INDEX_16 = 16;
    public static final int STYLEABLE_24_INDEX_17 = 17;
    public static final int STYLEABLE_24_INDEX_18 = 18;
    public static final int STYLEABLE_24_INDEX_19 = 19;
    public static final int STYLEABLE_24_INDEX_20 = 20;
    public static final int STYLEABLE_24_INDEX_21 = 21;
    public static final int STYLEABLE_24_INDEX_22 = 22;
    public static final int STYLEABLE_24_INDEX_23 = 23;
    public static final int STYLEABLE_24_INDEX_24 = 24;
    public static final int STYLEABLE_24_INDEX_25 = 25;
    public static final int STYLEABLE_24_INDEX_26 = 26;
    public static final int STYLEABLE_24_INDEX_27 = 27;
    public static final int STYLEABLE_24_INDEX_28 = 28;
    public static final int STYLEABLE_24_INDEX_29 = 29;

    /**
     * Five entries, named only at the first and last positions, 0 and 4.
     */
    public static final int[] STYLEABLE_25 = {16842752, 16842970, 2130969121, 2130969122, 2130969301};
    public static final int STYLEABLE_25_INDEX_0 = 0;
    public static final int STYLEABLE_25_INDEX_4 = 4;

    /**
     * Three entries, each with a constant.
     */
    public static final int[] STYLEABLE_26 = {16842964, 2130968656, 2130968657};
    public static final int STYLEABLE_26_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_2 = 2;

    /**
     * Three entries, each with a constant. Its first value, 16842960, is also at position 1 of
     * array 16 and position 2 of array 17, and its second value begins array 5.
     */
    public static final int[] STYLEABLE_27 = {16842960, 16842994, 16842995};
    public static final int STYLEABLE_27_INDEX_0 = 0;
    public static final int STYLEABLE_27_INDEX_1 = 1;
    public static final int STYLEABLE_27_INDEX_2 = 2;
}
