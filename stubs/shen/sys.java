// Stand-in for the kernel module sys, which is not in this repository: the members the runtime's
// callers use, written from those callers.
package shen;

import com.prirorex.KL;
import com.prirorex.KLASM;
import com.prirorex.KLPrimitive;
import com.prirorex.KLSymbol;
import com.prirorex.KLSymbolPool;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class sys {
  public static Object run() {
    return bind(sys.class);
  }

  /**
   * Binds each public static method of a module but run() to the symbol its Java name spells
   * ($dt to ., $qst to ?, $pls to +, _ to -), as toplevel.run() does.
   */
  static Object bind(Class<?> module) {
    Object last = KL.EMPTY_LIST;
    for (Method method : module.getDeclaredMethods()) {
      if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) && !method.getName().equals("run")) {
        String name = method.getName().replace("$dt", ".").replace("$qst", "?").replace("$pls", "+").replace('_', '-');
        KLSymbol symbol = KLPrimitive.intern(name);
        KLSymbol.setFun(symbol, KLASM.function(method));
        last = symbol;
      }
    }
    return last;
  }

  public static Object stoutput() {
    return KLPrimitive.value(KLSymbolPool.EARMUFF_STOUTPUT);
  }

  public static Object stinput() {
    return KLPrimitive.value(KLSymbolPool.EARMUFF_STINPUT);
  }

  public static Object hdstr(Object string) {
    return KLPrimitive.pos(string, 0L);
  }

  public static Object map(Object function, Object list) {
    return list instanceof KL ? KLPrimitive.cons(KLASM.apply(function, KLPrimitive.hd(list)), map(function, KLPrimitive.tl(list))) : list;
  }

  public static Object reverse(Object list) {
    Object reversed = KL.EMPTY_LIST;
    for (; list instanceof KL; list = KLPrimitive.tl(list)) {
      reversed = KLPrimitive.cons(KLPrimitive.hd(list), reversed);
    }
    return reversed;
  }

  /**
   * Counts from 1.
   */
  public static Object nth(Object n, Object list) {
    for (long i = ((Number) n).longValue(); i > 1; i--) {
      list = KLPrimitive.tl(list);
    }
    return KLPrimitive.hd(list);
  }

  public static Object length(Object list) {
    long length = 0;
    for (; list instanceof KL; list = KLPrimitive.tl(list)) {
      length++;
    }
    return length;
  }

  public static Object nl(Object n) {
    for (long i = ((Number) n).longValue(); i > 0; i--) {
      writer.pr("\n", stoutput());
    }
    return 0L;
  }

  /**
   * The stand-in declares no external symbols for any package.
   */
  public static Object external(Object packageName) {
    return KL.EMPTY_LIST;
  }

  public static Object abort() {
    return KLPrimitive.simpleError("");
  }
}
