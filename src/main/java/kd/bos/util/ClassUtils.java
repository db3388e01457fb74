/*
 * Wraps Class.forName with a denylist: the class name is matched against each comma-separated
 * wildcard pattern, and any match throws a RuntimeException before loading.
 */
package kd.bos.util;

public class ClassUtils {
    /**
     * 非安全的类参数
     */
    private static final String UNSUPPORTED_CLASS_PACKAGE = "kd.bos.*,java.lang.System.*";
    /**
     * '*'
     */
    public static final char ASTERISK_CHAR = '*';

    public static Class<?> forName(String className) throws ClassNotFoundException{
        checkClassName(className);
        return Class.forName(className);
    }

    private static void checkClassName(String className) {
        for(String ucp : UNSUPPORTED_CLASS_PACKAGE.split(",")){
            if(isMatch(className, ucp)){
                throw new RuntimeException("Unsupported Class.forName class! className=" + className);
            }
        }
    }


    /**
     * Wildcard match over the whole string, where '?' matches one character and '*' any run. Empty
     * s or p returns false. Tracing "kd.bos.Foo" against "kd.bos.*": the literal prefix matches,
     * the star is recorded at j = 7, and the backtrack step consumes the remaining characters
     * until i reaches the end, so the result is true.
     */
    private static boolean isMatch(String s, String p) {
        if (StringUtils.isEmpty(s) || StringUtils.isEmpty(p)){
            return false;
        }
        int sn = s.length();
        int pn = p.length();
        int i = 0, j = 0, start = -1, match = 0;
        while (i < sn) {
            if ( j < pn && (s.charAt(i)==p.charAt(j) || p.charAt(j) == '?')){
                ++i;
                ++j;
                continue;
            }
            if (j < pn && p.charAt(j) == '*') {
                start = j;
                match = i;
                ++j;
                continue;
            }
            // Backtrack: retry from just after the last star, letting it absorb one more character
            // of s.
            if (start != -1) {
                j = start + 1;
                match++;
                i = match;
                continue;
            }
            return false;
        }
        //handle the tail '*'
        while (j < pn && p.charAt(j) == '*') {
            ++j;
        }
        return j == pn;
    }

}
