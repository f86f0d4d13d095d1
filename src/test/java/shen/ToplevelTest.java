/*
 * Exercises the Shen toplevel loop in two ways. One test starts shen.main as a separate JVM and
 * feeds it a whole session on standard input. The others call toplevel.lambda__79 directly for a
 * given number of read-evaluate-print steps. repl points *stinput* and *stoutput* at in-memory
 * streams and clears shen.*history*, so each call starts with an empty history, and history reads
 * that global back afterwards.
 */
package shen;

import static org.junit.jupiter.api.Assertions.*;

import com.prirorex.KL;
import com.prirorex.KLBufferedReader;
import com.prirorex.KLBufferedWriter;
import com.prirorex.KLPrimitive;
import com.prirorex.KLSmoke;
import com.prirorex.KLSymbolPool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ToplevelTest {
  @BeforeAll
  static void start() throws Exception {
    // the runtime and every module's run(), in main's order
    KLSmoke.main(new String[0]);
  }

  /** Runs the given number of read-evaluate-print steps of the toplevel on the input. */
  static String repl(String input, int steps) throws Exception {
    // The public stream fields are filled by hand, so lineread takes its bytes from the input
    // string and the printed text collects in the StringWriter.
    KLBufferedReader in = new KLBufferedReader();
    in.stream = new BufferedReader(new StringReader(input));
    KLBufferedWriter out = new KLBufferedWriter();
    StringWriter text = new StringWriter();
    out.stream = new BufferedWriter(text);
    KLPrimitive.set(KLPrimitive.intern("*stinput*"), in);
    KLPrimitive.set(KLPrimitive.intern("*stoutput*"), out);
    KLPrimitive.set(KLPrimitive.intern("shen.*history*"), KL.EMPTY_LIST);
    // steps must not exceed the inputs given, because lineread calls System.exit(0) at end of
    // input, which would end the test JVM.
    for (int i = 0; i < steps; i++) {
      toplevel.lambda__79(null);
    }
    return text.toString();
  }

  static Object history() {
    return KLPrimitive.value(KLPrimitive.intern("shen.*history*"));
  }

  /** Asserts that each part occurs in the text, each after the one before. */
  static void assertInOrder(String text, String... parts) {
    int at = 0;
    for (String part : parts) {
      // at moves past each match, so a part that occurs only before the previous part fails the
      // assertion.
      int found = text.indexOf(part, at);
      assertTrue(found >= 0, "missing after position " + at + ": " + part + "\nin:\n" + text);
      at = found + part.length();
    }
  }

  @Test
  void replRunsAsAUserStartsIt() throws Exception {
    String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    // The classpath is the compiled classes plus the jars in target/lib. redirectErrorStream
    // merges error output into the output that is read back.
    Process process = new ProcessBuilder(java, "-cp", "target/classes" + File.pathSeparator + "target/lib/*", "shen.main")
        .redirectErrorStream(true).start();
    String input = "(+ 1 2)\n(defun double (X) (* 2 X))\n(double 21)\n!!\n!0\n\"a b\"\n[1 2 3]\n!def\n%\n%d\n!zzz\n(hd 5)\n"
        + "(defun geo.area (R) (* R R))\n(set shen.*package* geo)\n(area 3)\n(+ 1 2)\n(set shen.*tc* true)\n5\n(* 2\n 3)\n";
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    // Closing standard input ends the session, and the process must then exit with status 0.
    process.getOutputStream().close();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor());
    // Prompt numbers count recorded inputs: %, %d and the failed !zzz leave the number at 8, and
    // %d lists only entries 1, 2, 3 and 7. Once shen.*package* is geo, area reads as geo.area and
    // gives 9, while + still works. Once shen.*tc* is true, the prompt ends in + and values print
    // with a type. The two-line (* 2 3) counts as one input.
    assertInOrder(out, "Shen, ", "version: ", "port ", "\n(0-) 3\n", "\n(1-) double\n", "\n(2-) 42\n",
        "\n(3-) (double 21)\n42\n", "\n(4-) (+ 1 2)\n3\n", "\n(5-) \"a b\"\n", "\n(6-) [1 2 3]\n",
        "\n(7-) (defun double (X) (* 2 X))\ndouble\n",
        "\n(8-) 0. (+ 1 2)\n1. (defun double (X) (* 2 X))\n2. (double 21)\n3. (double 21)\n4. (+ 1 2)\n5. \"a b\"\n6. [1 2 3]\n7. (defun double (X) (* 2 X))\n",
        "\n(8-) 1. (defun double (X) (* 2 X))\n2. (double 21)\n3. (double 21)\n7. (defun double (X) (* 2 X))\n",
        "\n(8-) \ninput not found", "\n(9-) hd expects a non-empty list", "\n(10-) geo.area\n", "\n(11-) geo\n",
        "\n(12-) 9\n", "\n(13-) 3\n", "\n(14-) true\n", "\n(15+) 5 : number\n", "\n(16+) 6 : number\n", "\n(17+) ");
  }

  @Test
  void linereadReadsWholeFormsAndSkipsEmptyLines() throws Exception {
    // A form left open carries on to the next line, and blank lines are skipped. The two forms on
    // one line make a single step that prints both 7 and 11.
    assertEquals("3\n7\n11\n[1 | 2]\n", repl("(+ 1\n 2)\n\n  \n(+ 3 4) (+ 5 6)\n[1 | 2]\n", 3));
    // The history holds each input's raw text, newest first.
    assertSame(KLSymbolPool.TRUE, KLPrimitive.equal(history(),
        reader.read_from_string("\"[1 | 2]\" \"(+ 3 4) (+ 5 6)\" \"(+ 1\n 2)\"")));
  }

  @Test
  void historyCommandsRecallAndShow() throws Exception {
    // Leading spaces before !! are accepted, and %1 prints the text it recalls without evaluating
    // it. !0 and !+ run (+ 1 2) again, picked by number and by +.
    assertEquals("3\n(+ 1 2)\n3\n\n(+ 1 2)4\n(+ 1 2)\n3\n(+ 1 2)\n3\n",
        repl("(+ 1 2)\n  !!\n%1\n(* 2 2)\n!0\n!+\n", 6));
    // !! and !0 are recorded as the text they recalled; %1 is not recorded
    assertSame(KLSymbolPool.TRUE, KLPrimitive.equal(history(),
        reader.read_from_string("\"(+ 1 2)\" \"(+ 1 2)\" \"(* 2 2)\" \"(+ 1 2)\" \"(+ 1 2)\"")));
  }

  @Test
  void historyCommandErrors() throws Exception {
    // With an empty history, !! finds nothing, and the one step prints only the message.
    assertEquals("\ninput not found", repl("!!\n", 1));
    // !5, beyond the single recorded entry, ends in the non-empty-list error, and a decimal after
    // ! or % is rejected.
    assertInOrder(repl("(+ 1 2)\n!5\n!zzz\n!1.5\n%1.5\n", 5), "3\n", "expects a non-empty list",
        "\ninput not found", "! expects a number or a symbol\n", "% expects a number or a symbol\n");
  }

  @Test
  void packagedInputInternsOnlyInternalSymbols() throws Exception {
    // With the package set to geo, area reads as geo.area while the variable X and + stay as they
    // are, so 3 + 9 = 12. Setting the package back prints null.
    assertEquals("geo.area\ngeo\n12\nnull\n", repl("(defun geo.area (R) (* R R))\n(set shen.*package* geo)\n"
        + "(let X 3 (+ X (area X)))\n(set shen.*package* null)\n", 4));
    Object forms = reader.read_from_string("(fn area) (fn X) (fn area b) ((area) shen.x [a] (area))");
    // The expected forms show that X, the dotted shen.x and the a inside [a] stay unchanged, while
    // the other occurrences of area and fn may gain the geo. prefix.
    assertSame(KLSymbolPool.TRUE, KLPrimitive.equal(toplevel.shen$dtpackage_user_input(KLPrimitive.intern("geo"), forms),
        reader.read_from_string("(fn geo.area) (fn X) (geo.fn area b) ((geo.area) shen.x [a] (geo.area))")));
  }
}
