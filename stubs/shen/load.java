// Stand-in for the kernel module load, which is not in this repository: the members the runtime's
// callers use. The kernel's type checker is not rebuilt: check-eval-and-print names a type from
// the value alone.
package shen;

import com.prirorex.KL;
import com.prirorex.KLFunction;
import com.prirorex.KLLambda;
import com.prirorex.KLPrimitive;
import com.prirorex.KLStream;
import com.prirorex.KLSymbol;
import com.prirorex.KLSymbolPool;

public class load {
  public static Object run() {
    return sys.bind(load.class);
  }

  /**
   * Evaluates each form with eval-kl and prints its value.
   */
  public static Object shen$dteval_and_print(Object forms) {
    return print(forms, false);
  }

  /**
   * As eval-and-print, printing "V : T".
   */
  public static Object shen$dtcheck_eval_and_print(Object forms) {
    return print(forms, true);
  }

  private static Object print(Object forms, boolean typed) {
    Object value = KL.EMPTY_LIST;
    for (; forms instanceof KL; forms = ((KL) forms).tl) {
      value = KLPrimitive.evalKl(((KL) forms).hd);
      Object text = typed ? " : " + type(value) + "\n" : "\n";
      writer.pr(writer.shen$dtapp(value, text, KLPrimitive.intern("shen.s")), sys.stoutput());
    }
    return value;
  }

  private static String type(Object value) {
    if (value instanceof Number) {
      return "number";
    }
    if (value instanceof String) {
      return "string";
    }
    if (value == KLSymbolPool.TRUE || value == KLSymbolPool.FALSE) {
      return "boolean";
    }
    if (value instanceof KLSymbol) {
      return "symbol";
    }
    if (value instanceof KL || value == KL.EMPTY_LIST) {
      return "(list A)";
    }
    if (value instanceof Object[]) {
      return "(vector A)";
    }
    if (KLStream.isStream(value)) {
      return "stream";
    }
    return value instanceof KLFunction || value instanceof KLLambda ? "function" : "unknown";
  }
}
