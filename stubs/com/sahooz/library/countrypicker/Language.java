/*
 * Stand-in for the sahooz country picker (com.sahooz.library.countrypicker): the languages the
 * country names come in.
 */
package com.sahooz.library.countrypicker;

public enum Language {
    SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, ENGLISH
}
