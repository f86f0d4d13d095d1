// Stand-in for the kernel module t_star, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class t_star {
  public static Object run() {
    return sys.bind(t_star.class);
  }
}
