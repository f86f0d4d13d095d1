/*
 * Runs an interactive read-evaluate-print loop on the Shen runtime. run binds each static method
 * below to an interned symbol, and shen.shen prints the credits and then loops without end. Each
 * pass zeroes two counters, prints a prompt numbered by the history length, reads one line from
 * standard input and rewrites its symbols for the current package. It then pushes the trimmed raw
 * line onto shen.*history*, and either replays or lists history entries or evaluates the input
 * with or without type checking, as shen.*tc* decides. The globals shen.*history*, shen.*tc* and
 * shen.*package* are the state these methods share, and an error in one pass is printed before the
 * next pass starts.
 */
package shen;

import com.prirorex.KL;
import com.prirorex.KLAClosedEnv;
import com.prirorex.KLASM;
import com.prirorex.KLClosedEnv2;
import com.prirorex.KLException;
import com.prirorex.KLFunction;
import com.prirorex.KLLambda;
import com.prirorex.KLOverwrite;
import com.prirorex.KLPrimitive;
import com.prirorex.KLSymbol;
import com.prirorex.KLSymbolPool;

import java.lang.reflect.Method;

/**
 * Has only static members; the constructor sets up no state, and all shared state is reached
 * through KLPrimitive global values.
 */
public class toplevel {
  public toplevel() {}
  /**
   * Must run before Shen code calls any of these functions by symbol, since KLSymbol.setFun binds
   * each symbol to a KLFunction that wraps the reflected Method. Each registration gives the
   * parameter symbols, the matching Java parameter classes (all Object) and a signature string.
   * The class array must match the real Java parameters, or getDeclaredMethod throws
   * NoSuchMethodException. Returns the symbol registered last, shen.recursive-string-match.
   */
  public static Object run() throws java.lang.ClassNotFoundException,java.lang.NoSuchMethodException {
    java.lang.reflect.Method method;
    // setAccessible(true) is applied to each Method before it is wrapped, so later reflective
    // calls skip Java's access check.
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtshen");
    method.setAccessible(true);
    // Zero-argument functions pass empty symbol and class arrays, matching the no-argument
    // getDeclaredMethod lookup just above.
    KLSymbol.setFun(KLPrimitive.intern("shen.shen"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtshen()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtloop");
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.loop"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtloop()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtcredits");
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.credits"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtcredits()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtinitialise_environment");
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.initialise_environment"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtinitialise_environment()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtprompt");
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.prompt"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtprompt()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtread_evaluate_print");
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.read-evaluate-print"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtread_evaluate_print()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtpackage_user_input",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    // The number of parameter symbols equals the number of classes passed to the lookup, here two
    // each for the package name and the parsed input.
    KLSymbol.setFun(KLPrimitive.intern("shen.package-user-input"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5266"),KLPrimitive.intern("V5267")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtpackage_user_input(Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtpui_h",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.pui-h"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5275"),KLPrimitive.intern("V5276"),KLPrimitive.intern("V5277")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtpui_h(Object,Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtupdate_history");
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.update-history"),new KLFunction(shen.toplevel.class,new KLSymbol[]{},new java.lang.Class[]{},KLASM.OBJECT_TYPE,"Object shen$dtupdate_history()",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dttrim_it",new java.lang.Class[]{java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.trim-it"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5281")},new java.lang.Class[]{java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dttrim_it(Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtevaluate_lineread",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.evaluate-lineread"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5300"),KLPrimitive.intern("V5301"),KLPrimitive.intern("V5302")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtevaluate_lineread(Object,Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtuse_history",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.use-history"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5314"),KLPrimitive.intern("V5315"),KLPrimitive.intern("V5316")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtuse_history(Object,Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtpeek_history",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.peek-history"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5317"),KLPrimitive.intern("V5318"),KLPrimitive.intern("V5319")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtpeek_history(Object,Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtstring_match",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.string-match"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5329"),KLPrimitive.intern("V5330")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtstring_match(Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtstring_prefix$qst",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.string-prefix?"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5338"),KLPrimitive.intern("V5339")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtstring_prefix$qst(Object,Object)",true,method));
    method = Class.forName("shen.toplevel").getDeclaredMethod("shen$dtrecursive_string_match",new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
    method.setAccessible(true);
    KLSymbol.setFun(KLPrimitive.intern("shen.recursive-string-match"),new KLFunction(shen.toplevel.class,new KLSymbol[]{KLPrimitive.intern("V5350"),KLPrimitive.intern("V5351"),KLPrimitive.intern("V5352")},new java.lang.Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class},KLASM.OBJECT_TYPE,"Object shen$dtrecursive_string_match(Object,Object,Object)",true,method));
    return KLPrimitive.intern("shen.recursive-string-match");
  }
  
  /**
   * Prints the credits once and then enters shen.loop, which can only end by throwing, so this
   * method never completes normally.
   */
  public static Object shen$dtshen() {
    shen$dtcredits();
    return shen$dtloop();
  }
  
  /**
   * Each pass zeroes the counters, prints the prompt, then runs lambda__79 through reflection with
   * the fresh lambda's closedEnv. Because lambda__79 catches Exception itself, an ordinary failure
   * ends only that pass. The while(true) has no exit, so the method can leave only by throwing.
   */
  public static Object shen$dtloop() {
    try {
      while (true) {
        shen$dtinitialise_environment();
        shen$dtprompt();
        KLLambda lambda = new KLLambda(shen.toplevel.class,true);
        Method method = shen.toplevel.class.getDeclaredMethod("lambda__79",KLAClosedEnv.class);
        method.setAccessible(true);
        lambda.method = method;
        // Method.invoke wraps anything that escapes lambda__79's own handler, such as an Error, in
        // InvocationTargetException, and the outer catch receives that wrapper.
        lambda.method.invoke(null,lambda.closedEnv);
      }
    }
    catch (Throwable undeclared) {
      // rethrow lets any Throwable, checked or not, leave this method without being declared. The
      // throw keyword only meets Java's rule that the method must not end without a value.
      throw rethrow(undeclared);
    }
  }
  /**
   * Runs one pass of the loop body and returns whatever shen.read-evaluate-print returns, or, on
   * any Exception, the result of lambda__80.
   */
  public static Object lambda__79(KLAClosedEnv env) throws java.lang.IllegalAccessException, java.lang.NoSuchMethodException, java.lang.reflect.InvocationTargetException {
    Object result;
    try {
      result = shen$dtread_evaluate_print();
    }
    catch (Exception E) {
      // errors are reported and the loop continues
      KLLambda lambda = new KLLambda(shen.toplevel.class,true);
      Method method = shen.toplevel.class.getDeclaredMethod("lambda__80",KLAClosedEnv.class,Object.class);
      method.setAccessible(true);
      lambda.method = method;
      // The caught exception goes in as lambda__80's second argument. An exception thrown inside
      // lambda__80 arrives wrapped in InvocationTargetException and leaves this method.
      result = lambda.method.invoke(null,lambda.closedEnv,E);
    }
    return result;
  }
  /**
   * Turns the caught exception into text with KLPrimitive.errorToString, writes it to standard
   * output, then ends the line through sys.nl with argument 0 and returns sys.nl's result.
   */
  public static Object lambda__80(KLAClosedEnv env,Object E) {
    Object message;
    message = KLPrimitive.errorToString(E);
    writer.pr(message,sys.stoutput());
    return sys.nl(0L);
  }
  
  /**
   * Prints the banner, then a version line and a port line built from the globals *version*,
   * *language*, *implementation*, *release*, *port* and *porters*. Each line is put together from
   * its end backwards: writer.shen$dtapp(value, rest, shen.a) puts the value's printed form in
   * front of the rest already built, and cn puts the literal label in front of that.
   */
  public static Object shen$dtcredits() {
    Object banner;
    banner = "\nShen, www.lang-home.example, copyright (C) 2010-2026, A. N. Author\n";
    writer.pr(banner,sys.stoutput());
    Object version;
    version = KLPrimitive.value(KLPrimitive.intern("*version*"));
    Object language;
    language = KLPrimitive.value(KLPrimitive.intern("*language*"));
    Object implementation;
    implementation = KLPrimitive.value(KLPrimitive.intern("*implementation*"));
    Object release;
    release = KLPrimitive.value(KLPrimitive.intern("*release*"));
    Object releaseText;
    releaseText = writer.shen$dtapp(release,"\n",KLPrimitive.intern("shen.a"));
    Object releasePart;
    releasePart = KLPrimitive.cn(" ",releaseText);
    Object implementationText;
    implementationText = writer.shen$dtapp(implementation,releasePart,KLPrimitive.intern("shen.a"));
    Object platformPart;
    platformPart = KLPrimitive.cn(", platform: ",implementationText);
    Object languageText;
    languageText = writer.shen$dtapp(language,platformPart,KLPrimitive.intern("shen.a"));
    Object languagePart;
    languagePart = KLPrimitive.cn(", language: ",languageText);
    Object versionText;
    versionText = writer.shen$dtapp(version,languagePart,KLPrimitive.intern("shen.a"));
    Object versionLine;
    versionLine = KLPrimitive.cn("version: S",versionText);
    writer.pr(versionLine,sys.stoutput());
    Object port;
    port = KLPrimitive.value(KLPrimitive.intern("*port*"));
    Object porters;
    porters = KLPrimitive.value(KLPrimitive.intern("*porters*"));
    Object portersText;
    portersText = writer.shen$dtapp(porters,"\n\n",KLPrimitive.intern("shen.a"));
    Object portersPart;
    portersPart = KLPrimitive.cn(", ported by ",portersText);
    Object portText;
    portText = writer.shen$dtapp(port,portersPart,KLPrimitive.intern("shen.a"));
    Object portLine;
    portLine = KLPrimitive.cn("port ",portText);
    // Built the same way: with *port* P and *porters* Q the text is "port P, ported by Q" and two
    // newlines, and pr's result is the method's result.
    return writer.pr(portLine,sys.stoutput());
  }
  
  /**
   * Runs at the start of every loop pass, so shen.*call* and shen.*infs* both hold 0 before each
   * input is read. Returns the result of the second set.
   */
  public static Object shen$dtinitialise_environment() {
    KLPrimitive.set(KLPrimitive.intern("shen.*call*"),0L);
    return KLPrimitive.set(KLPrimitive.intern("shen.*infs*"),0L);
  }
  
  /**
   * Prints "\n(N+) " or "\n(N-) ", where N is the length of shen.*history*. With three entries and
   * shen.*tc* true, the prompt reads "(3+) ".
   */
  public static Object shen$dtprompt() {
    Object typecheck;
    typecheck = KLPrimitive.value(KLPrimitive.intern("shen.*tc*"));
    // "+" marks type checking on, "-" marks it off
    if (typecheck==KLSymbolPool.TRUE) {
      Object history;
      history = KLPrimitive.value(KLPrimitive.intern("shen.*history*"));
      Object count;
      count = sys.length(history);
      Object prompt;
      prompt = KLPrimitive.cn("\n(",writer.shen$dtapp(count,"+) ",KLPrimitive.intern("shen.a")));
      return writer.pr(prompt,sys.stoutput());
    }
    if (typecheck==KLSymbolPool.FALSE) {
      Object history;
      history = KLPrimitive.value(KLPrimitive.intern("shen.*history*"));
      Object count;
      count = sys.length(history);
      Object prompt;
      prompt = KLPrimitive.cn("\n(",writer.shen$dtapp(count,"-) ",KLPrimitive.intern("shen.a")));
      return writer.pr(prompt,sys.stoutput());
    }
    else {
      // Every test in this file compares a predicate's result with the TRUE and FALSE symbols by
      // identity. A result that is neither throws this KLException instead of being treated as
      // false.
      throw new KLException("Test should be a boolean value");
    }
  }
  
  /**
   * shen.update-history runs only after reader.lineread. The value its set returns is passed on as
   * the history list, so evaluate-lineread sees the current line at the head of that list.
   */
  public static Object shen$dtread_evaluate_print() throws java.lang.IllegalAccessException, java.lang.NoSuchMethodException, java.lang.reflect.InvocationTargetException {
    Object packageName;
    packageName = KLPrimitive.value(KLPrimitive.intern("shen.*package*"));
    Object stream;
    stream = sys.stinput();
    Object input;
    // lineread gives the items parsed from one input line. Evaluate-lineread handles history
    // commands only when this result has exactly one element.
    input = reader.lineread(stream);
    Object packaged;
    // Package rewriting happens before evaluation, so evaluate-lineread sees the rewritten items
    // whenever shen.*package* is not the symbol null.
    packaged = shen$dtpackage_user_input(packageName,input);
    Object history;
    history = shen$dtupdate_history();
    Object typecheck;
    typecheck = KLPrimitive.value(KLPrimitive.intern("shen.*tc*"));
    // shen.*tc* is read here and passed along, so the type-checking choice for this input is fixed
    // before evaluation starts.
    return shen$dtevaluate_lineread(packaged,history,typecheck);
  }
  
  /**
   * When shen.*package* equals the symbol null, the parsed items are returned untouched. Otherwise
   * the package name as a string and sys.external's result for the package go into a two-slot
   * closure. Each top-level item is then rewritten by shen.pui-h through sys.map.
   */
  public static Object shen$dtpackage_user_input(Object packageName,Object input) throws java.lang.IllegalAccessException, java.lang.NoSuchMethodException, java.lang.reflect.InvocationTargetException {
    KLSymbol isNull;
    if ((isNull=KLPrimitive.equal(KLPrimitive.intern("null"),packageName))==KLSymbolPool.TRUE) {
      return input;
    }
    if (isNull==KLSymbolPool.FALSE) {
      Object packageString;
      packageString = KLPrimitive.str(packageName);
      Object external;
      external = sys.external(packageName);
      KLLambda lambda = new KLLambda(shen.toplevel.class,true);
      // The slot order here is (packageString, external), and lambda__81 reads l1 as the package
      // string. The closures built in shen.pui-h use the reverse order, and each lambda reads its
      // slots in its own order.
      KLClosedEnv2 closedEnv = new KLClosedEnv2(packageString,external);
      Method method = shen.toplevel.class.getDeclaredMethod("lambda__81",KLAClosedEnv.class,Object.class);
      method.setAccessible(true);
      lambda.method = method;
      lambda.closedEnv = closedEnv;
      return sys.map(lambda,input);
    }
    else {
      throw new KLException("Test should be a boolean value");
    }
  }
  /**
   * Unpacks the closure built by shen.package-user-input and applies shen.pui-h to one top-level
   * item.
   */
  public static Object lambda__81(KLAClosedEnv env,Object item) throws java.lang.NoSuchMethodException {
    {Object packageString = ((KLClosedEnv2)env).l1;
    Object external = ((KLClosedEnv2)env).l2;
    return shen$dtpui_h(packageString,external,item);
  }}
  
  /**
   * Recursively rewrites one parsed item. In a two-element list [fn X], X is interned in the
   * package when reader.shen$dtinternal$qst answers TRUE. In any other list the head is interned
   * when internal, and the other elements are rewritten by the same rules; when the head is itself
   * a list, all elements are. Input that is not a list comes back unchanged. Example: for [foo
   * [bar x]], with foo internal and bar not, the result is foo's interned form followed by [bar
   * x].
   */
  public static Object shen$dtpui_h(Object packageString,Object external,Object input) throws java.lang.NoSuchMethodException {
    KLSymbol isCons;
    KLSymbol isFn;
    KLSymbol hasArgument;
    KLSymbol isFnForm;
    // matches [fn X]
    if ((isCons=KLPrimitive.isCons(input))==KLSymbolPool.TRUE) {
      if ((isFn=KLPrimitive.equal(KLPrimitive.intern("fn"),KLPrimitive.hd(input)))==KLSymbolPool.TRUE) {
        if ((hasArgument=KLPrimitive.isCons(KLPrimitive.tl(input)))==KLSymbolPool.TRUE) {
          // The form counts as [fn X] only when the list has exactly two elements, so [fn X Y]
          // falls through to the general list handling below.
          isFnForm=KLPrimitive.equal(KL.EMPTY_LIST,KLPrimitive.tl(KLPrimitive.tl(input)));
        }
        else {
          if (hasArgument==KLSymbolPool.FALSE) {
            isFnForm=KLSymbolPool.FALSE;
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
      }
      else {
        if (isFn==KLSymbolPool.FALSE) {
          isFnForm=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
    }
    else {
      if (isCons==KLSymbolPool.FALSE) {
        isFnForm=KLSymbolPool.FALSE;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
    if ( isFnForm==KLSymbolPool.TRUE ) {
      Object internal;
      // shen$dtinternal$qst receives X with the package string and the external value, and its
      // answer alone decides whether X is replaced.
      internal = reader.shen$dtinternal$qst(KLPrimitive.hd(KLPrimitive.tl(input)),packageString,external);
      if (internal==KLSymbolPool.TRUE) {
        Object interned;
        interned = reader.shen$dtintern_in_package(packageString,KLPrimitive.hd(KLPrimitive.tl(input)));
        // Builds a fresh two-element list holding fn and the interned argument instead of changing
        // input.
        return KLPrimitive.cons(KLPrimitive.intern("fn"),KLPrimitive.cons(interned,KL.EMPTY_LIST));
      }
      if (internal==KLSymbolPool.FALSE) {
        return input;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
    if ( isFnForm==KLSymbolPool.FALSE ) {
      KLSymbol inputIsCons;
      // Reached for every input that is not a two-element fn form, including fn forms whose
      // argument is not internal only in the earlier branch's FALSE case.
      if ((inputIsCons=KLPrimitive.isCons(input))==KLSymbolPool.TRUE) {
        Object internal;
        internal = reader.shen$dtinternal$qst(KLPrimitive.hd(input),packageString,external);
        if (internal==KLSymbolPool.TRUE) {
          Object head;
          head = reader.shen$dtintern_in_package(packageString,KLPrimitive.hd(input));
          KLLambda lambda = new KLLambda(shen.toplevel.class,true);
          KLClosedEnv2 closedEnv = new KLClosedEnv2(external,packageString);
          Method method = shen.toplevel.class.getDeclaredMethod("lambda__82",KLAClosedEnv.class,Object.class);
          method.setAccessible(true);
          lambda.method = method;
          lambda.closedEnv = closedEnv;
          // The interned head is kept, and each tail element goes back through shen.pui-h via
          // lambda__82.
          return KLPrimitive.cons(head,sys.map(lambda,KLPrimitive.tl(input)));
        }
        if (internal==KLSymbolPool.FALSE) {
          KLSymbol headIsCons;
          // A list in head position is not interned; the whole list, head included, is mapped, so
          // the inner list is rewritten by the same rules.
          if ((headIsCons=KLPrimitive.isCons(KLPrimitive.hd(input)))==KLSymbolPool.TRUE) {
            KLLambda lambda = new KLLambda(shen.toplevel.class,true);
            KLClosedEnv2 closedEnv = new KLClosedEnv2(external,packageString);
            Method method = shen.toplevel.class.getDeclaredMethod("lambda__83",KLAClosedEnv.class,Object.class);
            method.setAccessible(true);
            lambda.method = method;
            lambda.closedEnv = closedEnv;
            return sys.map(lambda,input);
          }
          if (headIsCons==KLSymbolPool.FALSE) {
            Object head;
            head = KLPrimitive.hd(input);
            KLLambda lambda = new KLLambda(shen.toplevel.class,true);
            KLClosedEnv2 closedEnv = new KLClosedEnv2(external,packageString);
            Method method = shen.toplevel.class.getDeclaredMethod("lambda__84",KLAClosedEnv.class,Object.class);
            method.setAccessible(true);
            lambda.method = method;
            lambda.closedEnv = closedEnv;
            // The head is kept as it is, and only the tail elements are rewritten.
            return KLPrimitive.cons(head,sys.map(lambda,KLPrimitive.tl(input)));
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if (inputIsCons==KLSymbolPool.FALSE) {
        // Atoms such as numbers, strings and symbols that are not a list head or fn's argument are
        // returned unchanged.
        return input;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
    else {
      throw new KLException("Test should be a boolean value");
    }
  }
  /**
   * The closure slots here are (external, packageString), the order shen.pui-h uses when it builds
   * closures for nested elements. The call back into shen.pui-h restores the argument order
   * (packageString, external).
   */
  public static Object lambda__82(KLAClosedEnv env,Object item) throws java.lang.NoSuchMethodException {
    {Object external = ((KLClosedEnv2)env).l1;
    Object packageString = ((KLClosedEnv2)env).l2;
    return shen$dtpui_h(packageString,external,item);
  }}
  /**
   * Same unpacking as lambda__82, used when the whole list is mapped because its head is itself a
   * list.
   */
  public static Object lambda__83(KLAClosedEnv env,Object item) throws java.lang.NoSuchMethodException {
    {Object external = ((KLClosedEnv2)env).l1;
    Object packageString = ((KLClosedEnv2)env).l2;
    return shen$dtpui_h(packageString,external,item);
  }}
  /**
   * Same unpacking as lambda__82, used for the tail when the head is kept unchanged.
   */
  public static Object lambda__84(KLAClosedEnv env,Object item) throws java.lang.NoSuchMethodException {
    {Object external = ((KLClosedEnv2)env).l1;
    Object packageString = ((KLClosedEnv2)env).l2;
    return shen$dtpui_h(packageString,external,item);
  }}
  
  /**
   * Pushes the trimmed text of reader.it onto the front of shen.*history*, so the head is always
   * the newest input. Returns set's result, which shen.read-evaluate-print passes on as the
   * history list.
   */
  public static Object shen$dtupdate_history() {
    Object it;
    it = reader.it();
    Object trimmed;
    trimmed = shen$dttrim_it(it);
    Object history;
    history = KLPrimitive.value(KLPrimitive.intern("shen.*history*"));
    return KLPrimitive.set(KLPrimitive.intern("shen.*history*"),KLPrimitive.cons(trimmed,history));
  }
  
  /**
   * Drops leading whitespace one character at a time, as judged by reader.shen$dtwhitespace$qst on
   * the character code from stringToN. Stops when the text fails core.shen$dt$plsstring$qst or its
   * first character is not whitespace; for example, "  (+ 1 2)" gives "(+ 1 2)". Text that fails
   * that check at the start is returned as it is.
   */
  public static Object shen$dttrim_it(Object text) {
    while (true) {
      Object isString;
      isString = core.shen$dt$plsstring$qst(text);
      Object isWhitespace;
      if (isString==KLSymbolPool.TRUE) {
        Object first;
        first = sys.hdstr(text);
        Object code;
        code = KLPrimitive.stringToN(first);
        isWhitespace=reader.shen$dtwhitespace$qst(code);
      }
      else {
        if (isString==KLSymbolPool.FALSE) {
          isWhitespace=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( isWhitespace==KLSymbolPool.TRUE ) {
        text=KLPrimitive.tlstr(text);
        continue;
      }
      if ( isWhitespace==KLSymbolPool.FALSE ) {
        return text;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
  }
  
  /**
   * Decides how one parsed line is handled, checking three history commands in order before
   * evaluating. Each command case looks at the head of history, which holds the raw text of the
   * current line, and applies only when the line parsed to exactly one item. The replay cases swap
   * the command in shen.*history* for the replayed text and restart the loop with the newly read
   * input. "%" lists entries and aborts, and anything else is evaluated as shen.*tc* decides.
   */
  public static Object shen$dtevaluate_lineread(Object lineread,Object history,Object typecheck) {
    while (true) {
      // "!!" repeats the previous input
      KLSymbol repeatLast;
      KLSymbol isCons;
      KLSymbol isSingle;
      KLSymbol hasHistory;
      // repeatLast is TRUE only when the line is one item, the newest history entry starts with
      // "!!", and an older entry exists.
      if ((isCons=KLPrimitive.isCons(lineread))==KLSymbolPool.TRUE) {
        if ((isSingle=KLPrimitive.equal(KL.EMPTY_LIST,KLPrimitive.tl(lineread)))==KLSymbolPool.TRUE) {
          if ((hasHistory=KLPrimitive.isCons(history))==KLSymbolPool.TRUE) {
            Object isString;
            isString = core.shen$dt$plsstring$qst(KLPrimitive.hd(history));
            if (isString==KLSymbolPool.TRUE) {
              KLSymbol isBang;
              isBang = KLPrimitive.equal("!",sys.hdstr(KLPrimitive.hd(history)));
              if (isBang==KLSymbolPool.TRUE) {
                Object restIsString;
                restIsString = core.shen$dt$plsstring$qst(KLPrimitive.tlstr(KLPrimitive.hd(history)));
                if (restIsString==KLSymbolPool.TRUE) {
                  KLSymbol isDoubleBang;
                  isDoubleBang = KLPrimitive.equal("!",sys.hdstr(KLPrimitive.tlstr(KLPrimitive.hd(history))));
                  if (isDoubleBang==KLSymbolPool.TRUE) {
                    // With no older entry, "!!" is not handled here and falls to the "!" case
                    // below.
                    repeatLast=KLPrimitive.isCons(KLPrimitive.tl(history));
                  }
                  else {
                    if (isDoubleBang==KLSymbolPool.FALSE) {
                      repeatLast=KLSymbolPool.FALSE;
                    }
                    else {
                      throw new KLException("Test should be a boolean value");
                    }
                  }
                }
                else {
                  if (restIsString==KLSymbolPool.FALSE) {
                    repeatLast=KLSymbolPool.FALSE;
                  }
                  else {
                    throw new KLException("Test should be a boolean value");
                  }
                }
              }
              else {
                if (isBang==KLSymbolPool.FALSE) {
                  repeatLast=KLSymbolPool.FALSE;
                }
                else {
                  throw new KLException("Test should be a boolean value");
                }
              }
            }
            else {
              if (isString==KLSymbolPool.FALSE) {
                repeatLast=KLSymbolPool.FALSE;
              }
              else {
                throw new KLException("Test should be a boolean value");
              }
            }
          }
          else {
            if (hasHistory==KLSymbolPool.FALSE) {
              repeatLast=KLSymbolPool.FALSE;
            }
            else {
              throw new KLException("Test should be a boolean value");
            }
          }
        }
        else {
          if (isSingle==KLSymbolPool.FALSE) {
            repeatLast=KLSymbolPool.FALSE;
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
      }
      else {
        if (isCons==KLSymbolPool.FALSE) {
          repeatLast=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( repeatLast==KLSymbolPool.TRUE ) {
        Object previous;
        previous = KLPrimitive.hd(KLPrimitive.tl(history));
        Object read;
        read = reader.read_from_string(previous);
        Object newHistory;
        // The "!!" entry is replaced, not kept: a history of "!!", "(+ 1 2)", ... becomes "(+ 1
        // 2)", "(+ 1 2)", ....
        newHistory = KLPrimitive.set(KLPrimitive.intern("shen.*history*"),KLPrimitive.cons(KLPrimitive.hd(KLPrimitive.tl(history)),KLPrimitive.tl(history)));
        // Echoes the replayed text with a newline so the user sees what is about to run.
        writer.pr(writer.shen$dtapp(KLPrimitive.hd(KLPrimitive.tl(history)),"\n",KLPrimitive.intern("shen.a")),sys.stoutput());
        history=newHistory;
        // The loop restarts with the re-read input and the updated history, so the replayed text
        // goes through every check again.
        lineread=read;
        continue;
      }
      if ( repeatLast!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      // "!" followed by a number or text reruns an entry from the history
      KLSymbol useEntry;
      // useEntry holds whenever the newest entry starts with "!", which includes "!!" lines that
      // had no older entry to repeat.
      if ((isCons=KLPrimitive.isCons(lineread))==KLSymbolPool.TRUE) {
        if ((isSingle=KLPrimitive.equal(KL.EMPTY_LIST,KLPrimitive.tl(lineread)))==KLSymbolPool.TRUE) {
          if ((hasHistory=KLPrimitive.isCons(history))==KLSymbolPool.TRUE) {
            Object isString;
            isString = core.shen$dt$plsstring$qst(KLPrimitive.hd(history));
            if (isString==KLSymbolPool.TRUE) {
              useEntry=KLPrimitive.equal("!",sys.hdstr(KLPrimitive.hd(history)));
            }
            else {
              if (isString==KLSymbolPool.FALSE) {
                useEntry=KLSymbolPool.FALSE;
              }
              else {
                throw new KLException("Test should be a boolean value");
              }
            }
          }
          else {
            if (hasHistory==KLSymbolPool.FALSE) {
              useEntry=KLSymbolPool.FALSE;
            }
            else {
              throw new KLException("Test should be a boolean value");
            }
          }
        }
        else {
          if (isSingle==KLSymbolPool.FALSE) {
            useEntry=KLSymbolPool.FALSE;
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
      }
      else {
        if (isCons==KLSymbolPool.FALSE) {
          useEntry=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( useEntry==KLSymbolPool.TRUE ) {
        KLSymbol isEmpty;
        // The text after "!" picks the entry: empty text gives the empty list as key, and other
        // text gives the first item read from it, so "!3" gives 3 and "!def" gives the symbol def.
        isEmpty = KLPrimitive.equal(KLPrimitive.tlstr(KLPrimitive.hd(history)),"");
        Object key;
        if (isEmpty==KLSymbolPool.TRUE) {
          key=KL.EMPTY_LIST;
        }
        else {
          if (isEmpty==KLSymbolPool.FALSE) {
            key=KLPrimitive.hd(reader.read_from_string(KLPrimitive.tlstr(KLPrimitive.hd(history))));
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
        Object entry;
        // shen.use-history searches the history without the "!" line itself, and the full text
        // after "!" is passed along for prefix matching.
        entry = shen$dtuse_history(key,KLPrimitive.tlstr(KLPrimitive.hd(history)),KLPrimitive.tl(history));
        writer.pr(writer.shen$dtapp(entry,"\n",KLPrimitive.intern("shen.a")),sys.stoutput());
        Object read;
        read = reader.read_from_string(entry);
        // As with "!!", the "!" line in history is swapped for the chosen entry before the loop
        // re-reads it.
        history=KLPrimitive.set(KLPrimitive.intern("shen.*history*"),KLPrimitive.cons(entry,KLPrimitive.tl(history)));
        lineread=read;
        continue;
      }
      if ( useEntry!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      // "%" shows history entries without evaluating them
      KLSymbol peekEntry;
      if ((isCons=KLPrimitive.isCons(lineread))==KLSymbolPool.TRUE) {
        if ((isSingle=KLPrimitive.equal(KL.EMPTY_LIST,KLPrimitive.tl(lineread)))==KLSymbolPool.TRUE) {
          if ((hasHistory=KLPrimitive.isCons(history))==KLSymbolPool.TRUE) {
            Object isString;
            isString = core.shen$dt$plsstring$qst(KLPrimitive.hd(history));
            if (isString==KLSymbolPool.TRUE) {
              peekEntry=KLPrimitive.equal("%",sys.hdstr(KLPrimitive.hd(history)));
            }
            else {
              if (isString==KLSymbolPool.FALSE) {
                peekEntry=KLSymbolPool.FALSE;
              }
              else {
                throw new KLException("Test should be a boolean value");
              }
            }
          }
          else {
            if (hasHistory==KLSymbolPool.FALSE) {
              peekEntry=KLSymbolPool.FALSE;
            }
            else {
              throw new KLException("Test should be a boolean value");
            }
          }
        }
        else {
          if (isSingle==KLSymbolPool.FALSE) {
            peekEntry=KLSymbolPool.FALSE;
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
      }
      else {
        if (isCons==KLSymbolPool.FALSE) {
          peekEntry=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( peekEntry==KLSymbolPool.TRUE ) {
        KLSymbol isEmpty;
        isEmpty = KLPrimitive.equal(KLPrimitive.tlstr(KLPrimitive.hd(history)),"");
        Object key;
        if (isEmpty==KLSymbolPool.TRUE) {
          key=KL.EMPTY_LIST;
        }
        else {
          if (isEmpty==KLSymbolPool.FALSE) {
            key=KLPrimitive.hd(reader.read_from_string(KLPrimitive.tlstr(KLPrimitive.hd(history))));
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
        // Prints the matching entries, drops the "%" line from shen.*history* so it is not kept,
        // and ends the pass through sys.abort instead of evaluating anything.
        shen$dtpeek_history(key,KLPrimitive.tlstr(KLPrimitive.hd(history)),KLPrimitive.tl(history));
        KLPrimitive.set(KLPrimitive.intern("shen.*history*"),KLPrimitive.tl(history));
        return sys.abort();
      }
      if ( peekEntry!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      KLSymbol typecheckOn;
      // Evaluation is reached only after all three history checks come out FALSE; the TRUE symbol
      // selects load.shen$dtcheck_eval_and_print.
      typecheckOn = KLPrimitive.equal(KLSymbolPool.TRUE,typecheck);
      if ( typecheckOn==KLSymbolPool.TRUE ) {
        return load.shen$dtcheck_eval_and_print(lineread);
      }
      if ( typecheckOn!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      KLSymbol typecheckOff;
      typecheckOff = KLPrimitive.equal(KLSymbolPool.FALSE,typecheck);
      if ( typecheckOff==KLSymbolPool.TRUE ) {
        return load.shen$dteval_and_print(lineread);
      }
      if ( typecheckOff==KLSymbolPool.FALSE ) {
        // A shen.*tc* value equal to neither TRUE nor FALSE is reported through simpleError.
        return KLPrimitive.simpleError("implementation error in shen.evaluate-lineread");
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
  }
  
  /**
   * Turns a "!" key into history text. An integer key n returns position n+1 of sys.nth in the
   * reversed, oldest-first history, the same order in which "%" numbers entries from 0. A symbol
   * key itself is not compared; the whole text after "!" is searched, newest entry first, by
   * shen.string-match. Any other key reaches simpleError.
   */
  public static Object shen$dtuse_history(Object key,Object text,Object history) {
    Object result;
    result = KLOverwrite.isInteger(key);
    if (result==KLSymbolPool.TRUE) {
      Object reversed;
      reversed = sys.reverse(history);
      Object index;
      index = KLPrimitive.add(1L,key);
      result=sys.nth(index,reversed);
    }
    else {
      if (result==KLSymbolPool.FALSE) {
        Object isSymbol;
        isSymbol = KLOverwrite.isSymbol(key);
        if (isSymbol==KLSymbolPool.TRUE) {
          isSymbol=shen$dtstring_match(text,history);
        }
        else {
          if (isSymbol==KLSymbolPool.FALSE) {
            isSymbol=KLPrimitive.simpleError("! expects a number or a symbol\n");
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
        result=isSymbol;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
    return result;
  }
  
  /**
   * Uses the same key rules as shen.use-history, but prints instead of returning. An integer
   * prints that one entry on a new line. Empty text or a symbol key lists every entry that the
   * text is a prefix of, numbered from 0, oldest first. A bare "%" has empty text and the
   * empty-list key, and since an empty prefix always matches, every entry is listed.
   */
  public static Object shen$dtpeek_history(Object key,Object text,Object history) {
    Object result;
    result = KLOverwrite.isInteger(key);
    if (result==KLSymbolPool.TRUE) {
      Object reversed;
      reversed = sys.reverse(history);
      Object index;
      index = KLPrimitive.add(1L,key);
      Object entry;
      entry = sys.nth(index,reversed);
      Object line;
      line = KLPrimitive.cn("\n",writer.shen$dtapp(entry,"",KLPrimitive.intern("shen.a")));
      result = writer.pr(line,sys.stoutput());
    }
    else {
      if (result==KLSymbolPool.FALSE) {
        KLSymbol isEmpty;
        // Empty text skips the symbol check on the key, which is what lets a bare "%" list
        // everything.
        isEmpty=KLPrimitive.equal(text,"");
        KLSymbol matchable;
        if ( isEmpty==KLSymbolPool.TRUE ) {
          matchable=KLSymbolPool.TRUE;
        }
        else {
          if ( isEmpty==KLSymbolPool.FALSE ) {
            matchable=KLOverwrite.isSymbol(key);
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
        if (matchable==KLSymbolPool.TRUE) {
          Object reversed;
          reversed = sys.reverse(history);
          // Numbering starts at 0 on the reversed list, so the oldest remaining entry is shown as
          // 0.
          result=shen$dtrecursive_string_match(0L,text,reversed);
        }
        else {
          if (matchable==KLSymbolPool.FALSE) {
            result=KLPrimitive.simpleError("% expects a number or a symbol\n");
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
    return result;
  }
  
  /**
   * Returns the newest history entry that text is a prefix of, under shen.string-prefix?'s rules.
   * An empty history gives "input not found" through simpleError. Example: text "def" against "(+
   * 1 2)" then "(define f X -> X)" skips the first, whose "+" fails against "d", and returns the
   * second.
   */
  public static Object shen$dtstring_match(Object text,Object history) {
    while (true) {
      KLSymbol isEmpty;
      isEmpty = KLPrimitive.equal(KL.EMPTY_LIST,history);
      if (isEmpty==KLSymbolPool.TRUE) {
        return KLPrimitive.simpleError("\ninput not found");
      }
      if (isEmpty!=KLSymbolPool.FALSE) {
        throw new KLException("Test should be a boolean value");
      }
      KLSymbol isCons;
      isCons = KLPrimitive.isCons(history);
      Object matches;
      if ( isCons==KLSymbolPool.TRUE ) {
        Object entry;
        entry = KLPrimitive.hd(history);
        matches=shen$dtstring_prefix$qst(text,entry);
      }
      else {
        if (isCons==KLSymbolPool.FALSE) {
          matches=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( matches==KLSymbolPool.TRUE ) {
        return KLPrimitive.hd(history);
      }
      if ( matches!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      isCons=KLPrimitive.isCons(history);
      if ( isCons==KLSymbolPool.TRUE ) {
        history=KLPrimitive.tl(history);
        continue;
      }
      if ( isCons==KLSymbolPool.FALSE ) {
        return KLPrimitive.simpleError("implementation error in shen.string-match");
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
  }
  
  /**
   * Returns TRUE once the prefix is used up. Each pass skips one whitespace character of the
   * prefix, or else one whitespace character or "(" of the text, or else compares first characters
   * and drops both on a match. Skipping happens at every position, so "def" matches "(define" and
   * "a b" matches "(ab"; the first differing pair of characters gives FALSE.
   */
  public static Object shen$dtstring_prefix$qst(Object prefix,Object text) {
    // compares ignoring whitespace and opening parentheses in the text
    while (true) {
      KLSymbol isEmpty;
      isEmpty = KLPrimitive.equal("",prefix);
      if (isEmpty==KLSymbolPool.TRUE) {
        return KLSymbolPool.TRUE;
      }
      if (isEmpty!=KLSymbolPool.FALSE) {
        throw new KLException("Test should be a boolean value");
      }
      Object prefixIsString;
      prefixIsString = core.shen$dt$plsstring$qst(prefix);
      Object prefixWhitespace;
      if (prefixIsString==KLSymbolPool.TRUE) {
        Object first;
        first = sys.hdstr(prefix);
        Object code;
        code = KLPrimitive.stringToN(first);
        prefixWhitespace=reader.shen$dtwhitespace$qst(code);
      }
      else {
        if (prefixIsString==KLSymbolPool.FALSE) {
          prefixWhitespace=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      // Whitespace in the prefix is dropped before the text is looked at, so leading spaces after
      // "!" or "%" do not count.
      if ( prefixWhitespace==KLSymbolPool.TRUE ) {
        prefix=KLPrimitive.tlstr(prefix);
        continue;
      }
      if ( prefixWhitespace!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      Object textIsString;
      textIsString = core.shen$dt$plsstring$qst(text);
      Object textWhitespace;
      if (textIsString==KLSymbolPool.TRUE) {
        Object first;
        first = sys.hdstr(text);
        Object code;
        code = KLPrimitive.stringToN(first);
        textWhitespace=reader.shen$dtwhitespace$qst(code);
      }
      else {
        if (textIsString==KLSymbolPool.FALSE) {
          textWhitespace=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( textWhitespace==KLSymbolPool.TRUE ) {
        text=KLPrimitive.tlstr(text);
        continue;
      }
      if ( textWhitespace!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      Object textIsString2;
      textIsString2 = core.shen$dt$plsstring$qst(text);
      KLSymbol isParen;
      if (textIsString2==KLSymbolPool.TRUE) {
        Object first;
        first = sys.hdstr(text);
        isParen=KLPrimitive.equal("(",first);
      }
      else {
        if (textIsString2==KLSymbolPool.FALSE) {
          isParen=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      // "(" is skipped only in the text, never in the prefix, so a prefix containing "(" can match
      // only where the text has the same character after this skipping.
      if ( isParen==KLSymbolPool.TRUE ) {
        text=KLPrimitive.tlstr(text);
        continue;
      }
      if ( isParen!=KLSymbolPool.FALSE ) {
        throw new KLException("Test should be a boolean value");
      }
      Object prefixIsString2;
      prefixIsString2 = core.shen$dt$plsstring$qst(prefix);
      KLSymbol sameFirst;
      if (prefixIsString2==KLSymbolPool.TRUE) {
        Object textIsString3;
        textIsString3 = core.shen$dt$plsstring$qst(text);
        if (textIsString3==KLSymbolPool.TRUE) {
          Object prefixFirst;
          prefixFirst = sys.hdstr(prefix);
          Object textFirst;
          textFirst = sys.hdstr(text);
          sameFirst=KLPrimitive.equal(prefixFirst,textFirst);
        }
        else {
          if (textIsString3==KLSymbolPool.FALSE) {
            sameFirst=KLSymbolPool.FALSE;
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
      }
      else {
        if (prefixIsString2==KLSymbolPool.FALSE) {
          sameFirst=KLSymbolPool.FALSE;
        }
        else {
          throw new KLException("Test should be a boolean value");
        }
      }
      if ( sameFirst==KLSymbolPool.TRUE ) {
        prefix=KLPrimitive.tlstr(prefix);
        text=KLPrimitive.tlstr(text);
        continue;
      }
      if (sameFirst==KLSymbolPool.FALSE) {
        return KLSymbolPool.FALSE;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
  }
  
  /**
   * Walks the oldest-first history and prints "index. entry" for each entry that text is a prefix
   * of. The index counts every entry visited, matched or not, so the printed number is the entry's
   * position from 0 in that list. Returns the symbol shen.skip at the end. Example: entries "(+ 1
   * 2)" and "(define f X -> X)" with text "def" print only "1. (define f X -> X)".
   */
  public static Object shen$dtrecursive_string_match(Object index,Object text,Object history) {
    while (true) {
      KLSymbol isEmpty;
      isEmpty = KLPrimitive.equal(KL.EMPTY_LIST,history);
      if (isEmpty==KLSymbolPool.TRUE) {
        return KLPrimitive.intern("shen.skip");
      }
      if (isEmpty==KLSymbolPool.FALSE) {
        KLSymbol isCons;
        if ((isCons=KLPrimitive.isCons(history))==KLSymbolPool.TRUE) {
          Object entry;
          entry = KLPrimitive.hd(history);
          Object matches;
          matches = shen$dtstring_prefix$qst(text,entry);
          if (matches==KLSymbolPool.TRUE) {
            Object line;
            // The printed line is the index, then ". ", then the entry, then a newline.
            line = KLPrimitive.cn(". ",writer.shen$dtapp(KLPrimitive.hd(history),"\n",KLPrimitive.intern("shen.a")));
            writer.pr(writer.shen$dtapp(index,line,KLPrimitive.intern("shen.a")),sys.stoutput());
          }
          else {
            if (matches==KLSymbolPool.FALSE) {
              KLPrimitive.intern("shen.skip");
            }
            else {
              throw new KLException("Test should be a boolean value");
            }
          }
        }
        else {
          if (isCons==KLSymbolPool.FALSE) {
            return KLPrimitive.simpleError("implementation error in shen.recursive-string-match");
          }
          else {
            throw new KLException("Test should be a boolean value");
          }
        }
        // The index advances for every entry, not only for matches.
        index=KLPrimitive.add(index,1L);
        history=KLPrimitive.tl(history);
        continue;
      }
      else {
        throw new KLException("Test should be a boolean value");
      }
    }
  }
  /**
   * Throws x unchanged; the unchecked cast to T lets a checked Throwable leave a method that does
   * not declare it. The RuntimeException return type allows callers to write "throw rethrow(x)",
   * though no value is ever returned.
   */
  private static <T extends java.lang.Throwable> RuntimeException rethrow(final Throwable x) throws T {
    throw (T) x;
  }

}
