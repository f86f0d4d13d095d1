// Stand-in for the kernel module types, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class types {
  public static Object run() {
    return sys.bind(types.class);
  }
}
