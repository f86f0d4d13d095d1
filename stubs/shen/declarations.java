// Stand-in for the kernel module declarations, which is not in this repository: it sets the
// globals that the toplevel reads.
package shen;

import com.prirorex.KL;
import com.prirorex.KLPrimitive;
import com.prirorex.KLSymbolPool;

public class declarations {
  public static Object run() {
    KLPrimitive.set(KLPrimitive.intern("*version*"), "1.0 (stand-in kernel)");
    KLPrimitive.set(KLPrimitive.intern("shen.*tc*"), KLSymbolPool.FALSE);
    KLPrimitive.set(KLPrimitive.intern("shen.*history*"), KL.EMPTY_LIST);
    KLPrimitive.set(KLPrimitive.intern("shen.*package*"), KLPrimitive.intern("null"));
    return sys.bind(declarations.class);
  }
}
