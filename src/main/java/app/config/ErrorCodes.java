/*
 * Names the numeric result codes as constants. CODE_OK is 1 and CODE_FAIL is -1. The rest are
 * server codes in the 81000 range. Each name repeats its own number, so what a code means comes
 * only from the code that compares against it.
 */
package app.config;

public class ErrorCodes {
    public final static int CODE_OK = 1;
    public final static int CODE_FAIL = -1;

    /**
     * The series runs from 81001 to 81025 and then resumes at 81028 up to 81030.
     */
    public static final int CODE_81001 = 81001;
    public static final int CODE_81002 = 81002;
    public static final int CODE_81003 = 81003;
    public static final int CODE_81004 = 81004;
    public static final int CODE_81005 = 81005;
    public static final int CODE_81006 = 81006;
    public static final int CODE_81007 = 81007;
    public static final int CODE_81008 = 81008;
    public static final int CODE_81009 = 81009;
    public static final int CODE_81010 = 81010;
    public static final int CODE_81011 = 81011;
    public static final int CODE_81012 = 81012;
    public static final int CODE_81013 = 81013;
    public static final int CODE_81014 = 81014;
    public static final int CODE_81015 = 81015;
    public static final int CODE_81016 = 81016;
    public static final int CODE_81017 = 81017;
    public static final int CODE_81018 = 81018;
    public static final int CODE_81019 = 81019;
    public static final int CODE_81020 = 81020;
    public static final int CODE_81021 = 81021;
    public static final int CODE_81022 = 81022;
    public static final int CODE_81023 = 81023;
    public static final int CODE_81024 = 81024;
    public static final int CODE_81025 = 81025;
    public static final int CODE_81028 = 81028;
    public static final int CODE_81029 = 81029;
    public static final int CODE_81030 = 81030;
}
