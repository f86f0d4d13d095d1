/*
 * Holds the KLSymbol objects for KLambda primitives, special forms and Shen names, each built by
 * KLPrimitive.intern from its source spelling. Interface fields are implicitly public, static and
 * final, so any class that implements or names the interface can use them by their Java names.
 * None of them is a compile-time constant. Because of that, first access to any field initializes
 * the interface and creates every symbol in the order written.
 */
package com.prirorex;

public interface KLSymbolPool
{
  /**
   * Names of the KLambda conditional forms if, and, or and cond.
   */
  public final static KLSymbol IF = KLPrimitive.intern("if");
  public final static KLSymbol AND = KLPrimitive.intern("and");
  public final static KLSymbol OR = KLPrimitive.intern("or");
  public final static KLSymbol COND = KLPrimitive.intern("cond");
  /**
   * String primitives. The Java names spell out characters that cannot appear in identifiers:
   * IS_STRING holds string?, N_TO_STRING holds n->string and STRING_TO_N holds string->n.
   */
  public final static KLSymbol INTERN = KLPrimitive.intern("intern");
  public final static KLSymbol POS = KLPrimitive.intern("pos");
  public final static KLSymbol TLSTR = KLPrimitive.intern("tlstr");
  public final static KLSymbol CN = KLPrimitive.intern("cn");
  public final static KLSymbol STR = KLPrimitive.intern("str");
  public final static KLSymbol IS_STRING = KLPrimitive.intern("string?");
  public final static KLSymbol N_TO_STRING = KLPrimitive.intern("n->string");
  public final static KLSymbol STRING_TO_N = KLPrimitive.intern("string->n");
  /**
   * set and value are the KLambda primitives that write and read a symbol's global value.
   */
  public final static KLSymbol SET = KLPrimitive.intern("set");
  public final static KLSymbol VALUE = KLPrimitive.intern("value");
  /**
   * Error primitives. TRAP_ERROR_HELPER holds trap-error-h, a name that is not one of the KLambda
   * primitives.
   */
  public final static KLSymbol SIMPLE_ERROR = KLPrimitive.intern("simple-error");
  public final static KLSymbol TRAP_ERROR = KLPrimitive.intern("trap-error");
  public final static KLSymbol TRAP_ERROR_HELPER = KLPrimitive.intern("trap-error-h");
  public final static KLSymbol ERROR_TO_STRING = KLPrimitive.intern("error-to-string");
  /**
   * List primitives. IS_CONS holds cons?, following the same ?-to-IS_ naming used throughout.
   */
  public final static KLSymbol CONS = KLPrimitive.intern("cons");
  public final static KLSymbol HD = KLPrimitive.intern("hd");
  public final static KLSymbol TL = KLPrimitive.intern("tl");
  public final static KLSymbol IS_CONS = KLPrimitive.intern("cons?");
  /**
   * Definition and binding forms, plus equality, eval-kl, freeze and type. EQUAL holds the
   * single-character name =.
   */
  public final static KLSymbol DEFUN = KLPrimitive.intern("defun");
  public final static KLSymbol LAMBDA = KLPrimitive.intern("lambda");
  public final static KLSymbol LET = KLPrimitive.intern("let");
  public final static KLSymbol EQUAL = KLPrimitive.intern("=");
  public final static KLSymbol EVAL_KL = KLPrimitive.intern("eval-kl");
  public final static KLSymbol FREEZE = KLPrimitive.intern("freeze");
  public final static KLSymbol TYPE = KLPrimitive.intern("type");
  /**
   * Absvector primitives. SET_ABSVECTOR_ELEMENT holds address-> and GET_ABSVECTOR_ELEMENT holds
   * <-address, which match setAbsvectorElement and getAbsvectorElement in KLVector.
   */
  public final static KLSymbol ABSVECTOR = KLPrimitive.intern("absvector");
  public final static KLSymbol SET_ABSVECTOR_ELEMENT = KLPrimitive.intern("address->");
  public final static KLSymbol GET_ABSVECTOR_ELEMENT = KLPrimitive.intern("<-address");
  public final static KLSymbol IS_ABSVECTOR = KLPrimitive.intern("absvector?");
  /**
   * Stream and clock primitives. The byte operations line up with KLStream.writeByte and
   * KLStream.readByte.
   */
  public final static KLSymbol WRITE_BYTE = KLPrimitive.intern("write-byte");
  public final static KLSymbol READ_BYTE = KLPrimitive.intern("read-byte");
  public final static KLSymbol OPEN = KLPrimitive.intern("open");
  public final static KLSymbol CLOSE = KLPrimitive.intern("close");
  public final static KLSymbol GET_TIME = KLPrimitive.intern("get-time");
  /**
   * Arithmetic and comparison operators. Their source names consist only of operator characters,
   * so the Java names describe the operation instead.
   */
  public final static KLSymbol ADD = KLPrimitive.intern("+");
  public final static KLSymbol SUBTRACT = KLPrimitive.intern("-");
  public final static KLSymbol MULTIPLY = KLPrimitive.intern("*");
  public final static KLSymbol DIVIDE = KLPrimitive.intern("/");
  public final static KLSymbol GREATER = KLPrimitive.intern(">");
  public final static KLSymbol LESS = KLPrimitive.intern("<");
  public final static KLSymbol GREATER_OR_EQUAL = KLPrimitive.intern(">=");
  public final static KLSymbol LESS_OR_EQUAL = KLPrimitive.intern("<=");
  public final static KLSymbol IS_NUMBER = KLPrimitive.intern("number?");
  /**
   * Names with the shen. prefix belong to the Shen kernel's own namespace rather than to the
   * KLambda primitive set.
   */
  public final static KLSymbol CHAR_STINPUT = KLPrimitive.intern("shen.char-stinput?");
  public final static KLSymbol CHAR_STOUTPUT = KLPrimitive.intern("shen.char-stoutput?");
  public final static KLSymbol READ_UNIT_STRING = KLPrimitive.intern("shen.read-unit-string");
  public final static KLSymbol WRITE_STRING = KLPrimitive.intern("shen.write-string");
  /**
   * true and false are interned as symbols here. in and out are the direction arguments that
   * KLambda's open takes.
   */
  public final static KLSymbol TRUE = KLPrimitive.intern("true");
  public final static KLSymbol FALSE = KLPrimitive.intern("false");
  public final static KLSymbol OUT = KLPrimitive.intern("out");
  public final static KLSymbol IN = KLPrimitive.intern("in");
  public final static KLSymbol UNIX = KLPrimitive.intern("unix");
  public final static KLSymbol RUN = KLPrimitive.intern("run");
  public final static KLSymbol DO = KLPrimitive.intern("do");
  public final static KLSymbol FAIL = KLPrimitive.intern("fail");
  public final static KLSymbol HASH = KLPrimitive.intern("hash");
  public final static KLSymbol IS_BOOLEAN = KLPrimitive.intern("boolean?");
  public final static KLSymbol IS_ELEMENT = KLPrimitive.intern("element?");
  public final static KLSymbol IS_INTEGER = KLPrimitive.intern("integer?");
  public final static KLSymbol IS_SYMBOL = KLPrimitive.intern("symbol?");
  public final static KLSymbol IS_VARIABLE = KLPrimitive.intern("variable?");
  /**
   * pr and the two file readers are Shen library functions named without a namespace prefix.
   */
  public final static KLSymbol PR = KLPrimitive.intern("pr");
  public final static KLSymbol READ_FILE_AS_CHARLIST = KLPrimitive.intern("read-file-as-charlist");
  public final static KLSymbol READ_FILE_AS_STRING = KLPrimitive.intern("read-file-as-string");
  /**
   * Support names for Shen's Prolog machinery. A name wrapped in asterisks, such as
   * shen.*varcounter*, is a global variable, and the Java name marks it with EARMUFF_.
   */
  public final static KLSymbol SHEN_BINDV = KLPrimitive.intern("shen.bindv");
  public final static KLSymbol SHEN_COPY_VECTOR = KLPrimitive.intern("shen.copy-vector");
  public final static KLSymbol SHEN_DEREF = KLPrimitive.intern("shen.deref");
  public final static KLSymbol SHEN_EARMUFF_VARCOUNTER = KLPrimitive.intern("shen.*varcounter*");
  public final static KLSymbol SHEN_FAIL_BANG = KLPrimitive.intern("shen.fail!");
  public final static KLSymbol SHEN_INCINFS = KLPrimitive.intern("shen.incinfs");
  public final static KLSymbol SHEN_IS_PVAR = KLPrimitive.intern("shen.pvar?");
  public final static KLSymbol SHEN_LAZYDEREF = KLPrimitive.intern("shen.lazyderef");
  public final static KLSymbol SHEN_MK_PVAR = KLPrimitive.intern("shen.mk-pvar");
  public final static KLSymbol SHEN_NEWPV = KLPrimitive.intern("shen.newpv");
  public final static KLSymbol SHEN_NULL = KLPrimitive.intern("shen.-null-");
  public final static KLSymbol SHEN_PVAR = KLPrimitive.intern("shen.pvar");
  public final static KLSymbol SHEN_EARMUFF_PROLOGVECTORS = KLPrimitive.intern("shen.*prologvectors*");
  public final static KLSymbol SHEN_EARMUFF_INFS = KLPrimitive.intern("shen.*infs*");
  public final static KLSymbol SHEN_RESIZE_PROCESS_VECTOR = KLPrimitive.intern("shen.resizeprocessvector");
  public final static KLSymbol SHEN_RESIZE_VECTOR = KLPrimitive.intern("shen.resize-vector");
  public final static KLSymbol SHEN_UNBINDV = KLPrimitive.intern("shen.unbindv");
  public final static KLSymbol SHEN_VALVECTOR = KLPrimitive.intern("shen.valvector");
  /**
   * The only symbol in the jvm namespace, so it is not a Shen kernel name.
   */
  public final static KLSymbol JVM_FORWARD_DECLARE_FUNCTION = KLPrimitive.intern("jvm.forward-declare-function");
  /**
   * Standard Shen globals. *stinput*, *stoutput* and *sterror* hold the current standard streams.
   */
  public final static KLSymbol EARMUFF_ARGV = KLPrimitive.intern("*argv*");
  public final static KLSymbol EARMUFF_HOME_DIRECTORY = KLPrimitive.intern("*home-directory*");
  public final static KLSymbol EARMUFF_IMPLEMENTATION = KLPrimitive.intern("*implementation*");
  public final static KLSymbol EARMUFF_LANGUAGE = KLPrimitive.intern("*language*");
  public final static KLSymbol EARMUFF_PORT = KLPrimitive.intern("*port*");
  public final static KLSymbol EARMUFF_PORTERS = KLPrimitive.intern("*porters*");
  public final static KLSymbol EARMUFF_RELEASE = KLPrimitive.intern("*release*");
  public final static KLSymbol EARMUFF_OS = KLPrimitive.intern("*os*");
  public final static KLSymbol EARMUFF_STERROR = KLPrimitive.intern("*sterror*");
  public final static KLSymbol EARMUFF_STINPUT = KLPrimitive.intern("*stinput*");
  public final static KLSymbol EARMUFF_STOUTPUT = KLPrimitive.intern("*stoutput*");
}
