// Stand-in for the kernel module core, which is not in this repository: the members the runtime's
// callers use, written from those callers.
package shen;

import com.prirorex.KLSymbolPool;

public class core {
  public static Object run() {
    return sys.bind(core.class);
  }

  public static Object shen$dt$plsstring$qst(Object x) {
    return x instanceof String && !((String) x).isEmpty() ? KLSymbolPool.TRUE : KLSymbolPool.FALSE;
  }
}
