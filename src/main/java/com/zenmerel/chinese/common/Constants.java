/*
 * Holds app-wide constants; the private constructor blocks instantiation.
 */
package com.zenmerel.chinese.common;

/**
 * 全局常量
 */
public class Constants {
    /**
     * 谷歌密钥
     */
    public static final String googleKey = "YOUR_GOOGLE_KEY";


    private Constants() {
    }
}
