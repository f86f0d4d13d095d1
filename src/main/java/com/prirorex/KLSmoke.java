/*
 * Starts the KLambda runtime and prints one sum as a startup check. It first calls KLInit.init,
 * then calls the run method of each generated shen module in the order listed, and finally adds
 * two Long values with KLPrimitive.add.
 */
package com.prirorex;

import shen.core;
import shen.declarations;
import shen.load;
import shen.macros;
import shen.prolog;
import shen.reader;
import shen.sequent;
import shen.sys;
import shen.t_star;
import shen.toplevel;
import shen.track;
import shen.types;
import shen.writer;
import shen.yacc;

public final class KLSmoke
{
  private KLSmoke()
  {
  }

  public static void main(String[] args) throws Exception
  {
    // KLInit.init is called before any shen module runs.
    KLInit.init();
    sys.run();
    writer.run();
    core.run();
    reader.run();
    declarations.run();
    toplevel.run();
    macros.run();
    load.run();
    prolog.run();
    sequent.run();
    track.run();
    t_star.run();
    yacc.run();
    types.run();

    // The Long arguments 40L and 2L are passed to KLPrimitive.add, and the Number it returns is
    // printed to standard output.
    Number value = KLPrimitive.add(40L, 2L);
    System.out.println(value);
  }
}
