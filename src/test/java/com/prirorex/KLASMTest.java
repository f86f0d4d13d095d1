/*
 * Tests the KL evaluator from end to end. Each test reads text with the reader's read_from_string
 * and evaluates every form through KLPrimitive.evalKl. It then checks the last value, or the
 * message of the KLException that evaluation throws. The setup has to run once before any test,
 * since evaluation needs the initialized runtime and functions that are bound to symbols.
 */
package com.prirorex;

import static com.prirorex.KLPrimitive.intern;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KLASMTest implements KLSymbolPool
{
  @BeforeAll
  static void init() throws Exception
  {
    // KLInit.init has to come first. shen.sys.run then binds the public static methods of sys to
    // their symbols, among them map, which partialAndOverApplication calls.
    KLInit.init();
    shen.sys.run();
  }

  /** Evaluates each form of the text with eval-kl and returns the last value. */
  static Object eval( String text )
  {
    Object value = null;
    // The forms run in order, so a form can call a function that an earlier defun in the same text
    // defined.
    for ( Object forms = shen.reader.read_from_string( text ); forms instanceof KL; forms = ( (KL) forms ).tl )
    {
      value = KLPrimitive.evalKl( ( (KL) forms ).hd );
    }
    return value;
  }

  static String error( String text )
  {
    return assertThrows( KLException.class, () -> eval( text ) ).getMessage();
  }

  @Test
  void forms()
  {
    assertSame( intern( "sq" ), eval( "(defun sq (X) (* X X))" ) );
    assertEquals( 9L, eval( "(sq 3)" ) );
    // Redefining sq replaces the symbol's function, so the next call (sq 3) gives 3 + 3 = 6
    // instead of 9.
    eval( "(defun sq (X) (+ X X))" );
    assertEquals( 6L, eval( "(sq 3)" ) );
    // The lambda captures X = 5 from the enclosing let, so (F 3) gives 5 * 3 = 15.
    assertEquals( 15L, eval( "(let X 5 (let F (lambda Y (* X Y)) (F 3)))" ) );
    assertSame( intern( "b" ), eval( "(cond ((= 1 2) a) ((= 1 1) b))" ) );
    assertSame( intern( "no" ), eval( "(if (> 1 2) yes no)" ) );
    assertSame( FALSE, eval( "(and true false)" ) );
    assertSame( TRUE, eval( "(or false true)" ) );
    // freeze gives a closure of no arguments, and the outer parentheses call it, which gives N =
    // 4.
    assertEquals( 4L, eval( "(defun later (N) (freeze N)) ((later 4))" ) );
    assertSame( intern( "caught" ), eval( "(trap-error (simple-error \"x\") (lambda E caught))" ) );
    assertSame( KL.EMPTY_LIST, eval( "()" ) );
    assertSame( intern( "free" ), eval( "free" ) );
    assertEquals( "s", eval( "\"s\"" ) );
  }

  @Test
  void partialAndOverApplication()
  {
    // (+ 1) is a partial application that waits for one more argument, so applying it to 2 gives
    // 3. The map result is a new list, so it is compared with KLPrimitive.equal and not by
    // identity.
    assertEquals( 3L, eval( "((+ 1) 2)" ) );
    assertSame( TRUE, KLPrimitive.equal( eval( "[2 3]" ), eval( "(map (+ 1) [1 2])" ) ) );
    // The outer lambda takes 1 and returns the inner lambda, which then receives the extra
    // argument 2.
    assertEquals( 3L, eval( "((lambda X (lambda Y (+ X Y))) 1 2)" ) );
    assertEquals( 7L, eval( "(defun identity-maker () (lambda X X)) (identity-maker 7)" ) );
  }

  @Test
  void selfTailCallDoesNotGrowTheStack()
  {
    // This passes only if count can make a million self calls in tail position without a Java
    // frame for each call.
    assertSame( intern( "done" ), eval( "(defun count (N) (if (= N 0) done (count (- N 1)))) (count 1000000)" ) );
  }

  @Test
  void errors()
  {
    assertEquals( "Test should be a boolean value", error( "(if 1 a b)" ) );
    assertEquals( "Test should be a boolean value", error( "(and true 1)" ) );
    assertTrue( error( "(nosuch 1)" ).contains( "nosuch" ) );
    // trap-error hands the thrown error to the handler as E, and error-to-string recovers the
    // message that hd raised for 5.
    assertEquals( "hd expects a non-empty list", eval( "(trap-error (hd 5) (lambda E (error-to-string E)))" ) );
    assertEquals( "boom", eval( "(defun bad (X) (simple-error X)) (trap-error (bad \"boom\") (lambda E (error-to-string E)))" ) );
  }
}
