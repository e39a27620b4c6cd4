/*
 * Holds a fixed table of crash signatures and returns the first one that fits a given exception
 * type and stack trace. Each entry pairs an exception type with a regular expression; match walks
 * the table in order, compiles each expression, searches the trace with it, and returns the
 * matching entry or null.
 */
package app.dialog;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashPattern {
    private String category;
    private String exceptionType;
    private String matchType;
    private String pattern;
    /**
     * Order matters because match returns the first hit. Dots and other metacharacters in these
     * patterns act as regex syntax, so a dot matches any character.
     */
    private static CrashPattern[] PATTERNS = {
            new CrashPattern("crash", "java.lang.NullPointerException", "nullRef", "com.unicom.shield.UnicomApplicationWrapper.onCreate"),
            new CrashPattern("crash", "java.lang.UnsatisfiedLinkError", "nullRef", "com.qihoo.util.StubApp"),
            new CrashPattern("crash", "java.lang.VerifyError", "nullRef", "Anonymous-DexFile"),
            new CrashPattern("crash", "java.lang.UnsatisfiedLinkError", "nullRef", "\\s(?=.*?Bad JNI version returned from JNI_OnLoad in)(?=.*?libdexprotector).+\\s"),
            new CrashPattern("crash", "Native crash", "nullRef", "/libshella"),
            new CrashPattern("crash", "Native crash", "nullRef", "/libDexHelper"),
            new CrashPattern("crash", "Native crash", "nullRef", "/libSecShell"),
            new CrashPattern("crash", "Native crash", "nullRef", "/libAppGuard"),
            new CrashPattern("crash", "java.lang.IllegalArgumentException", "nullRef", "requires that one of FLAG_IMMUTABLE or FLAG_MUTABLE be specified when creating a PendingIntent"),
            new CrashPattern("crash", "java.lang.VerifyError", "nullRef", "Anonymous-DexFile"),
            new CrashPattern("crash", "java.lang.ClassNotFoundException", "nullRef", "Didn't find class \"androidx.core.app.CoreComponentFactory\" on path"),
            new CrashPattern("crash", "java.lang.NoClassDefFoundError", "nullRef", "Class not found using the boot class loader"),
            new CrashPattern("crash", "Native crash", "nullRef", "/apex/com.android.runtime/bin/linker"),
            new CrashPattern("crash", "Native crash", "nullRef", "lebiansdk/liblbsdk/liblbfb")
    };

    public CrashPattern(String category, String exceptionType, String matchType, String pattern) {
        this.category = category;
        this.exceptionType = exceptionType;
        this.matchType = matchType;
        this.pattern = pattern;
    }

    /**
     * Returns null when either argument is empty or no entry fits. Example: a trace containing
     * /apex/com.android.runtime/bin/linker matches that native entry whatever the exception type,
     * unless an earlier entry fits first.
     */
    public static CrashPattern match(String exceptionType, String stackTrace) {
        if (TextUtils.isEmpty(exceptionType)) {
            return null;
        } else if (TextUtils.isEmpty(stackTrace)) {
            return null;
        } else {
            CrashPattern[] patterns = PATTERNS;
            int count = patterns.length;

            for (int index = 0; index < count; ++index) {
                CrashPattern pattern = patterns[index];
                // Native crash entries ignore exceptionType, so the trace alone decides.
                if ("Native crash".equals(pattern.getExceptionType())) {
                    // Patterns are compiled anew on every call, and find accepts a hit anywhere in
                    // the trace instead of needing the whole trace to match.
                    Pattern r = Pattern.compile(pattern.getPattern());
                    Matcher matcher = r.matcher(stackTrace);
                    if (matcher.find()) {
                        return pattern;
                    }
                } else if (exceptionType.contains(pattern.getExceptionType())) {
                    Pattern regex = Pattern.compile(pattern.getPattern());
                    Matcher matcher = regex.matcher(stackTrace);
                    if (matcher.find()) {
                        return pattern;
                    }
                }
            }

            return null;
        }
    }

    public String getPattern() {
        return this.pattern;
    }

    public String getExceptionType() {
        return this.exceptionType;
    }
}
