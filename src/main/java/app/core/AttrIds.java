/*
 * Groups attribute resource ids into int arrays, then gives six of the groups view-specific alias
 * names. The numbers are used exactly as listed, with no computation.
 */
package app.core;

/**
 * 样式属性ID数组
 */
public final class AttrIds {
    /**
     * ATTR_GROUP_A and ATTR_GROUP_B get no alias below and are reached only by these names.
     */
    public static final int[] ATTR_GROUP_A = new int[]{
            2130968848,
            2130968998,
            2130969155,
            2130969215,
            2130969216,
            2130969250,
            2130969254,
            2130969255,
            2130969256,
    };

    public static final int[] ATTR_GROUP_B = new int[]{
            2130968796,
            2130968797,
            2130968798,
            2130968799,
            2130968830,
            2130969242,
    };

    public static final int[] ATTR_GROUP_C = new int[]{
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
    };

    public static final int[] ATTR_GROUP_D = new int[]{
            2130969099,
            2130969126,
            2130969187,
            2130969273,
            2130969274,
            2130969300,
            2130969301,
    };

    public static final int[] ATTR_GROUP_E = new int[]{
            2130969193,
            2130969287,
    };

    public static final int[] ATTR_GROUP_F = new int[]{
            2130968854,
            2130968857,
            2130968859,
            2130968862,
            2130968866,
    };

    public static final int[] ATTR_GROUP_G = new int[]{
            16843233,
            2130969097,
            2130969098,
            2130969269,
            2130969270,
            2130969271,
            2130969299,
            2130969408,
    };

    public static final int[] ATTR_GROUP_H = new int[]{
            2130969272,
            2130969435,
            2130969442,
    };

    /**
     * Each alias is the same array object as its group, not a copy, so a write to an element
     * through either name shows through the other; for example TITLE_BAR == ATTR_GROUP_G is true.
     */
    public static final int[] TITLE_BAR = ATTR_GROUP_G, LINE_ITEM = ATTR_GROUP_D, HOOK_CHECK_BOX = ATTR_GROUP_C,
            MY_RADIO_BUTTON = ATTR_GROUP_F, MOOD_ITEM_VIEW = ATTR_GROUP_E, USER_INFO_ITEM = ATTR_GROUP_H;
}
