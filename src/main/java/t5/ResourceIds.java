/*
 * Holds only public static final data: 124 int index constants with values from 0 to 27, then 65
 * int arrays of attribute identifiers. Nothing here computes or changes a value; reading code
 * pairs one array with one index constant to reach the position an attribute occupies in that
 * array. Each index has meaning only with its own array. The same small number therefore recurs
 * across many constants, and one identifier can sit at different positions in different arrays.
 */
package t5;

// Styleable attribute arrays and the indices of attributes within them.
public final class ResourceIds {

    /**
     * Each of these ints is a compile-time constant, so Java copies its value into every class
     * that reads it when that class is compiled. If a slot is renumbered, every reader must be
     * recompiled, or it keeps using the old position.
     */
    public static final int resIdSlot001 = 1;
    public static final int resIdSlot002 = 3;
    public static final int resIdSlot003 = 0;
    public static final int resIdSlot004 = 2;
    public static final int resIdSlot005 = 0;
    public static final int resIdSlot006 = 4;
    public static final int resIdSlot007 = 1;
    public static final int resIdSlot008 = 3;
    public static final int resIdSlot009 = 1;
    public static final int resIdSlot010 = 5;
    public static final int resIdSlot011 = 2;
    /**
     * From here the values interleave: 018 and 019 are both 0 while 020 is 11. A value alone does
     * not show which array a constant goes with, and two equal values do not show that two
     * constants refer to the same array.
     */
    public static final int resIdSlot012 = 2;
    public static final int resIdSlot013 = 6;
    public static final int resIdSlot014 = 7;
    public static final int resIdSlot015 = 8;
    public static final int resIdSlot016 = 9;
    public static final int resIdSlot017 = 10;
    public static final int resIdSlot018 = 0;
    public static final int resIdSlot019 = 0;
    public static final int resIdSlot020 = 11;
    public static final int resIdSlot021 = 1;
    public static final int resIdSlot022 = 1;
    public static final int resIdSlot023 = 12;
    public static final int resIdSlot024 = 2;
    public static final int resIdSlot025 = 2;
    public static final int resIdSlot026 = 13;
    public static final int resIdSlot027 = 3;
    public static final int resIdSlot028 = 3;
    public static final int resIdSlot029 = 14;
    public static final int resIdSlot030 = 4;
    public static final int resIdSlot031 = 4;
    public static final int resIdSlot032 = 15;
    public static final int resIdSlot033 = 5;
    public static final int resIdSlot034 = 5;
    public static final int resIdSlot035 = 16;
    public static final int resIdSlot036 = 6;
    public static final int resIdSlot037 = 6;
    public static final int resIdSlot038 = 17;
    public static final int resIdSlot039 = 7;
    public static final int resIdSlot040 = 7;
    public static final int resIdSlot041 = 18;
    public static final int resIdSlot042 = 8;
    public static final int resIdSlot043 = 8;
    public static final int resIdSlot044 = 19;
    public static final int resIdSlot045 = 9;
    public static final int resIdSlot046 = 9;
    public static final int resIdSlot047 = 20;
    public static final int resIdSlot048 = 10;
    public static final int resIdSlot049 = 10;
    public static final int resIdSlot050 = 21;
    public static final int resIdSlot051 = 11;
    public static final int resIdSlot052 = 11;
    public static final int resIdSlot053 = 22;
    public static final int resIdSlot054 = 12;
    public static final int resIdSlot055 = 12;
    public static final int resIdSlot056 = 23;
    public static final int resIdSlot057 = 13;
    public static final int resIdSlot058 = 13;
    public static final int resIdSlot059 = 24;
    public static final int resIdSlot060 = 14;
    public static final int resIdSlot061 = 14;
    public static final int resIdSlot062 = 15;
    public static final int resIdSlot063 = 15;
    /**
     * An index is usable only with an array that has more entries than its value. The zeros at 064
     * to 066 fit any array here, since the smallest arrays, such as attrSet02, still hold one
     * entry.
     */
    public static final int resIdSlot064 = 0;
    public static final int resIdSlot065 = 0;
    public static final int resIdSlot066 = 0;
    public static final int resIdSlot067 = 1;
    public static final int resIdSlot068 = 1;
    public static final int resIdSlot069 = 1;
    public static final int resIdSlot070 = 2;
    public static final int resIdSlot071 = 3;
    public static final int resIdSlot072 = 4;
    public static final int resIdSlot073 = 5;
    public static final int resIdSlot074 = 6;
    public static final int resIdSlot075 = 7;
    public static final int resIdSlot076 = 8;
    public static final int resIdSlot077 = 0;
    public static final int resIdSlot078 = 9;
    public static final int resIdSlot079 = 1;
    public static final int resIdSlot080 = 0;
    public static final int resIdSlot081 = 11;
    public static final int resIdSlot082 = 2;
    public static final int resIdSlot083 = 1;
    public static final int resIdSlot084 = 12;
    public static final int resIdSlot085 = 3;
    public static final int resIdSlot086 = 2;
    public static final int resIdSlot087 = 13;
    public static final int resIdSlot088 = 4;
    public static final int resIdSlot089 = 3;
    public static final int resIdSlot090 = 14;
    public static final int resIdSlot091 = 5;
    public static final int resIdSlot092 = 4;
    public static final int resIdSlot093 = 0;
    public static final int resIdSlot094 = 15;
    public static final int resIdSlot095 = 5;
    public static final int resIdSlot096 = 16;
    public static final int resIdSlot097 = 6;
    public static final int resIdSlot098 = 17;
    public static final int resIdSlot099 = 0;
    public static final int resIdSlot100 = 7;
    public static final int resIdSlot101 = 18;
    public static final int resIdSlot102 = 1;
    public static final int resIdSlot103 = 8;
    public static final int resIdSlot104 = 0;
    public static final int resIdSlot105 = 19;
    public static final int resIdSlot106 = 9;
    public static final int resIdSlot107 = 1;
    public static final int resIdSlot108 = 20;
    public static final int resIdSlot109 = 10;
    public static final int resIdSlot110 = 2;
    public static final int resIdSlot111 = 21;
    public static final int resIdSlot112 = 11;
    public static final int resIdSlot113 = 22;
    public static final int resIdSlot114 = 12;
    public static final int resIdSlot115 = 23;
    public static final int resIdSlot116 = 24;
    public static final int resIdSlot117 = 0;
    public static final int resIdSlot118 = 25;
    public static final int resIdSlot119 = 0;
    public static final int resIdSlot120 = 26;
    public static final int resIdSlot121 = 1;
    /**
     * At 27, this is the largest index in the class and needs an array of at least 28 entries.
     * attrSet01 (29 entries, last position 28) and attrSet62 (30 entries) can hold it. With a
     * shorter array, such as attrSet04 (6 entries), a direct array read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int resIdSlot122 = 27;
    public static final int resIdSlot123 = 0;
    public static final int resIdSlot124 = 2;

    /**
     * Twenty-nine identifiers in ascending order, at positions 0 to 28. Counting 2130968646 as
     * position 0, 2130968869 falls at position 12 and 2130969290 at position 26. The run
     * 2130968799 to 2130968804 fills positions 3 to 8 here but positions 5 to 10 in attrSet62.
     */
    public static final int[] attrSet01 = new int[] { 2130968646,2130968647,2130968648,2130968799,2130968800,2130968801,2130968802,2130968803,2130968804,2130968829,2130968844,2130968845,2130968869,2130968936,2130968941,
        2130968948,2130968949,2130968951,2130968969,2130968980,2130969083,2130969135,2130969178,2130969182,2130969183,2130969287,2130969290,2130969380,2130969390 };
    /**
     * A one-entry array, so 0 is its only valid index. The identifier 16842931 also opens
     * attrSet27 and attrSet37, so this one value is read through position 0 of three different
     * arrays.
     */
    public static final int[] attrSet02 = new int[] { 16842931 };
    /**
     * Its single entry, 16843071, is also position 0 of attrSet19. Only index 0 is valid here.
     */
    public static final int[] attrSet03 = new int[] { 16843071 };
    /**
     * Six entries, positions 0 to 5. The first two match the first two of attrSet01, but
     * 2130969290 sits at position 4 here and at 26 there. An index chosen for one array cannot be
     * reused for the other.
     */
    public static final int[] attrSet04 = new int[] { 2130968646,2130968647,2130968759,2130968936,2130969290,2130969390 };
    public static final int[] attrSet05 = new int[] { 2130968875,2130968970 };
    public static final int[] attrSet06 = new int[] { 16842994,2130968691,2130968692,2130969072,2130969073,2130969124,2130969239,2130969250 };
    /**
     * The shared identifier 2130968869 is position 3 in this array, position 0 in attrSet16,
     * position 1 in attrSet54 and position 12 in attrSet01. Reading it always needs the index that
     * belongs to the array at hand.
     */
    public static final int[] attrSet07 = new int[] { 16842964,16843919,16844096,2130968869,2130968876,2130969064 };
    public static final int[] attrSet08 = new int[] { 2130969277,2130969278,2130969279,2130969280 };
    public static final int[] attrSet09 = new int[] { 2130969061,2130969062 };
    public static final int[] attrSet10 = new int[] { 16843033,2130969273,2130969378,2130969379 };
    public static final int[] attrSet11 = new int[] { 16843074,2130969374,2130969375,2130969376 };
    /**
     * This array, attrSet13, attrSet20 and attrSet61 all start with 16842804, so index 0 reaches
     * that same identifier in each of them.
     */
    public static final int[] attrSet12 = new int[] { 16842804,16843117,16843118,16843119,16843120,16843666,16843667 };
    /**
     * Positions continue across the line break: 2130968860 ends the first line at position 12, and
     * 2130968861 opens the next at 13. The final four entries appear again at the end of
     * attrSet59, where they are shifted four places lower.
     */
    public static final int[] attrSet13 = new int[] { 16842804,2130968639,2130968640,2130968641,2130968642,2130968643,2130968853,2130968854,2130968855,2130968856,2130968858,2130968859,2130968860,
        2130968861,2130968870,2130968895,2130968917,2130968926,2130968991,2130969066,2130969327,2130969359 };
    /**
     * The longest array in the class, spread over eight source lines. An entry's index counts
     * every value on the earlier lines, starting from 16842839 at position 0.
     */
    public static final int[] attrSet14 = new int[] { 16842839,16842926,2130968578,2130968581,2130968582,2130968583,2130968584,2130968585,2130968586,2130968587,2130968588,2130968589,2130968590,2130968591,
        2130968592,2130968594,2130968595,2130968596,2130968597,2130968598,2130968599,2130968600,2130968601,2130968602,2130968603,2130968604,2130968605,2130968606,2130968607,2130968608,2130968609,
        2130968610,2130968611,2130968612,2130968615,2130968621,2130968622,2130968623,2130968624,2130968638,2130968668,2130968684,2130968685,2130968686,2130968687,2130968688,2130968694,2130968695,
        2130968719,2130968724,2130968765,2130968766,2130968767,2130968768,2130968769,2130968770,2130968771,2130968772,2130968773,2130968776,2130968812,2130968841,2130968842,2130968843,2130968846,
        2130968848,2130968863,2130968864,2130968866,2130968867,2130968868,2130968948,2130968964,2130969068,2130969069,2130969070,2130969071,2130969074,2130969075,2130969076,2130969077,2130969078,
        2130969079,2130969080,2130969081,2130969082,2130969153,2130969154,2130969155,2130969177,2130969179,2130969190,2130969191,2130969192,2130969193,2130969226,2130969227,2130969228,2130969229,
        2130969265,2130969266,2130969295,2130969338,2130969339,2130969340,2130969341,2130969343,2130969344,2130969345,2130969346,2130969354,2130969355,2130969392,2130969393,2130969394,2130969395,
        2130969418,2130969432,2130969433,2130969434,2130969435,2130969436,2130969437,2130969438,2130969439,2130969440,2130969441 };
    public static final int[] attrSet15 = new int[] { 2130968649,2130968884,2130968885,2130968886,2130968887,2130968942 };
    public static final int[] attrSet16 = new int[] { 2130968869,2130968974,2130968976,2130968978,2130968979,2130968983,2130968984,2130968985,2130968990,2130969097 };
    public static final int[] attrSet17 = new int[] { 2130968658,2130968659,2130968661,2130968662 };
    public static final int[] attrSet18 = new int[] { 2130968625 };
    /**
     * Begins with 16843071, the only entry of attrSet03, so both arrays reach it through index 0.
     */
    public static final int[] attrSet19 = new int[] { 16843071,16843072,2130968698,2130968699,2130968700,2130968701,2130968702,2130968703,2130968805,2130968806,2130968807,2130968808,2130968809 };
    public static final int[] attrSet20 = new int[] { 16842804,16842923,16843039,16843087,16843237,2130968721,2130968722,2130968723,2130968725,2130968726,2130968727,2130968729,2130968730,
        2130968731,2130968732,2130968733,2130968734,2130968739,2130968740,2130968741,2130968752,2130968753,2130968754,2130968755,2130968756,2130968757,2130968758,2130968940,2130968952,2130968956,
        2130969206,2130969236,2130969356,2130969364 };
    public static final int[] attrSet21 = new int[] { 2130968720,2130968735,2130968736,2130968737,2130969251,2130969252 };
    public static final int[] attrSet22 = new int[] { 2130968762,2130968763,2130968810,2130968877,2130968878,2130968879,2130968880,2130968881,2130968882,2130968883,2130969216,2130969218,2130969282,
        2130969380,2130969381,2130969391 };
    public static final int[] attrSet23 = new int[] { 2130968999,2130969000 };
    public static final int[] attrSet24 = new int[] { 16843173,16843551,16844359,2130968626,2130968989 };
    public static final int[] attrSet25 = new int[] { 16843015,2130968689,2130968696,2130968697 };
    public static final int[] attrSet26 = new int[] { 2130968988,2130969281 };
    public static final int[] attrSet27 = new int[] { 16842931,2130968996,2130968997,2130968998,2130969047,2130969057,2130969058 };
    /**
     * Holds the same two identifiers that open attrSet41, at the same positions 0 and 1.
     */
    public static final int[] attrSet28 = new int[] { 2130968671,2130968672 };
    public static final int[] attrSet29 = new int[] { 2130968634,2130968635,2130968651,2130968764,2130968857,2130968932,2130969263,2130969370 };
    public static final int[] attrSet30 = new int[] { 2130968649,2130968650,2130968667,2130968869,2130968888,2130968889,2130968940,2130968950,2130969092,2130969181,2130969206,2130969236,2130969415 };
    public static final int[] attrSet31 = new int[] { 2130968657 };
    public static final int[] attrSet32 = new int[] { 2130968981,2130969067 };
    public static final int[] attrSet33 = new int[] { 2130968918,2130968919,2130968920,2130968921,2130968922,2130968923,2130968924 };
    public static final int[] attrSet34 = new int[] { 16844082,16844083,16844095,16844143,16844144,2130968916,2130968925,2130968926,2130968927,2130969412 };
    public static final int[] attrSet35 = new int[] { 16843017,16843264,2130968930 };
    public static final int[] attrSet36 = new int[] { 16842927,16842948,16843046,16843047,16843048,2130968845,2130968847,2130969096,2130969235 };
    public static final int[] attrSet37 = new int[] { 16842931,16842996,16842997,16843137 };
    public static final int[] attrSet38 = new int[] { 16843436,16843437 };
    public static final int[] attrSet39 = new int[] { 16843191,16843192,16843193,16843194,2130968649,2130968650,2130968815,2130968951,2130968953,2130968954,2130968955,2130968957,2130968958,
        2130969206,2130969283,2130969284 };
    /**
     * Its two entries are the last two of attrSet39. They sit at positions 14 and 15 there and at
     * 0 and 1 here, so the two arrays need different index constants.
     */
    public static final int[] attrSet40 = new int[] { 2130969283,2130969284 };
    public static final int[] attrSet41 = new int[] { 2130968671,2130968672,2130968728,2130968738,2130968742,2130968765,2130968766,2130968772,2130968773,2130968775,2130968868,2130968896,2130969086,
        2130969087,2130969136,2130969217,2130969254,2130969319,2130969328,2130969329,2130969330,2130969331,2130969332,2130969333,2130969334,2130969335,2130969336,2130969337,2130969342,2130969347,
        2130969348,2130969358 };
    /**
     * Five of its six identifiers also appear in attrSet43, but at shifted positions. For example,
     * 16843156 is position 2 here and position 4 there.
     */
    public static final int[] attrSet42 = new int[] { 16842766,16842960,16843156,16843230,16843231,16843232 };
    public static final int[] attrSet43 = new int[] { 16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233,16843234,16843235,16843236,16843237,16843375,
        2130968593,2130968613,2130968614,2130968627,2130968798,2130968957,2130968958,2130969139,2130969234,2130969396 };
    public static final int[] attrSet44 = new int[] { 16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130969180,2130969285 };
    public static final int[] attrSet45 = new int[] { 16842964,16842973,16843039,2130968869,2130968935,2130968974,2130968975,2130968977,2130968979,2130968982,2130968985,2130969097 };
    public static final int[] attrSet46 = new int[] { 16843126,16843465,2130969147 };
    public static final int[] attrSet47 = new int[] { 2130969276 };
    public static final int[] attrSet48 = new int[] { 2130969149,2130969152 };
    public static final int[] attrSet49 = new int[] { 16842948,16842987,16842993,2130968890,2130968891,2130968892,2130968893,2130968894,2130968995,2130969205,2130969262,2130969274 };
    public static final int[] attrSet50 = new int[] { 2130968971 };
    public static final int[] attrSet51 = new int[] { 2130968660 };
    public static final int[] attrSet52 = new int[] { 16842970,16843039,16843296,16843364,2130968752,2130968789,2130968834,2130968933,2130968959,2130968992,2130969187,2130969188,2130969224,
        2130969225,2130969286,2130969291,2130969424 };
    public static final int[] attrSet53 = new int[] { 2130969254,2130969255 };
    public static final int[] attrSet54 = new int[] { 16843039,2130968869,2130969089 };
    public static final int[] attrSet55 = new int[] { 16842930,16843126,16843131,16843362,2130969178 };
    public static final int[] attrSet56 = new int[] { 16843044,16843045,16843074,2130969238,2130969267,2130969293,2130969294,2130969296,2130969371,2130969372,2130969373,2130969401,2130969402,
        2130969403 };
    public static final int[] attrSet57 = new int[] { 16842754,16842994,16843087 };
    /**
     * Runs from 2130969297 upward in steps of one but skips 2130969319, which appears in attrSet41
     * instead. After the gap, an entry's position is one less than its distance from the first
     * value: 2130969318 is at 21 and 2130969320 at 22.
     */
    public static final int[] attrSet58 = new int[] { 2130969297,2130969298,2130969299,2130969300,2130969301,2130969302,2130969303,2130969304,2130969305,2130969306,2130969307,2130969308,2130969309,
        2130969310,2130969311,2130969312,2130969313,2130969314,2130969315,2130969316,2130969317,2130969318,2130969320,2130969321,2130969322 };
    /**
     * Twelve entries below 2130968000 take positions 0 to 11. The tail 2130968917, 2130968926,
     * 2130969327 and 2130969359 then takes positions 12 to 15, against 16, 17, 20 and 21 in
     * attrSet13.
     */
    public static final int[] attrSet59 = new int[] { 16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130968917,
        2130968926,2130969327,2130969359 };
    public static final int[] attrSet60 = new int[] { 16842906,16843088,2130968673,2130968674,2130968675,2130968676,2130968677,2130968678,2130968679,2130968680,2130968681,2130968816,2130968817,
        2130968818,2130968819,2130968873,2130968874,2130968937,2130968938,2130968939,2130968945,2130968946,2130968947,2130969156,2130969157,2130969158,2130969159,2130969160 };
    public static final int[] attrSet61 = new int[] { 16842804,2130968871,2130968872 };
    /**
     * Thirty entries, positions 0 to 29, listed over two source lines. The second line starts at
     * position 13 with 2130969090.
     */
    public static final int[] attrSet62 = new int[] { 16842927,16843072,2130968690,2130968760,2130968761,2130968799,2130968800,2130968801,2130968802,2130968803,2130968804,2130969083,2130969084,
        2130969090,2130969097,2130969133,2130969134,2130969178,2130969287,2130969288,2130969289,2130969380,2130969382,2130969383,2130969384,2130969385,2130969386,2130969387,2130969388,2130969389 };
    public static final int[] attrSet63 = new int[] { 16842752,16842970,2130969150,2130969151,2130969369 };
    /**
     * Three entries, positions 0 to 2. The pair 2130968649 and 2130968650 sits at 1 and 2 here, at
     * 0 and 1 in attrSet30, and at 4 and 5 in attrSet39.
     */
    public static final int[] attrSet64 = new int[] { 16842964,2130968649,2130968650 };
    /**
     * Three entries, so only indices 0 to 2 are valid. The identifier 16842994 is position 1 here,
     * position 0 in attrSet06 and position 1 in attrSet57.
     */
    public static final int[] attrSet65 = new int[] { 16842960,16842994,16842995 };
}
