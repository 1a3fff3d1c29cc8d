/*
 * Holds the int codes of union kinds, used as switch labels in
 * UnionTemplateBean.getUnionTypeContent; codes 1 to 9 name specific kinds and 99 the default.
 */
package com.melrato.app.bean.live;

public final class UnionType {
    public static final int UnionTypeAutumnToWinter = 4;
    public static final int UnionTypeDefault = 99;
    public static final int UnionTypeMultipleSubject = 1;
    public static final int UnionTypeMultipleSubjectAutumnToWinterToSpring = 8;
    public static final int UnionTypeMultipleSubjectSpringToSummerToAutumn = 9;
    public static final int UnionTypeMultipleSubjectSummerToAutumn = 6;
    public static final int UnionTypeMultipleSubjectWinterToSpring = 7;
    public static final int UnionTypeSpringToSummer = 5;
    public static final int UnionTypeSummerToAutumn = 2;
    public static final int UnionTypeWinterToSpring = 3;
    /**
     * A single shared instance; the class holds only static constants.
     */
    public static final UnionType INSTANCE = new UnionType();
}
