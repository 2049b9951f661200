/*
 * Holds a fixed table of int id arrays, plus int constants that give positions inside some of
 * those arrays; every member is static, so callers read them through the class, and abstract only
 * stops direct instantiation. Each non-empty array lists its values in strictly ascending order. A
 * constant named STYLEABLE_n_INDEX_k holds k, the position of an entry in STYLEABLE_n, so a lookup
 * reads STYLEABLE_n[STYLEABLE_n_INDEX_k]. An index constant only means something with its own
 * array, because the same id often sits at different positions in different arrays. The arrays are
 * built once, when the class is initialized, and every reader shares them; final fixes only each
 * reference, not the elements, so treat the contents as read-only.
 */
package app.resources;

// Attribute id arrays, each followed by the indices of the entries in it.
public abstract class StyleableIds {
    /**
     * STYLEABLE_1 has no index constants, so any position into it has to be counted by hand. Its
     * first two values, 2130968642 and 2130968649, are also the first two of STYLEABLE_5, so
     * positions 0 and 1 pick the same ids in both arrays. After that the arrays part ways:
     * 2130969080 is position 13 here but position 3 in STYLEABLE_5.
     */
    public static final int[] STYLEABLE_1 = new int[]{2130968642, 2130968649, 2130968650, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873,
            2130968874, 2130968912, 2130968930, 2130968931, 2130968962, 2130969080, 2130969087, 2130969093,
            2130969094, 2130969098, 2130969118, 2130969141, 2130969268, 2130969463, 2130969511, 2130969518,
            2130969519, 2130969715, 2130969719, 2130969848, 2130969862};
    /**
     * This is a one-element array, so the only valid position is 0; any other index, including -1,
     * throws ArrayIndexOutOfBoundsException. Its single value, 16842931, is also position 0 of
     * STYLEABLE_43, STYLEABLE_68 and STYLEABLE_101.
     */
    public static final int[] STYLEABLE_2 = new int[]{16842931};
    /**
     * 16843071 is position 0 here but position 3 in STYLEABLE_130 and position 4 in STYLEABLE_133,
     * so a position found for this id in one array cannot be reused in another.
     */
    public static final int[] STYLEABLE_3 = new int[]{16843071};
    /**
     * This array is empty: its length is 0, a loop over it runs no times, and any index throws
     * ArrayIndexOutOfBoundsException. STYLEABLE_14 is also empty but is a separate object, so the
     * two compare unequal with == and equal with java.util.Arrays.equals.
     */
    public static final int[] STYLEABLE_4 = new int[0];
    public static final int[] STYLEABLE_5 = new int[]{2130968642, 2130968649, 2130968805, 2130969080, 2130969719, 2130969862};
    public static final int[] STYLEABLE_6 = new int[]{2130968987, 2130969124};
    public static final int[] STYLEABLE_7 = new int[]{16842994, 2130968705, 2130968708, 2130969256, 2130969257, 2130969459, 2130969601, 2130969607};
    /**
     * This array holds the same six values, in the same order, as STYLEABLE_121, yet the two
     * fields refer to different array objects. So == between them is false, and a write into one
     * array's elements would not show in the other.
     */
    public static final int[] STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is position 1 here but position 0 in both STYLEABLE_10 and STYLEABLE_122, so code
     * that moves between these three arrays must use the index that belongs to each.
     */
    public static final int[] STYLEABLE_9 = new int[]{16842960, 16843161};
    public static final int[] STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130968962, 2130968988, 2130969246, 2130969247, 2130969705};
    public static final int[] STYLEABLE_12 = new int[]{2130969696, 2130969697, 2130969701, 2130969702};
    public static final int[] STYLEABLE_13 = new int[]{2130969242, 2130969243, 2130969244};
    /**
     * This is the second empty array; see STYLEABLE_4 for how it behaves. Passing it along gives
     * callers a length of 0 rather than null.
     */
    public static final int[] STYLEABLE_14 = new int[0];
    public static final int[] STYLEABLE_15 = new int[]{16843033, 2130969687, 2130969846, 2130969847};
    public static final int[] STYLEABLE_16 = new int[]{16843074, 2130969842, 2130969843, 2130969844};
    /**
     * 16842804 leads this array and also STYLEABLE_18, STYLEABLE_29, STYLEABLE_86, STYLEABLE_131
     * and STYLEABLE_133. It is the smallest value in each of them, so in every one of these arrays
     * it is read at position 0.
     */
    public static final int[] STYLEABLE_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * There are no index constants here. 2130969055 is position 16 in this array but position 12
     * in STYLEABLE_128, where STYLEABLE_128_INDEX_12 names it; the same holds for 2130969761, at
     * position 20 here and position 14 there.
     */
    public static final int[] STYLEABLE_18 = new int[]{16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968943, 2130968944,
            2130968945, 2130968946, 2130968948, 2130968949, 2130968950, 2130968951, 2130968966, 2130969019,
            2130969055, 2130969064, 2130969167, 2130969249, 2130969761, 2130969816};
    /**
     * This is the largest array here without index constants. Because the order is ascending,
     * inserting any new id between two existing values shifts every later position by one, and a
     * position counted by hand elsewhere would then read the wrong id.
     */
    public static final int[] STYLEABLE_19 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968635,
            2130968678, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968710, 2130968711,
            2130968748, 2130968759, 2130968818, 2130968819, 2130968820, 2130968822, 2130968823, 2130968824,
            2130968825, 2130968843, 2130968845, 2130968856, 2130968884, 2130968927, 2130968928, 2130968929,
            2130968933, 2130968938, 2130968955, 2130968956, 2130968959, 2130968960, 2130968961, 2130969093,
            2130969111, 2130969252, 2130969253, 2130969254, 2130969255, 2130969258, 2130969259, 2130969260,
            2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969488, 2130969489,
            2130969490, 2130969510, 2130969512, 2130969526, 2130969528, 2130969529, 2130969530, 2130969555,
            2130969556, 2130969557, 2130969558, 2130969679, 2130969680, 2130969727, 2130969784, 2130969786,
            2130969787, 2130969788, 2130969790, 2130969791, 2130969792, 2130969793, 2130969804, 2130969805,
            2130969865, 2130969866, 2130969869, 2130969870, 2130969914, 2130969928, 2130969929, 2130969930,
            2130969931, 2130969932, 2130969933, 2130969934, 2130969935, 2130969936, 2130969937};
    /**
     * This is the first array here that has index constants. It has twelve entries, positions 0 to
     * 11, and each one has its own constant; for example, STYLEABLE_20[STYLEABLE_20_INDEX_6] reads
     * 2130969095.
     */
    public static final int[] STYLEABLE_20 = new int[]{2130968643, 2130968653, 2130968654, 2130968656, 2130968657, 2130968658, 2130969095, 2130969096,
            2130969349, 2130969469, 2130969912, 2130969913};
    /**
     * STYLEABLE_20_INDEX_0 is a static final int set to a literal, so the Java compiler writes the
     * value 0 straight into any class that reads it. A change to the value here takes effect there
     * only after that class is compiled again.
     */
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_20_INDEX_2 = 2;
    public static final int STYLEABLE_20_INDEX_3 = 3;
    public static final int STYLEABLE_20_INDEX_4 = 4;
    public static final int STYLEABLE_20_INDEX_5 = 5;
    public static final int STYLEABLE_20_INDEX_6 = 6;
    public static final int STYLEABLE_20_INDEX_7 = 7;
    public static final int STYLEABLE_20_INDEX_8 = 8;
    public static final int STYLEABLE_20_INDEX_9 = 9;
    public static final int STYLEABLE_20_INDEX_10 = 10;
    /**
     * This is the highest valid position of STYLEABLE_20. The array's length is 12, so an index of
     * 12 would already throw ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_20_INDEX_11 = 11;

    /**
     * There are no index constants here. 16843065 is the only eight-digit value, and it sorts
     * first, at position 0, ahead of all the ten-digit ones.
     */
    public static final int[] STYLEABLE_21 = new int[]{16843065, 2130969085, 2130969119, 2130969390, 2130969594, 2130969596, 2130969878, 2130969881,
            2130969886};
    /**
     * The first two values, 2130968651 and 2130968962, are also the first two of STYLEABLE_99, so
     * positions 0 and 1 agree between these two arrays and no later position does.
     */
    public static final int[] STYLEABLE_22 = new int[]{2130968651, 2130968962, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010,
            2130969011, 2130969088, 2130969386, 2130969462, 2130969481, 2130969483, 2130969484, 2130969540};
    public static final int[] STYLEABLE_23 = new int[]{16843072, 2130969135};
    /**
     * This array has twenty-two entries, positions 0 to 21. Positions 13 to 19 hold exactly the
     * seven values of STYLEABLE_60, so STYLEABLE_24[13 + k] equals STYLEABLE_60[k] for k from 0 to
     * 6; for k = 2, both read 2130969296.
     */
    public static final int[] STYLEABLE_24 = new int[]{16843039, 16843040, 16843840, 2130968651, 2130968665, 2130968666, 2130968667, 2130968668,
            2130968669, 2130968671, 2130968672, 2130968673, 2130969073, 2130969294, 2130969295, 2130969296,
            2130969481, 2130969483, 2130969484, 2130969487, 2130969562, 2130969570};
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_1 = 1;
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
    /**
     * This is the last constant for STYLEABLE_24; position 20 reads 2130969562. Position 21, which
     * holds 2130969570, has no constant, so reading it takes the literal 21 or length - 1.
     */
    public static final int STYLEABLE_24_INDEX_20 = 20;

    public static final int[] STYLEABLE_25 = new int[]{2130968619};
    public static final int[] STYLEABLE_26 = new int[]{2130969525, 2130969593};
    /**
     * 2130968877 and 2130968880 appear in STYLEABLE_115 but not here. As a result, 2130968878 is
     * position 10 here but position 3 in STYLEABLE_115, and 2130968881 is position 12 here.
     */
    public static final int[] STYLEABLE_27 = new int[]{16843071, 16843072, 2130968725, 2130968726, 2130968727, 2130968729, 2130968730, 2130968731,
            2130968875, 2130968876, 2130968878, 2130968879, 2130968881};
    public static final int[] STYLEABLE_28 = new int[]{16843016, 2130968745, 2130968746, 2130968747};
    /**
     * This array has forty-two entries, positions 0 to 41. There is a constant for every position
     * except 38, which holds 2130969570; 2130969562, next to it at position 37, does have one.
     */
    public static final int[] STYLEABLE_29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968751, 2130968752,
            2130968756, 2130968757, 2130968760, 2130968761, 2130968762, 2130968764, 2130968765, 2130968766,
            2130968767, 2130968768, 2130968769, 2130968770, 2130968775, 2130968776, 2130968777, 2130968779,
            2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968976,
            2130969086, 2130969099, 2130969103, 2130969542, 2130969562, 2130969570, 2130969598, 2130969806,
            2130969821};
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_10 = 10;
    public static final int STYLEABLE_29_INDEX_11 = 11;
    public static final int STYLEABLE_29_INDEX_12 = 12;
    public static final int STYLEABLE_29_INDEX_13 = 13;
    public static final int STYLEABLE_29_INDEX_14 = 14;
    public static final int STYLEABLE_29_INDEX_15 = 15;
    public static final int STYLEABLE_29_INDEX_16 = 16;
    public static final int STYLEABLE_29_INDEX_17 = 17;
    public static final int STYLEABLE_29_INDEX_18 = 18;
    public static final int STYLEABLE_29_INDEX_19 = 19;
    public static final int STYLEABLE_29_INDEX_20 = 20;
    public static final int STYLEABLE_29_INDEX_21 = 21;
    public static final int STYLEABLE_29_INDEX_22 = 22;
    public static final int STYLEABLE_29_INDEX_23 = 23;
    public static final int STYLEABLE_29_INDEX_24 = 24;
    public static final int STYLEABLE_29_INDEX_25 = 25;
    public static final int STYLEABLE_29_INDEX_26 = 26;
    public static final int STYLEABLE_29_INDEX_27 = 27;
    public static final int STYLEABLE_29_INDEX_28 = 28;
    public static final int STYLEABLE_29_INDEX_29 = 29;
    public static final int STYLEABLE_29_INDEX_30 = 30;
    public static final int STYLEABLE_29_INDEX_31 = 31;
    public static final int STYLEABLE_29_INDEX_32 = 32;
    public static final int STYLEABLE_29_INDEX_33 = 33;
    public static final int STYLEABLE_29_INDEX_34 = 34;
    public static final int STYLEABLE_29_INDEX_35 = 35;
    public static final int STYLEABLE_29_INDEX_36 = 36;
    public static final int STYLEABLE_29_INDEX_37 = 37;
    /**
     * The constants jump from 37 to 39 here, so reading position 38 takes the literal index.
     * INDEX_39 reads 2130969598, and INDEX_41, the last, reads 2130969821.
     */
    public static final int STYLEABLE_29_INDEX_39 = 39;
    public static final int STYLEABLE_29_INDEX_40 = 40;
    public static final int STYLEABLE_29_INDEX_41 = 41;

    /**
     * 2130969559 and 2130969609 sit at positions 4 and 6 here but at 1 and 2 in STYLEABLE_75.
     * STYLEABLE_75_INDEX_1 used on this array would therefore read 2130968771.
     */
    public static final int[] STYLEABLE_30 = new int[]{2130968750, 2130968771, 2130968772, 2130968773, 2130969559, 2130969608, 2130969609};
    public static final int[] STYLEABLE_31 = new int[]{2130969120, 2130969122, 2130969123};
    /**
     * Both entries have constants. Using STYLEABLE_33's indices on this array would fail at
     * INDEX_2, because this array has length 2.
     */
    public static final int[] STYLEABLE_32 = new int[]{2130968794, 2130968797};
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_1 = 1;

    /**
     * 2130969332 is position 1 here and is the only entry of STYLEABLE_107, where
     * STYLEABLE_107_INDEX_0 picks it. The same id therefore needs index 1 in this array and index
     * 0 in that one.
     */
    public static final int[] STYLEABLE_33 = new int[]{2130968795, 2130969332, 2130969560};
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_2 = 2;

    public static final int[] STYLEABLE_34 = new int[]{2130968809, 2130968810, 2130968811, 2130968882, 2130968990, 2130968991, 2130968992, 2130968993,
            2130968994, 2130968995, 2130968996, 2130968997, 2130969004, 2130969066, 2130969352, 2130969550,
            2130969552, 2130969706, 2130969848, 2130969850, 2130969851, 2130969858, 2130969861, 2130969864};
    public static final int[] STYLEABLE_35 = new int[]{2130969180, 2130969181};
    public static final int[] STYLEABLE_36 = new int[]{16843173, 16843551, 16844359, 2130968620, 2130969163};
    public static final int[] STYLEABLE_37 = new int[]{16843015, 2130968702, 2130968712, 2130968713};
    /**
     * This array matches STYLEABLE_41 up to position 12. STYLEABLE_41 then adds 16843189 and
     * 16843190 after 16843072, so every later value shifts; for example, 16843551 is position 13
     * here but 15 there.
     */
    public static final int[] STYLEABLE_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968625,
            2130968660, 2130968661, 2130968662, 2130968744, 2130968864, 2130968865, 2130968942, 2130969035,
            2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043,
            2130969044, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969076, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
            2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
            2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
            2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
            2130969237, 2130969240, 2130969245, 2130969440, 2130969441, 2130969496, 2130969503, 2130969508,
            2130969520, 2130969521, 2130969522, 2130969889, 2130969891, 2130969893, 2130969919};
    /**
     * Like STYLEABLE_38 and STYLEABLE_41, this array starts with 16842948 at position 0. At
     * position 1, though, it holds 16842965 where they hold 16842960, so from position 1 onward
     * its positions line up with neither of them.
     */
    public static final int[] STYLEABLE_39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968660, 2130968661, 2130968662,
            2130968744, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968861, 2130968864,
            2130968865, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
            2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969076, 2130969174, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969225, 2130969226, 2130969227, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969240, 2130969241, 2130969245};
    public static final int[] STYLEABLE_40 = new int[]{2130968867, 2130969507};
    /**
     * Positions 0 to 12 match STYLEABLE_38 entry for entry. From position 13 on, each shared value
     * sits two places later here, and further insertions such as 2130968860 widen the gap:
     * 2130968864 is position 33 in STYLEABLE_38 but 36 here.
     */
    public static final int[] STYLEABLE_41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968624, 2130968625, 2130968660, 2130968661, 2130968662, 2130968744, 2130968860, 2130968864,
            2130968865, 2130968926, 2130968942, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
            2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047,
            2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969076, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969224, 2130969225,
            2130969226, 2130969227, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969240, 2130969245, 2130969440, 2130969441, 2130969496,
            2130969503, 2130969508, 2130969522, 2130969891, 2130969893};
    public static final int[] STYLEABLE_42 = new int[]{2130969162, 2130969704};
    public static final int[] STYLEABLE_43 = new int[]{16842931, 2130969177, 2130969178, 2130969179, 2130969228, 2130969238, 2130969239};
    public static final int[] STYLEABLE_44 = new int[]{2130968633, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968913,
            2130968914, 2130968915, 2130969388};
    public static final int[] STYLEABLE_45 = new int[]{2130968631, 2130968632, 2130968659, 2130968817, 2130968947, 2130969072, 2130969678, 2130969827};
    public static final int[] STYLEABLE_46 = new int[]{2130968962};
    public static final int[] STYLEABLE_47 = new int[]{2130968808, 2130968962, 2130968998, 2130969086, 2130969598, 2130969602};
    /**
     * Both entries have constants. The first value, 2130968663, is also the single entry of
     * STYLEABLE_50, so STYLEABLE_48_INDEX_0 and STYLEABLE_50_INDEX_0 are both 0 and read the same
     * id. STYLEABLE_48_INDEX_1 has no counterpart there.
     */
    public static final int[] STYLEABLE_48 = new int[]{2130968663, 2130968664};
    public static final int STYLEABLE_48_INDEX_0 = 0;
    public static final int STYLEABLE_48_INDEX_1 = 1;

    public static final int[] STYLEABLE_49 = new int[]{16842766, 2130968651, 2130968652, 2130968677, 2130968962, 2130968976, 2130969012, 2130969013,
            2130969086, 2130969097, 2130969351, 2130969517, 2130969542, 2130969562, 2130969570, 2130969598,
            2130969908};
    /**
     * This array has a single entry, so STYLEABLE_50_INDEX_0 is its only valid position. Using
     * STYLEABLE_48_INDEX_1 on it would throw, because the length is 1.
     */
    public static final int[] STYLEABLE_50 = new int[]{2130968663};
    public static final int STYLEABLE_50_INDEX_0 = 0;

    public static final int[] STYLEABLE_51 = new int[]{2130969152, 2130969250};
    public static final int[] STYLEABLE_52 = new int[]{2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062};
    public static final int[] STYLEABLE_53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969054, 2130969063, 2130969064, 2130969065,
            2130969898};
    /**
     * Each of the three entries has a constant: INDEX_0 reads 16843017, INDEX_1 reads 16843264,
     * and INDEX_2 reads 2130969067.
     */
    public static final int[] STYLEABLE_54 = new int[]{16843017, 16843264, 2130969067};
    public static final int STYLEABLE_54_INDEX_0 = 0;
    public static final int STYLEABLE_54_INDEX_1 = 1;
    public static final int STYLEABLE_54_INDEX_2 = 2;

    /**
     * STYLEABLE_56 is this array without its middle value, 16842960. So 16842961 is position 2
     * here but position 1 there, while 16842755 stays at position 0 in both.
     */
    public static final int[] STYLEABLE_55 = new int[]{16842755, 16842960, 16842961};
    public static final int[] STYLEABLE_56 = new int[]{16842755, 16842961};
    public static final int[] STYLEABLE_57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_58 = new int[]{16843173, 16844052};
    public static final int[] STYLEABLE_59 = new int[]{2130968622, 2130968674, 2130968696, 2130968883, 2130968903, 2130969112, 2130969113, 2130969114,
            2130969115, 2130969479, 2130969544, 2130969545, 2130969546, 2130969921};
    /**
     * Its seven values are positions 13 to 19 of STYLEABLE_24, in the same order, so an index into
     * this array equals the STYLEABLE_24 index minus 13. For example, 2130969481 is position 3
     * here and position 16 there.
     */
    public static final int[] STYLEABLE_60 = new int[]{2130969294, 2130969295, 2130969296, 2130969481, 2130969483, 2130969484, 2130969487};
    public static final int[] STYLEABLE_61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968905, 2130969070, 2130969440, 2130969442, 2130969889, 2130969891,
            2130969893};
    /**
     * This array matches STYLEABLE_64 in positions 0 to 15. After that it holds 2130969923 to
     * 2130969927, while STYLEABLE_64 holds 2130969922 to 2130969926, so position 16 reads
     * 2130969923 here but 2130969922 there.
     */
    public static final int[] STYLEABLE_62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968905, 2130969070, 2130969440, 2130969442, 2130969891, 2130969893, 2130969923,
            2130969924, 2130969925, 2130969926, 2130969927};
    public static final int[] STYLEABLE_63 = new int[]{2130968905, 2130968942, 2130969070, 2130969160, 2130969442, 2130969496, 2130969498, 2130969499,
            2130969500, 2130969501, 2130969610, 2130969891};
    /**
     * 2130969926 is the last entry, position 20. In STYLEABLE_62 the same id is position 19, so
     * the shared tail values sit one place later in this array.
     */
    public static final int[] STYLEABLE_64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968905, 2130969070, 2130969440, 2130969442, 2130969891, 2130969893, 2130969922,
            2130969923, 2130969924, 2130969925, 2130969926};
    public static final int[] STYLEABLE_65 = new int[]{2130969070, 2130969442, 2130969443, 2130969444, 2130969471, 2130969473, 2130969474, 2130969895,
            2130969896, 2130969897, 2130969916, 2130969917, 2130969918};
    /**
     * This array starts with 16842948 and then jumps to 16842996. It shares position 0 with
     * STYLEABLE_38, STYLEABLE_39 and STYLEABLE_41, but not position 1.
     */
    public static final int[] STYLEABLE_66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968660, 2130968661, 2130968662, 2130968744, 2130968864, 2130968865, 2130969076, 2130969182,
            2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
            2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
            2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969229, 2130969230, 2130969231, 2130969232,
            2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969240, 2130969245, 2130969350,
            2130969354, 2130969389, 2130969393};
    public static final int[] STYLEABLE_67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968931, 2130968936, 2130969384, 2130969597};
    public static final int[] STYLEABLE_68 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_69 = new int[]{2130969117, 2130969121};
    public static final int[] STYLEABLE_70 = new int[]{16843436, 16843437};
    public static final int[] STYLEABLE_71 = new int[]{2130968644, 2130968645, 2130968646, 2130968647};
    public static final int[] STYLEABLE_72 = new int[]{2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309};
    /**
     * There are six entries and six constants, INDEX_0 to INDEX_5, so every position has a name;
     * the last one, INDEX_5, reads 2130969606.
     */
    public static final int[] STYLEABLE_73 = new int[]{16843296, 16843916, 2130969603, 2130969604, 2130969605, 2130969606};
    public static final int STYLEABLE_73_INDEX_0 = 0;
    public static final int STYLEABLE_73_INDEX_1 = 1;
    public static final int STYLEABLE_73_INDEX_2 = 2;
    public static final int STYLEABLE_73_INDEX_3 = 3;
    public static final int STYLEABLE_73_INDEX_4 = 4;
    public static final int STYLEABLE_73_INDEX_5 = 5;

    /**
     * This array has twenty-two entries. Constants exist for positions 0 to 16 and 19 to 21, but
     * not for 17 and 18, which hold 2130969562 and 2130969570. Positions 1 to 4 hold the same
     * values as positions 0 to 3 of STYLEABLE_77, so STYLEABLE_74_INDEX_1 and STYLEABLE_77_INDEX_0
     * both read 16843191.
     */
    public static final int[] STYLEABLE_74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968651, 2130968652, 2130968891,
            2130968962, 2130969098, 2130969100, 2130969101, 2130969102, 2130969104, 2130969105, 2130969542,
            2130969562, 2130969570, 2130969707, 2130969708, 2130969863};
    public static final int STYLEABLE_74_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_2 = 2;
    public static final int STYLEABLE_74_INDEX_3 = 3;
    public static final int STYLEABLE_74_INDEX_4 = 4;
    public static final int STYLEABLE_74_INDEX_5 = 5;
    public static final int STYLEABLE_74_INDEX_6 = 6;
    public static final int STYLEABLE_74_INDEX_7 = 7;
    public static final int STYLEABLE_74_INDEX_8 = 8;
    public static final int STYLEABLE_74_INDEX_9 = 9;
    public static final int STYLEABLE_74_INDEX_10 = 10;
    public static final int STYLEABLE_74_INDEX_11 = 11;
    public static final int STYLEABLE_74_INDEX_12 = 12;
    public static final int STYLEABLE_74_INDEX_13 = 13;
    public static final int STYLEABLE_74_INDEX_14 = 14;
    public static final int STYLEABLE_74_INDEX_15 = 15;
    public static final int STYLEABLE_74_INDEX_16 = 16;
    /**
     * After INDEX_16, the next constant is 19, which reads 2130969707. Positions 17 and 18 can
     * only be reached with literal indices.
     */
    public static final int STYLEABLE_74_INDEX_19 = 19;
    public static final int STYLEABLE_74_INDEX_20 = 20;
    public static final int STYLEABLE_74_INDEX_21 = 21;

    /**
     * All three positions have constants. 2130968749 at position 0 is not in STYLEABLE_30, which
     * starts at 2130968750, so only positions 1 and 2 have counterparts there.
     */
    public static final int[] STYLEABLE_75 = new int[]{2130968749, 2130969559, 2130969609};
    public static final int STYLEABLE_75_INDEX_0 = 0;
    public static final int STYLEABLE_75_INDEX_1 = 1;
    public static final int STYLEABLE_75_INDEX_2 = 2;

    /**
     * This array has ten entries, positions 0 to 9. There are no constants for position 0
     * (16843277) or position 5 (2130969468), so the constants below run from 1 to 4 and from 6 to
     * 9.
     */
    public static final int[] STYLEABLE_76 = new int[]{16843277, 2130968917, 2130968918, 2130968919, 2130968920, 2130969468, 2130969527, 2130969939,
            2130969940, 2130969941};
    /**
     * The lowest constant for STYLEABLE_76 is 1, not 0; STYLEABLE_76[STYLEABLE_76_INDEX_1] reads
     * 2130968917.
     */
    public static final int STYLEABLE_76_INDEX_1 = 1;
    public static final int STYLEABLE_76_INDEX_2 = 2;
    public static final int STYLEABLE_76_INDEX_3 = 3;
    public static final int STYLEABLE_76_INDEX_4 = 4;
    public static final int STYLEABLE_76_INDEX_6 = 6;
    public static final int STYLEABLE_76_INDEX_7 = 7;
    public static final int STYLEABLE_76_INDEX_8 = 8;
    public static final int STYLEABLE_76_INDEX_9 = 9;

    /**
     * This array has ten entries and a constant for each of positions 0 to 9. INDEX_9 reads
     * 2130969158, which is also position 11 of STYLEABLE_99.
     */
    public static final int[] STYLEABLE_77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969133, 2130969145, 2130969146, 2130969153,
            2130969154, 2130969158};
    public static final int STYLEABLE_77_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_1 = 1;
    public static final int STYLEABLE_77_INDEX_2 = 2;
    public static final int STYLEABLE_77_INDEX_3 = 3;
    public static final int STYLEABLE_77_INDEX_4 = 4;
    public static final int STYLEABLE_77_INDEX_5 = 5;
    public static final int STYLEABLE_77_INDEX_6 = 6;
    public static final int STYLEABLE_77_INDEX_7 = 7;
    public static final int STYLEABLE_77_INDEX_8 = 8;
    public static final int STYLEABLE_77_INDEX_9 = 9;

    public static final int[] STYLEABLE_78 = new int[]{16843237, 2130968728, 2130968751, 2130968753, 2130968754, 2130968755, 2130968756, 2130969542,
            2130969562, 2130969570, 2130969698, 2130969707, 2130969708};
    /**
     * This array has eleven entries, and every position has a constant except 5, which holds
     * 2130968712. STYLEABLE_82 holds 2130968712 and 2130969909 at positions 0 and 1, which are
     * positions 5 and 10 here, so STYLEABLE_82_INDEX_1 used on this array would read 2130968702
     * instead.
     */
    public static final int[] STYLEABLE_79 = new int[]{16843015, 2130968702, 2130968704, 2130968706, 2130968707, 2130968712, 2130968743, 2130968758,
            2130968978, 2130968984, 2130969909};
    public static final int STYLEABLE_79_INDEX_0 = 0;
    public static final int STYLEABLE_79_INDEX_1 = 1;
    public static final int STYLEABLE_79_INDEX_2 = 2;
    public static final int STYLEABLE_79_INDEX_3 = 3;
    public static final int STYLEABLE_79_INDEX_4 = 4;
    /**
     * The constants for STYLEABLE_79 skip from 4 to 6; INDEX_6 reads 2130968743.
     */
    public static final int STYLEABLE_79_INDEX_6 = 6;
    public static final int STYLEABLE_79_INDEX_7 = 7;
    public static final int STYLEABLE_79_INDEX_8 = 8;
    public static final int STYLEABLE_79_INDEX_9 = 9;
    public static final int STYLEABLE_79_INDEX_10 = 10;

    public static final int[] STYLEABLE_80 = new int[]{2130969699, 2130969700};
    public static final int[] STYLEABLE_81 = new int[]{2130968932, 2130968934, 2130968935, 2130968937, 2130969168};
    /**
     * Both positions have constants. 2130969909 is position 1 here and is the only entry of
     * STYLEABLE_125, where it is position 0.
     */
    public static final int[] STYLEABLE_82 = new int[]{2130968712, 2130969909};
    public static final int STYLEABLE_82_INDEX_0 = 0;
    public static final int STYLEABLE_82_INDEX_1 = 1;

    /**
     * This pair of ids appears together in several larger arrays: at positions 20 and 21 of
     * STYLEABLE_24, 37 and 38 of STYLEABLE_29, 17 and 18 of STYLEABLE_74, 8 and 9 of
     * STYLEABLE_118, 28 and 29 of STYLEABLE_101, and 57 and 58 of STYLEABLE_130.
     * STYLEABLE_83_INDEX_0 and INDEX_1 carry over to none of them.
     */
    public static final int[] STYLEABLE_83 = new int[]{2130969562, 2130969570};
    public static final int STYLEABLE_83_INDEX_0 = 0;
    public static final int STYLEABLE_83_INDEX_1 = 1;

    public static final int[] STYLEABLE_84 = new int[]{2130969830, 2130969831, 2130969832, 2130969882, 2130969883, 2130969884};
    /**
     * This array differs from STYLEABLE_86 only at position 0, which holds 16843958 here and
     * 16842804 there. Positions 1 and 2 hold the same two ids in both, so INDEX_1 and INDEX_2 of
     * either array pick the same values from both.
     */
    public static final int[] STYLEABLE_85 = new int[]{16843958, 16844159, 2130969249};
    public static final int STYLEABLE_85_INDEX_0 = 0;
    public static final int STYLEABLE_85_INDEX_1 = 1;
    public static final int STYLEABLE_85_INDEX_2 = 2;

    /**
     * Position 2 holds 2130969249, which is position 19 of STYLEABLE_18, so the constant
     * STYLEABLE_86_INDEX_2 does not reach that id there.
     */
    public static final int[] STYLEABLE_86 = new int[]{16842804, 16844159, 2130969249};
    public static final int STYLEABLE_86_INDEX_0 = 0;
    public static final int STYLEABLE_86_INDEX_1 = 1;
    public static final int STYLEABLE_86_INDEX_2 = 2;

    public static final int[] STYLEABLE_87 = new int[]{2130968796, 2130969161};
    public static final int[] STYLEABLE_88 = new int[]{2130969269, 2130969271, 2130969462, 2130969716, 2130969849};
    public static final int[] STYLEABLE_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968868,
            2130969104, 2130969105, 2130969470, 2130969595, 2130969872};
    public static final int[] STYLEABLE_91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969516, 2130969709};
    public static final int[] STYLEABLE_92 = new int[]{2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399};
    public static final int[] STYLEABLE_93 = new int[]{2130968624, 2130968625, 2130968942, 2130969439, 2130969441, 2130969496, 2130969520, 2130969521,
            2130969522, 2130969891};
    public static final int[] STYLEABLE_94 = new int[]{2130969472, 2130969475};
    public static final int[] STYLEABLE_95 = new int[]{2130968629, 2130968904, 2130969174, 2130969400, 2130969440, 2130969599};
    public static final int[] STYLEABLE_96 = new int[]{2130968921, 2130969175};
    public static final int[] STYLEABLE_97 = new int[]{2130969758, 2130969759, 2130969760};
    public static final int[] STYLEABLE_98 = new int[]{16843093, 16843097, 16843173, 2130969293, 2130969562};
    public static final int[] STYLEABLE_99 = new int[]{2130968651, 2130968962, 2130969131, 2130969132, 2130969137, 2130969138, 2130969142, 2130969143,
            2130969144, 2130969156, 2130969157, 2130969158, 2130969166, 2130969385};
    public static final int[] STYLEABLE_100 = new int[]{2130969079, 2130969140, 2130969387, 2130969481, 2130969487};
    /**
     * This array has thirty-five entries, positions 0 to 34. The constants cover all of them
     * except 28 and 29, which hold 2130969562 and 2130969570.
     */
    public static final int[] STYLEABLE_101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968680, 2130968934, 2130968935, 2130968953,
            2130968962, 2130969079, 2130969132, 2130969134, 2130969136, 2130969137, 2130969138, 2130969139,
            2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151,
            2130969155, 2130969158, 2130969159, 2130969385, 2130969562, 2130969570, 2130969710, 2130969711,
            2130969712, 2130969713, 2130969873};
    public static final int STYLEABLE_101_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_3 = 3;
    public static final int STYLEABLE_101_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_5 = 5;
    public static final int STYLEABLE_101_INDEX_6 = 6;
    public static final int STYLEABLE_101_INDEX_7 = 7;
    public static final int STYLEABLE_101_INDEX_8 = 8;
    public static final int STYLEABLE_101_INDEX_9 = 9;
    public static final int STYLEABLE_101_INDEX_10 = 10;
    public static final int STYLEABLE_101_INDEX_11 = 11;
    public static final int STYLEABLE_101_INDEX_12 = 12;
    public static final int STYLEABLE_101_INDEX_13 = 13;
    public static final int STYLEABLE_101_INDEX_14 = 14;
    public static final int STYLEABLE_101_INDEX_15 = 15;
    public static final int STYLEABLE_101_INDEX_16 = 16;
    public static final int STYLEABLE_101_INDEX_17 = 17;
    public static final int STYLEABLE_101_INDEX_18 = 18;
    public static final int STYLEABLE_101_INDEX_19 = 19;
    public static final int STYLEABLE_101_INDEX_20 = 20;
    public static final int STYLEABLE_101_INDEX_21 = 21;
    public static final int STYLEABLE_101_INDEX_22 = 22;
    public static final int STYLEABLE_101_INDEX_23 = 23;
    public static final int STYLEABLE_101_INDEX_24 = 24;
    public static final int STYLEABLE_101_INDEX_25 = 25;
    public static final int STYLEABLE_101_INDEX_26 = 26;
    public static final int STYLEABLE_101_INDEX_27 = 27;
    /**
     * The next constant after INDEX_27 is 30, which reads 2130969710. INDEX_34, the last, reads
     * 2130969873.
     */
    public static final int STYLEABLE_101_INDEX_30 = 30;
    public static final int STYLEABLE_101_INDEX_31 = 31;
    public static final int STYLEABLE_101_INDEX_32 = 32;
    public static final int STYLEABLE_101_INDEX_33 = 33;
    public static final int STYLEABLE_101_INDEX_34 = 34;

    public static final int[] STYLEABLE_102 = new int[]{2130968793, 2130969757};
    public static final int[] STYLEABLE_103 = new int[]{2130968634, 2130968939, 2130968940, 2130968941, 2130969248, 2130969346, 2130969353, 2130969445,
            2130969466, 2130969477, 2130969543, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686,
            2130969874, 2130969875, 2130969876};
    public static final int[] STYLEABLE_104 = new int[]{16843126, 16843465, 2130969478};
    public static final int[] STYLEABLE_105 = new int[]{2130969695};
    public static final int[] STYLEABLE_106 = new int[]{16842972, 16843551, 2130969216, 2130969440, 2130969919};
    public static final int[] STYLEABLE_107 = new int[]{2130969332};
    public static final int STYLEABLE_107_INDEX_0 = 0;

    public static final int[] STYLEABLE_108 = new int[]{2130969391, 2130969911};
    public static final int[] STYLEABLE_109 = new int[]{2130969480, 2130969486};
    public static final int[] STYLEABLE_110 = new int[]{16842948, 16842987, 16842993, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018,
            2130969176, 2130969541, 2130969677, 2130969688};
    /**
     * This array has a single entry, so its only constant is 0. The array's length of 1 is also
     * the first index that throws.
     */
    public static final int[] STYLEABLE_111 = new int[]{2130969125};
    public static final int STYLEABLE_111_INDEX_0 = 0;

    public static final int[] STYLEABLE_112 = new int[]{2130968670};
    public static final int STYLEABLE_112_INDEX_0 = 0;

    public static final int[] STYLEABLE_113 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968798, 2130968859, 2130968922, 2130969075,
            2130969106, 2130969173, 2130969523, 2130969524, 2130969553, 2130969554, 2130969714, 2130969723,
            2130969920};
    /**
     * This array has ten entries and a constant for every position. Up to position 4, the value is
     * 2130968886 plus the index (position 4 holds 2130968890). Position 5 holds 2130968892, so
     * from there on that sum is off by one.
     */
    public static final int[] STYLEABLE_114 = new int[]{2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968892, 2130968893, 2130968894,
            2130968895, 2130968896};
    public static final int STYLEABLE_114_INDEX_0 = 0;
    public static final int STYLEABLE_114_INDEX_1 = 1;
    public static final int STYLEABLE_114_INDEX_2 = 2;
    public static final int STYLEABLE_114_INDEX_3 = 3;
    public static final int STYLEABLE_114_INDEX_4 = 4;
    public static final int STYLEABLE_114_INDEX_5 = 5;
    public static final int STYLEABLE_114_INDEX_6 = 6;
    public static final int STYLEABLE_114_INDEX_7 = 7;
    public static final int STYLEABLE_114_INDEX_8 = 8;
    public static final int STYLEABLE_114_INDEX_9 = 9;

    public static final int[] STYLEABLE_115 = new int[]{2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130969562,
            2130969570, 2130969707, 2130969708};
    public static final int[] STYLEABLE_116 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969077, 2130969078, 2130969164, 2130969165,
            2130969828, 2130969829, 2130969833, 2130969834, 2130969835, 2130969839, 2130969840, 2130969841,
            2130969845, 2130969878, 2130969879, 2130969880, 2130969885};
    public static final int[] STYLEABLE_117 = new int[]{2130969674, 2130969675, 2130969676};
    /**
     * This array has ten entries and a constant for each. Unlike several larger arrays here, it
     * names both 2130969562 and 2130969570, at INDEX_8 and INDEX_9.
     */
    public static final int[] STYLEABLE_118 = new int[]{16843039, 2130968612, 2130968626, 2130968648, 2130968651, 2130968652, 2130968962, 2130969347,
            2130969562, 2130969570};
    public static final int STYLEABLE_118_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_1 = 1;
    public static final int STYLEABLE_118_INDEX_2 = 2;
    public static final int STYLEABLE_118_INDEX_3 = 3;
    public static final int STYLEABLE_118_INDEX_4 = 4;
    public static final int STYLEABLE_118_INDEX_5 = 5;
    public static final int STYLEABLE_118_INDEX_6 = 6;
    public static final int STYLEABLE_118_INDEX_7 = 7;
    public static final int STYLEABLE_118_INDEX_8 = 8;
    public static final int STYLEABLE_118_INDEX_9 = 9;

    public static final int[] STYLEABLE_119 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969511};
    public static final int[] STYLEABLE_120 = new int[]{16842960, 2130968866};
    public static final int[] STYLEABLE_121 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_122 = new int[]{16843161};
    public static final int[] STYLEABLE_123 = new int[]{2130968923};
    public static final int[] STYLEABLE_124 = new int[]{16843044, 16843045, 16843074, 2130969600, 2130969681, 2130969725, 2130969726, 2130969728,
            2130969836, 2130969837, 2130969838, 2130969877, 2130969887, 2130969888};
    public static final int[] STYLEABLE_125 = new int[]{2130969909};
    /**
     * All three positions have constants. 16842994, read through INDEX_1, is also position 1 of
     * STYLEABLE_140 and position 0 of STYLEABLE_7.
     */
    public static final int[] STYLEABLE_126 = new int[]{16842754, 16842994, 16843087};
    public static final int STYLEABLE_126_INDEX_0 = 0;
    public static final int STYLEABLE_126_INDEX_1 = 1;
    public static final int STYLEABLE_126_INDEX_2 = 2;

    public static final int[] STYLEABLE_127 = new int[]{2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736,
            2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744,
            2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969752, 2130969754,
            2130969755, 2130969756};
    /**
     * This array has sixteen entries, positions 0 to 15. Constants cover only 0 to 10, 12 and 14,
     * so positions 11 (16844165), 13 (2130969064) and 15 (2130969816) need literal indices.
     */
    public static final int[] STYLEABLE_128 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969055, 2130969064, 2130969761, 2130969816};
    public static final int STYLEABLE_128_INDEX_0 = 0;
    public static final int STYLEABLE_128_INDEX_1 = 1;
    public static final int STYLEABLE_128_INDEX_2 = 2;
    public static final int STYLEABLE_128_INDEX_3 = 3;
    public static final int STYLEABLE_128_INDEX_4 = 4;
    public static final int STYLEABLE_128_INDEX_5 = 5;
    public static final int STYLEABLE_128_INDEX_6 = 6;
    public static final int STYLEABLE_128_INDEX_7 = 7;
    public static final int STYLEABLE_128_INDEX_8 = 8;
    public static final int STYLEABLE_128_INDEX_9 = 9;
    public static final int STYLEABLE_128_INDEX_10 = 10;
    /**
     * INDEX_12 reads 2130969055 and INDEX_14 reads 2130969761; the values on either side of them
     * have no constants.
     */
    public static final int STYLEABLE_128_INDEX_12 = 12;
    public static final int STYLEABLE_128_INDEX_14 = 14;

    public static final int[] STYLEABLE_129 = new int[]{2130969811};
    public static final int STYLEABLE_129_INDEX_0 = 0;

    /**
     * This array has sixty-seven entries, positions 0 to 66. Constants exist for all of them
     * except 57 and 58, which hold 2130969562 and 2130969570.
     */
    public static final int[] STYLEABLE_130 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968685, 2130968686,
            2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694,
            2130968695, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968968,
            2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968979, 2130968980, 2130968981,
            2130968982, 2130968983, 2130968985, 2130968986, 2130968989, 2130969081, 2130969082, 2130969083,
            2130969084, 2130969089, 2130969090, 2130969091, 2130969092, 2130969491, 2130969492, 2130969493,
            2130969494, 2130969495, 2130969504, 2130969505, 2130969506, 2130969513, 2130969514, 2130969515,
            2130969562, 2130969570, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969720,
            2130969721, 2130969722};
    public static final int STYLEABLE_130_INDEX_0 = 0;
    public static final int STYLEABLE_130_INDEX_1 = 1;
    public static final int STYLEABLE_130_INDEX_2 = 2;
    public static final int STYLEABLE_130_INDEX_3 = 3;
    public static final int STYLEABLE_130_INDEX_4 = 4;
    public static final int STYLEABLE_130_INDEX_5 = 5;
    public static final int STYLEABLE_130_INDEX_6 = 6;
    public static final int STYLEABLE_130_INDEX_7 = 7;
    public static final int STYLEABLE_130_INDEX_8 = 8;
    public static final int STYLEABLE_130_INDEX_9 = 9;
    public static final int STYLEABLE_130_INDEX_10 = 10;
    public static final int STYLEABLE_130_INDEX_11 = 11;
    public static final int STYLEABLE_130_INDEX_12 = 12;
    public static final int STYLEABLE_130_INDEX_13 = 13;
    public static final int STYLEABLE_130_INDEX_14 = 14;
    public static final int STYLEABLE_130_INDEX_15 = 15;
    public static final int STYLEABLE_130_INDEX_16 = 16;
    public static final int STYLEABLE_130_INDEX_17 = 17;
    public static final int STYLEABLE_130_INDEX_18 = 18;
    public static final int STYLEABLE_130_INDEX_19 = 19;
    public static final int STYLEABLE_130_INDEX_20 = 20;
    public static final int STYLEABLE_130_INDEX_21 = 21;
    public static final int STYLEABLE_130_INDEX_22 = 22;
    public static final int STYLEABLE_130_INDEX_23 = 23;
    public static final int STYLEABLE_130_INDEX_24 = 24;
    public static final int STYLEABLE_130_INDEX_25 = 25;
    public static final int STYLEABLE_130_INDEX_26 = 26;
    public static final int STYLEABLE_130_INDEX_27 = 27;
    public static final int STYLEABLE_130_INDEX_28 = 28;
    public static final int STYLEABLE_130_INDEX_29 = 29;
    public static final int STYLEABLE_130_INDEX_30 = 30;
    public static final int STYLEABLE_130_INDEX_31 = 31;
    public static final int STYLEABLE_130_INDEX_32 = 32;
    public static final int STYLEABLE_130_INDEX_33 = 33;
    public static final int STYLEABLE_130_INDEX_34 = 34;
    public static final int STYLEABLE_130_INDEX_35 = 35;
    public static final int STYLEABLE_130_INDEX_36 = 36;
    public static final int STYLEABLE_130_INDEX_37 = 37;
    public static final int STYLEABLE_130_INDEX_38 = 38;
    public static final int STYLEABLE_130_INDEX_39 = 39;
    public static final int STYLEABLE_130_INDEX_40 = 40;
    public static final int STYLEABLE_130_INDEX_41 = 41;
    public static final int STYLEABLE_130_INDEX_42 = 42;
    public static final int STYLEABLE_130_INDEX_43 = 43;
    public static final int STYLEABLE_130_INDEX_44 = 44;
    public static final int STYLEABLE_130_INDEX_45 = 45;
    public static final int STYLEABLE_130_INDEX_46 = 46;
    public static final int STYLEABLE_130_INDEX_47 = 47;
    public static final int STYLEABLE_130_INDEX_48 = 48;
    public static final int STYLEABLE_130_INDEX_49 = 49;
    public static final int STYLEABLE_130_INDEX_50 = 50;
    public static final int STYLEABLE_130_INDEX_51 = 51;
    public static final int STYLEABLE_130_INDEX_52 = 52;
    public static final int STYLEABLE_130_INDEX_53 = 53;
    public static final int STYLEABLE_130_INDEX_54 = 54;
    public static final int STYLEABLE_130_INDEX_55 = 55;
    public static final int STYLEABLE_130_INDEX_56 = 56;
    /**
     * The constants resume at 59 after INDEX_56. STYLEABLE_130[STYLEABLE_130_INDEX_59] reads
     * 2130969690, and INDEX_66, the last, reads 2130969722.
     */
    public static final int STYLEABLE_130_INDEX_59 = 59;
    public static final int STYLEABLE_130_INDEX_60 = 60;
    public static final int STYLEABLE_130_INDEX_61 = 61;
    public static final int STYLEABLE_130_INDEX_62 = 62;
    public static final int STYLEABLE_130_INDEX_63 = 63;
    public static final int STYLEABLE_130_INDEX_64 = 64;
    public static final int STYLEABLE_130_INDEX_65 = 65;
    public static final int STYLEABLE_130_INDEX_66 = 66;

    /**
     * There are three entries and three constants. INDEX_0 reads 16842804, which is also position
     * 0 of STYLEABLE_86, so for that one value the two arrays' INDEX_0 agree; at positions 1 and 2
     * they do not.
     */
    public static final int[] STYLEABLE_131 = new int[]{16842804, 2130968974, 2130968975};
    public static final int STYLEABLE_131_INDEX_0 = 0;
    public static final int STYLEABLE_131_INDEX_1 = 1;
    public static final int STYLEABLE_131_INDEX_2 = 2;

    public static final int[] STYLEABLE_132 = new int[]{16842927, 16843072, 2130968703, 2130968806, 2130968807, 2130968869, 2130968870, 2130968871,
            2130968872, 2130968873, 2130968874, 2130969268, 2130969270, 2130969348, 2130969385, 2130969460,
            2130969461, 2130969511, 2130969715, 2130969717, 2130969718, 2130969848, 2130969852, 2130969853,
            2130969854, 2130969855, 2130969856, 2130969857, 2130969859, 2130969860};
    public static final int[] STYLEABLE_133 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968651};
    public static final int[] STYLEABLE_134 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969889};
    public static final int[] STYLEABLE_135 = new int[]{16842960, 2130968641, 2130968862, 2130968863, 2130968957, 2130969175, 2130969437, 2130969496,
            2130969689, 2130969890, 2130969892};
    public static final int[] STYLEABLE_136 = new int[]{2130968866, 2130969536, 2130969537, 2130969538, 2130969539};
    public static final int[] STYLEABLE_137 = new int[]{16842752, 16842970, 2130969482, 2130969485, 2130969826};
    public static final int[] STYLEABLE_138 = new int[]{16842964, 2130968651, 2130968652};
    /**
     * The single value, 16842948, is position 0 of STYLEABLE_38, STYLEABLE_39, STYLEABLE_41,
     * STYLEABLE_66 and STYLEABLE_110, but position 1 of STYLEABLE_67.
     */
    public static final int[] STYLEABLE_139 = new int[]{16842948};
    /**
     * 16842960 leads this array, as it does STYLEABLE_9, STYLEABLE_120 and STYLEABLE_135. It is
     * position 1 in STYLEABLE_38, STYLEABLE_55 and STYLEABLE_89, and position 2 in STYLEABLE_90.
     */
    public static final int[] STYLEABLE_140 = new int[]{16842960, 16842994, 16842995};
}
