// Stand-in for the kernel module reader, which is not in this repository: the members the
// runtime's callers use, written from those callers. It reads ( ) forms, [ X Y | Z ] as cons
// forms, integers, decimals, "strings" and symbols; it has no macros and no comments.
package shen;

import com.prirorex.KL;
import com.prirorex.KLException;
import com.prirorex.KLFunction;
import com.prirorex.KLPrimitive;
import com.prirorex.KLSymbol;
import com.prirorex.KLSymbolPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class reader {
  /** The raw text of the last input that lineread returned. */
  private static String it = "";
  private static final Set<Object> POOL = new HashSet<>();

  public static Object run() throws IllegalAccessException {
    for (Field field : KLSymbolPool.class.getFields()) {
      POOL.add(field.get(null));
    }
    return sys.bind(reader.class);
  }

  /**
   * Reads with read-byte up to the end of a line on which every form is complete; a line with no
   * form is skipped. At the end of input the output is flushed and the program ends.
   */
  public static Object lineread(Object stream) {
    StringBuilder text = new StringBuilder();
    while (true) {
      long c = (Long) KLPrimitive.readByte(stream);
      if (c != -1 && c != '\n') {
        text.append((char) c);
        continue;
      }
      Object forms = parse(text.toString());
      if (forms instanceof KL) {
        it = text.toString();
        return forms;
      }
      if (c == -1) {
        writer.pr("", sys.stoutput());
        System.exit(0);
      }
      if (forms == null) {
        text.append('\n');
      } else {
        text.setLength(0);
      }
    }
  }

  public static Object read_from_string(Object string) {
    Object forms = parse((String) string);
    if (forms == null) {
      throw new KLException("incomplete input: " + string);
    }
    return forms;
  }

  public static Object it() {
    return it;
  }

  public static Object shen$dtwhitespace$qst(Object code) {
    long c = ((Number) code).longValue();
    return c == 9 || c == 10 || c == 13 || c == 32 ? KLSymbolPool.TRUE : KLSymbolPool.FALSE;
  }

  /**
   * True for a symbol that is not a variable, not external, not named in a package already and
   * not a system name (a KLSymbolPool name, or a function of the runtime or the kernel).
   */
  public static Object shen$dtinternal$qst(Object symbol, Object packageString, Object external) {
    if (!(symbol instanceof KLSymbol) || POOL.contains(symbol)) {
      return KLSymbolPool.FALSE;
    }
    String name = ((KLSymbol) symbol).name;
    for (; external instanceof KL; external = ((KL) external).tl) {
      if (((KL) external).hd == symbol) {
        return KLSymbolPool.FALSE;
      }
    }
    KLFunction function = ((KLSymbol) symbol).function;
    boolean system = function != null && function.owner.getClassLoader() == reader.class.getClassLoader();
    return system || name.contains(".") || Character.isUpperCase(name.charAt(0)) ? KLSymbolPool.FALSE : KLSymbolPool.TRUE;
  }

  public static Object shen$dtintern_in_package(Object packageString, Object symbol) {
    return KLPrimitive.intern(packageString + "." + symbol);
  }

  /**
   * The forms of the text as a list, or null while a form or string is still open.
   */
  static Object parse(String text) {
    List<String> tokens = new ArrayList<>();
    for (int i = 0; i < text.length(); ) {
      char c = text.charAt(i);
      if (shen$dtwhitespace$qst((long) c) == KLSymbolPool.TRUE) {
        i++;
      } else if ("()[]|".indexOf(c) >= 0) {
        tokens.add(String.valueOf(c));
        i++;
      } else if (c == '"') {
        int end = text.indexOf('"', i + 1);
        if (end < 0) {
          return null;
        }
        tokens.add(text.substring(i, end + 1));
        i = end + 1;
      } else {
        int start = i;
        while (i < text.length() && shen$dtwhitespace$qst((long) text.charAt(i)) == KLSymbolPool.FALSE && "()[]|\"".indexOf(text.charAt(i)) < 0) {
          i++;
        }
        tokens.add(text.substring(start, i));
      }
    }
    int[] at = {0};
    List<Object> forms = new ArrayList<>();
    while (at[0] < tokens.size()) {
      Object form = form(tokens, at);
      if (form == null) {
        return null;
      }
      forms.add(form);
    }
    return list(forms, KL.EMPTY_LIST);
  }

  /**
   * One form from the tokens, or null when they end inside it.
   */
  private static Object form(List<String> tokens, int[] at) {
    String token = tokens.get(at[0]++);
    if (token.equals(")") || token.equals("]")) {
      throw new KLException("unexpected " + token);
    }
    if (token.startsWith("\"")) {
      return token.substring(1, token.length() - 1);
    }
    if (token.matches("-?[0-9]+")) {
      return Long.parseLong(token);
    }
    if (token.matches("-?[0-9]*\\.[0-9]+")) {
      return Double.parseDouble(token);
    }
    if (!token.equals("(") && !token.equals("[")) {
      return KLPrimitive.intern(token);
    }
    String close = token.equals("(") ? ")" : "]";
    List<Object> items = new ArrayList<>();
    Object tail = KL.EMPTY_LIST;
    while (true) {
      if (at[0] >= tokens.size()) {
        return null;
      }
      String next = tokens.get(at[0]);
      if (next.equals(close)) {
        at[0]++;
        break;
      }
      if (next.equals("|") && close.equals("]")) {
        at[0]++;
        tail = at[0] < tokens.size() ? form(tokens, at) : null;
        if (tail == null || at[0] >= tokens.size()) {
          return null;
        }
        if (!tokens.get(at[0]++).equals("]")) {
          throw new KLException("expected ] after | X");
        }
        break;
      }
      Object item = form(tokens, at);
      if (item == null) {
        return null;
      }
      items.add(item);
    }
    if (close.equals(")")) {
      return list(items, KL.EMPTY_LIST);
    }
    for (int i = items.size() - 1; i >= 0; i--) {
      tail = list(List.of(KLSymbolPool.CONS, items.get(i), tail), KL.EMPTY_LIST);
    }
    return tail;
  }

  private static Object list(List<Object> items, Object tail) {
    for (int i = items.size() - 1; i >= 0; i--) {
      tail = KLPrimitive.cons(items.get(i), tail);
    }
    return tail;
  }
}
