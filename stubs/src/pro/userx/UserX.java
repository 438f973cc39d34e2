// Stand-in for UserX (pro.userx): plain stand-in, screen names are not reported anywhere.
package pro.userx;

public final class UserX {
    public static void addScreenName(Class<?> screen, String name) {
    }
}
