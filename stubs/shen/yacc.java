// Stand-in for the kernel module yacc, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class yacc {
  public static Object run() {
    return sys.bind(yacc.class);
  }
}
