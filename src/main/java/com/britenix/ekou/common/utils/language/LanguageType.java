/*
 * Maps each supported language to its locale code; getCode returns an empty string instead of null
 * when the code is unset.
 */
package com.britenix.ekou.common.utils.language;

/**
 * @Description: 语言类型
 **/
public enum LanguageType {

    CHINESE("zh-CN"), //中文
    ENGLISH("en"), //英文
    JAPANESE("ja");//日语

    public String code;

    LanguageType(String code) {
        this.code = code;
    }

    public String getCode() {
        if(code == null) {
            return "";
        } else {
            return code;
        }
    }
}
