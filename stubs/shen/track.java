// Stand-in for the kernel module track, which is not in this repository: nothing of it is called,
// so it binds no function.
package shen;

public class track {
  public static Object run() {
    return sys.bind(track.class);
  }
}
