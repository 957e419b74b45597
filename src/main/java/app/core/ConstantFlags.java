/*
 * Holds two boxed false flags, the second aliasing the first, and a primitive false debug switch.
 */
package app.core;

/**
 * 常量与标志位
 */
public final class ConstantFlags {
    public static final Boolean FALSE_FLAG = false;
    public static final Boolean DEFAULT_FALSE_FLAG = FALSE_FLAG;
    public static final boolean DEBUG = false;
}
