// Stand-in for the kernel module macros, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class macros {
  public static Object run() {
    return sys.bind(macros.class);
  }
}
