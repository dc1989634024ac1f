/*
 * Builds one preference key per book type by appending "_" and the type, so "font" with type 1
 * gives "font_1".
 */
package com.tencent.mtt.external.novel.inhost.base;

/**
 * Preference keys of the novel module.
 */
public class NovelKeyUtils {
    /**
     * Scopes a preference key to a book type, so each type keeps its own value.
     */
    public static String keyForType(String key, int bookType) {
        return key + "_" + bookType;
    }
}
