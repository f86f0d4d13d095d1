// Stand-in for the kernel module prolog, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class prolog {
  public static Object run() {
    return sys.bind(prolog.class);
  }
}
