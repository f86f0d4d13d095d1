// Stand-in for the kernel module sequent, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class sequent {
  public static Object run() {
    return sys.bind(sequent.class);
  }
}
