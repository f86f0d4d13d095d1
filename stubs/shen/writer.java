// Stand-in for the kernel module writer, which is not in this repository: the members the
// runtime's callers use, written from those callers.
package shen;

import com.prirorex.KL;
import com.prirorex.KLBufferedWriter;
import com.prirorex.KLException;
import com.prirorex.KLPrimitive;
import com.prirorex.KLSymbol;

import java.io.IOException;

public class writer {
  public static Object run() {
    return sys.bind(writer.class);
  }

  /**
   * The printed form of x followed by text: mode shen.a prints strings bare, shen.s in quotes.
   */
  public static Object shen$dtapp(Object x, Object text, Object mode) {
    StringBuilder out = new StringBuilder();
    print(x, mode == KLPrimitive.intern("shen.s"), out);
    return out.append(text).toString();
  }

  private static void print(Object x, boolean quoted, StringBuilder out) {
    if (x instanceof String) {
      out.append(quoted ? "\"" + x + "\"" : x);
    } else if (x == KL.EMPTY_LIST) {
      out.append("[]");
    } else if (x instanceof KL) {
      out.append('[');
      for (; x instanceof KL; x = ((KL) x).tl) {
        print(((KL) x).hd, quoted, out);
        out.append(((KL) x).tl instanceof KL ? " " : "");
      }
      if (x != KL.EMPTY_LIST) {
        out.append(" | ");
        print(x, quoted, out);
      }
      out.append(']');
    } else if (x instanceof Object[]) {
      out.append('<');
      Object[] vector = (Object[]) x;
      for (int i = 0; i < vector.length; i++) {
        out.append(i > 0 ? " " : "");
        print(vector[i], quoted, out);
      }
      out.append('>');
    } else if (x instanceof Number || x instanceof KLSymbol) {
      out.append(x);
    } else {
      out.append(x == null ? "..." : "<" + x.getClass().getSimpleName() + ">");
    }
  }

  /**
   * Writes the string to the stream and flushes it.
   */
  public static Object pr(Object string, Object stream) {
    String text = (String) string;
    for (int i = 0; i < text.length(); i++) {
      KLPrimitive.writeByte((long) text.charAt(i), stream);
    }
    try {
      ((KLBufferedWriter) stream).stream.flush();
    } catch (IOException e) {
      throw new KLException(e.getMessage());
    }
    return string;
  }
}
