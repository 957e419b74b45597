/*
 * Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview): the scroll direction.
 */
package com.yarolegovich.discretescrollview;

public enum Orientation {
    /**
     * Only HORIZONTAL here; the library also has VERTICAL.
     */
    HORIZONTAL
}
