/*
 * Names the kinds of directory used for ijoy content; each carries the lowercase string returned
 * by getValue, for example wave for WAVE.
 */
package com.britenix.ekou.constants;

/**
 * @Description: ijoy目录类型
 **/
public enum IJoyDirType {

    /***
     * 波浪目录
     */
    WAVE("wave"),


    /***
     * 图片目录
     */
    GALLERY_THUMBNAIL("gallery_thumbnail"),

    /***
     * 图片目录
     */
    GALLERY("gallery"),


    /***
     * 音频目录
     */
    VOICE_INTRO("voice_intro");


    IJoyDirType(String value) {
        this.value = value;
    }

    public String value;

    public String getValue() {
        return this.value;
    }
}
