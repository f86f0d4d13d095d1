/*
 * Compiles a KLambda expression tree into JVM bytecode with ASM, loads the class and runs it, and
 * also holds the static helpers that the generated code calls back into. evalKl opens a new class
 * and writes kl$eval for the expression. It then drains a queue of deferred writers, so each
 * nested defun, lambda and freeze becomes its own static method, written after the method that met
 * it. compile walks the tree and handles kernel forms inline unless the head is a local variable;
 * anything else pushes the head and an argument array and calls apply. Closures pack the variables
 * they capture into a KLClosedEnv2 chain, which the closure's method unpacks into locals on entry.
 */
package com.prirorex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The eval-kl compiler. Each call compiles one KL expression into a new class, written by
 * SafeClassWriter and loaded by KLASM's own class loader, and runs it. A defun becomes a public
 * static method on Object, a lambda a static method on (KLAClosedEnv, Object), a freeze one on
 * (KLAClosedEnv), the environment a chain of KLClosedEnv2 holding the captured variables.
 */
public class KLASM implements KLSymbolPool, Opcodes
{
  /**
   * Return type recorded on every KLFunction that function() builds.
   */
  public static final Type OBJECT_TYPE = Type.getType( Object.class );

  private static final String OBJECT = "Ljava/lang/Object;";
  private static final String HERE = "com/prirorex/KLASM";
  private static final String LAMBDA_DESCRIPTOR = "(Lcom/prirorex/KLAClosedEnv;Ljava/lang/Object;)Ljava/lang/Object;";
  private static final String FREEZE_DESCRIPTOR = "(Lcom/prirorex/KLAClosedEnv;)Ljava/lang/Object;";
  /**
   * One loader for every compiled class; its parent is KLASM's own loader, so generated code can
   * link to the com.prirorex classes.
   */
  private static final Loader LOADER = new Loader();
  /**
   * Incremented once per KLASM instance, giving each compiled class a distinct name such as
   * kl/Eval1, then kl/Eval2.
   */
  private static int classes;

  /**
   * COMPUTE_FRAMES makes ASM compute stack map frames and maximum sizes, which is why each method
   * ends with visitMaxs( 0, 0 ).
   */
  private final ClassWriter writer = new SafeClassWriter( ClassWriter.COMPUTE_FRAMES );
  /**
   * An internal name with slashes; it becomes kl.Eval1 when the class is defined.
   */
  private final String className = "kl/Eval" + ( ++classes );
  /** Lambda, freeze and defun bodies met while writing a method, written after it. */
  private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
  /**
   * Shared by freeze and lambda methods, so names such as freeze__1 and lambda__2 never clash
   * within one class.
   */
  private int lambdas;

  /** The method being written; self is the function a defun defines, null elsewhere. */
  private final class Body
  {
    final MethodVisitor mv;
    final KLSymbol self;
    final String selfName;
    final int arity;
    /**
     * Placed after any captured variables are unpacked; a tail self call jumps here.
     */
    final Label start = new Label();
    /**
     * Next free local slot. It only grows, so a slot taken by a let or a branch test is never
     * reused within the method.
     */
    int locals;

    Body( MethodVisitor mv, KLSymbol self, String selfName, int arity )
    {
      this.mv = mv;
      this.self = self;
      this.selfName = selfName;
      this.arity = arity;
    }
  }

  private static final class Loader extends ClassLoader
  {
    Loader()
    {
      super( KLASM.class.getClassLoader() );
    }

    Class<?> define( String name, byte[] code )
    {
      return defineClass( name, code, 0, code.length );
    }
  }

  /**
   * Order matters: kl$eval first, then every pending body, then visitEnd. Only after that may the
   * bytes be taken, defined and invoked.
   */
  public static Object evalKl( Object expression )
  {
    KLASM compiler = new KLASM();
    compiler.writer.visit( V1_8, ACC_PUBLIC | ACC_SUPER, compiler.className, null, "java/lang/Object", null );
    compiler.method( "kl$eval", "()" + OBJECT, null, List.of(), List.of(), false, expression );
    // Running a pending body can queue more bodies for lambdas nested inside it, so the loop runs
    // until the queue stays empty.
    while ( !compiler.pending.isEmpty() )
    {
      compiler.pending.poll().run();
    }
    compiler.writer.visitEnd();
    Class<?> compiled = LOADER.define( compiler.className.replace( '/', '.' ), compiler.writer.toByteArray() );
    try
    {
      // kl$eval is static and takes no arguments, so it is invoked with a null receiver and an
      // empty argument list.
      return invoke( compiled.getMethod( "kl$eval" ) );
    }
    catch ( NoSuchMethodException e )
    {
      throw new KLException( e.toString() );
    }
  }

  // run-time support of the compiled code

  /**
   * Applies a function, a closure or a symbol's function. Fewer arguments than it takes give a
   * function that waits for the rest; more apply its result to the rest.
   */
  public static Object apply( Object function, Object... args )
  {
    // Each pass consumes arity arguments; a surplus makes the result the next function to apply.
    while ( true )
    {
      if ( function instanceof KLSymbol )
      {
        // A symbol stands for the function bound to it.
        KLFunction named = ( (KLSymbol) function ).function;
        if ( named == null )
        {
          throw new KLException( "The function " + function + " is undefined" );
        }
        function = named;
      }
      int arity;
      Object result;
      if ( function instanceof KLFunction )
      {
        KLFunction named = (KLFunction) function;
        // Counts only the parameters not yet bound, so a partial application reports what it still
        // awaits.
        arity = named.arity();
        if ( args.length < arity )
        {
          // With no arguments at all, the function itself is the result.
          if ( args.length == 0 )
          {
            return named;
          }
          // Same method with a longer bound array. For example, a three-parameter function given
          // one argument yields bound of length 1 and arity 2.
          KLFunction partial = new KLFunction( named.owner, named.params, named.types, named.returnType, named.signature, named.isStatic, named.method );
          partial.bound = concat( named.bound, args, args.length );
          return partial;
        }
        // Bound arguments come first, followed by the first arity new ones.
        result = invoke( named.method, concat( named.bound, args, arity ) );
      }
      else if ( function instanceof KLLambda )
      {
        KLLambda lambda = (KLLambda) function;
        // The first parameter is the environment, so a lambda has arity 1 and a freeze has arity
        // 0.
        arity = lambda.method.getParameterCount() - 1;
        if ( args.length < arity )
        {
          return lambda;
        }
        // A lambda uses only args[0]; any further arguments go round the loop.
        result = arity == 0 ? invoke( lambda.method, lambda.closedEnv ) : invoke( lambda.method, lambda.closedEnv, args[0] );
      }
      else
      {
        throw new KLException( function + " is not a function" );
      }
      if ( args.length == arity )
      {
        return result;
      }
      // For example, apply( f, a, b ) with f a one-argument lambda calls f on a, then applies that
      // result to the array holding b alone.
      function = result;
      args = Arrays.copyOfRange( args, arity, args.length );
    }
  }

  /**
   * Thaws body; an Exception from it is handed to handler.
   */
  public static Object trapError( Object body, Object handler )
  {
    try
    {
      // Applying a freeze with no arguments runs its body.
      return apply( body );
    }
    catch ( Exception e )
    {
      // The handler receives the exception object itself. Only Exceptions are caught; Errors
      // propagate.
      return apply( handler, e );
    }
  }

  public static Object closure( Class<?> owner, String name, Object[] captured, int arity ) throws NoSuchMethodException
  {
    KLLambda lambda = new KLLambda( owner, true );
    lambda.method = arity == 0 ? owner.getMethod( name, KLAClosedEnv.class ) : owner.getMethod( name, KLAClosedEnv.class, Object.class );
    // Built from the last element backwards, so captured[0] sits in the outermost link. For
    // example, [a, b] becomes KLClosedEnv2( a, KLClosedEnv2( b, null ) ), the order in which
    // method() unpacks it.
    for ( int i = captured.length - 1; i >= 0; i-- )
    {
      lambda.closedEnv = new KLClosedEnv2( captured[i], lambda.closedEnv );
    }
    return lambda;
  }

  /**
   * Called by generated code when a defun runs. It binds the compiled method to the interned
   * symbol and returns that symbol as the value of the defun.
   */
  public static Object define( Class<?> owner, String javaName, String name, int arity ) throws NoSuchMethodException
  {
    Class<?>[] types = new Class<?>[arity];
    Arrays.fill( types, Object.class );
    KLSymbol symbol = KLPrimitive.intern( name );
    KLSymbol.setFun( symbol, function( owner.getMethod( javaName, types ) ) );
    return symbol;
  }

  /**
   * A KLFunction for a static method on Object, as toplevel.run() builds them.
   */
  public static KLFunction function( Method method )
  {
    KLSymbol[] params = new KLSymbol[method.getParameterCount()];
    String[] types = new String[params.length];
    for ( int i = 0; i < params.length; i++ )
    {
      // Parameters are named X1, X2 and so on, one per Java parameter.
      params[i] = KLPrimitive.intern( "X" + ( i + 1 ) );
      types[i] = "Object";
    }
    // For example, a two-parameter method foo gives "Object foo(Object,Object)".
    String signature = "Object " + method.getName() + "(" + String.join( ",", types ) + ")";
    return new KLFunction( method.getDeclaringClass(), params, method.getParameterTypes(), OBJECT_TYPE, signature, true, method );
  }

  private static Object invoke( Method method, Object... args )
  {
    try
    {
      // A null receiver, so only static methods can be called this way.
      return method.invoke( null, args );
    }
    catch ( InvocationTargetException e )
    {
      // Unwraps the exception the target threw and rethrows it unchanged, checked or not.
      throw KLASM.<RuntimeException>rethrow( e.getCause() );
    }
    catch ( IllegalAccessException e )
    {
      throw new KLException( e.toString() );
    }
  }

  /**
   * The cast to T is erased and unchecked, so any Throwable passes out undeclared; the
   * RuntimeException return type lets callers write throw.
   */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException rethrow( Throwable x ) throws T
  {
    throw (T) x;
  }

  private static Object[] concat( Object[] first, Object[] second, int count )
  {
    // Copies all of first, then the first count elements of second; count must not exceed
    // second.length.
    Object[] all = Arrays.copyOf( first, first.length + count );
    System.arraycopy( second, 0, all, first.length, count );
    return all;
  }

  // the compiler

  private void method( String name, String descriptor, KLSymbol self, List<Object> params, List<Object> captured, boolean closed, Object body )
  {
    MethodVisitor mv = writer.visitMethod( ACC_PUBLIC | ACC_STATIC, name, descriptor, null, null );
    mv.visitCode();
    Body b = new Body( mv, self, name, params.size() );
    Map<Object, Integer> env = new HashMap<>();
    // A closure method holds its environment in slot 0, so its parameter starts at slot 1. A
    // defun's parameters occupy slots 0 to n-1, which the tail self call relies on.
    b.locals = closed ? 1 : 0;
    for ( Object param : params )
    {
      env.put( param, b.locals++ );
    }
    if ( !captured.isEmpty() )
    {
      // Each iteration casts the current link, duplicates it, stores l1 in a new local, then reads
      // l2 so the next link is left on the stack.
      mv.visitVarInsn( ALOAD, 0 );
      for ( Object variable : captured )
      {
        mv.visitTypeInsn( CHECKCAST, "com/prirorex/KLClosedEnv2" );
        mv.visitInsn( DUP );
        mv.visitFieldInsn( GETFIELD, "com/prirorex/KLClosedEnv2", "l1", OBJECT );
        env.put( variable, b.locals );
        mv.visitVarInsn( ASTORE, b.locals++ );
        mv.visitFieldInsn( GETFIELD, "com/prirorex/KLClosedEnv2", "l2", OBJECT );
      }
      // Discards the chain's remaining tail, which is null after the last captured value.
      mv.visitInsn( POP );
    }
    mv.visitLabel( b.start );
    // The whole body is in tail position.
    compile( b, body, env, true );
    mv.visitInsn( ARETURN );
    mv.visitMaxs( 0, 0 );
    mv.visitEnd();
  }

  private void compile( Body b, Object x, Map<Object, Integer> env, boolean tail )
  {
    MethodVisitor mv = b.mv;
    // Checked first, so a locally bound symbol is read as a variable and never as a constant.
    if ( env.containsKey( x ) )
    {
      mv.visitVarInsn( ALOAD, env.get( x ) );
      return;
    }
    if ( !( x instanceof KL ) )
    {
      constant( mv, x );
      return;
    }
    Object head = ( (KL) x ).hd;
    // Only the heads of KL cells are collected; whatever ends the list is dropped.
    List<Object> args = list( ( (KL) x ).tl );
    int n = args.size();
    // Kernel forms are recognised only when the head is not a local variable and the argument
    // count matches. Otherwise, for example (if a b), the form falls through to a generic apply.
    if ( !env.containsKey( head ) )
    {
      if ( head == IF && n == 3 )
      {
        branch( b, args.get( 0 ), args.get( 1 ), args.get( 2 ), env, tail );
        return;
      }
      if ( head == AND && n == 2 )
      {
        // (and a b) becomes (if a (if b true false) false), so b is also checked to be a boolean.
        branch( b, args.get( 0 ), form( IF, args.get( 1 ), TRUE, FALSE ), FALSE, env, tail );
        return;
      }
      if ( head == OR && n == 2 )
      {
        // (or a b) becomes (if a true (if b true false)).
        branch( b, args.get( 0 ), TRUE, form( IF, args.get( 1 ), TRUE, FALSE ), env, tail );
        return;
      }
      if ( head == COND )
      {
        if ( n == 0 )
        {
          // An empty cond raises simple-error when run, not at compile time.
          compile( b, form( SIMPLE_ERROR, "cond failure" ), env, tail );
          return;
        }
        List<Object> clause = list( args.get( 0 ) );
        // The first clause's test and result form the if, and the remaining clauses become a new
        // cond in the else branch. For example, (cond (a 1) (b 2)) becomes (if a 1 (cond (b 2))),
        // which ends in the cond failure error.
        branch( b, clause.get( 0 ), clause.get( 1 ), new KL( COND, ( (KL) ( (KL) x ).tl ).tl ), env, tail );
        return;
      }
      if ( head == LET && n == 3 )
      {
        // The bound value is compiled before its name enters scope; the copied map keeps the
        // binding out of the surrounding code.
        compile( b, args.get( 1 ), env, false );
        Map<Object, Integer> inner = new HashMap<>( env );
        inner.put( args.get( 0 ), b.locals );
        mv.visitVarInsn( ASTORE, b.locals++ );
        compile( b, args.get( 2 ), inner, tail );
        return;
      }
      if ( head == DO && n > 0 )
      {
        // The values of all but the last form are computed and popped.
        for ( int i = 0; i < n - 1; i++ )
        {
          compile( b, args.get( i ), env, false );
          mv.visitInsn( POP );
        }
        compile( b, args.get( n - 1 ), env, tail );
        return;
      }
      if ( head == TYPE && n == 2 )
      {
        // The type annotation is dropped; only the expression is compiled.
        compile( b, args.get( 0 ), env, tail );
        return;
      }
      if ( head == LAMBDA && n == 2 )
      {
        closure( b, List.of( args.get( 0 ) ), args.get( 1 ), env );
        return;
      }
      if ( head == FREEZE && n == 1 )
      {
        closure( b, List.of(), args.get( 0 ), env );
        return;
      }
      if ( head == TRAP_ERROR && n == 2 )
      {
        // The body becomes a freeze, and the handler expression is evaluated before trapError
        // runs.
        closure( b, List.of(), args.get( 0 ), env );
        compile( b, args.get( 1 ), env, false );
        mv.visitMethodInsn( INVOKESTATIC, HERE, "trapError", "(" + OBJECT + OBJECT + ")" + OBJECT, false );
        return;
      }
      if ( head == DEFUN && n == 3 )
      {
        KLSymbol name = (KLSymbol) args.get( 0 );
        List<Object> params = list( args.get( 1 ) );
        String javaName = mangle( name.name );
        String descriptor = "(" + OBJECT.repeat( params.size() ) + ")" + OBJECT;
        // The defun body is written later as its own static method. It captures nothing and has
        // self set, so recursion can call it directly.
        pending.add( () -> method( javaName, descriptor, name, params, List.of(), false, args.get( 2 ) ) );
        // Pushes the class, Java name, KLambda name and arity for define, which binds the symbol
        // at run time.
        mv.visitLdcInsn( Type.getObjectType( className ) );
        mv.visitLdcInsn( javaName );
        mv.visitLdcInsn( name.name );
        mv.visitLdcInsn( params.size() );
        mv.visitMethodInsn( INVOKESTATIC, HERE, "define", "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;I)" + OBJECT, false );
        return;
      }
      // A direct call happens only for the defun's own symbol with exactly its parameter count;
      // self is null outside defuns.
      if ( head == b.self && n == b.arity )
      {
        for ( Object arg : args )
        {
          compile( b, arg, env, false );
        }
        // The arguments are stored in reverse, because the last one is on top. For (f A B), B goes
        // to slot 1, then A to slot 0, and control jumps to start.
        if ( tail )
        {
          // a self call in tail position jumps back to the start
          for ( int i = n - 1; i >= 0; i-- )
          {
            mv.visitVarInsn( ASTORE, i );
          }
          mv.visitJumpInsn( GOTO, b.start );
        }
        else
        {
          // A self call outside tail position invokes the static method directly, bypassing apply.
          mv.visitMethodInsn( INVOKESTATIC, className, b.selfName, "(" + OBJECT.repeat( n ) + ")" + OBJECT, false );
        }
        return;
      }
    }
    // The generic call: head value, then an Object[] of the evaluated arguments, passed to apply.
    compile( b, head, env, false );
    array( b, args, env );
    mv.visitMethodInsn( INVOKESTATIC, HERE, "apply", "(" + OBJECT + "[" + OBJECT + ")" + OBJECT, false );
  }

  /**
   * Compares the test by identity with TRUE, then FALSE; any other value is an error.
   */
  private void branch( Body b, Object test, Object then, Object otherwise, Map<Object, Integer> env, boolean tail )
  {
    MethodVisitor mv = b.mv;
    Label yes = new Label();
    Label no = new Label();
    Label end = new Label();
    // The test value gets its own slot so it can be compared twice.
    int local = b.locals++;
    compile( b, test, env, false );
    mv.visitVarInsn( ASTORE, local );
    mv.visitVarInsn( ALOAD, local );
    mv.visitFieldInsn( GETSTATIC, "com/prirorex/KLSymbolPool", "TRUE", "Lcom/prirorex/KLSymbol;" );
    mv.visitJumpInsn( IF_ACMPEQ, yes );
    mv.visitVarInsn( ALOAD, local );
    mv.visitFieldInsn( GETSTATIC, "com/prirorex/KLSymbolPool", "FALSE", "Lcom/prirorex/KLSymbol;" );
    mv.visitJumpInsn( IF_ACMPEQ, no );
    mv.visitTypeInsn( NEW, "com/prirorex/KLException" );
    mv.visitInsn( DUP );
    mv.visitLdcInsn( "Test should be a boolean value" );
    mv.visitMethodInsn( INVOKESPECIAL, "com/prirorex/KLException", "<init>", "(Ljava/lang/String;)V", false );
    mv.visitInsn( ATHROW );
    mv.visitLabel( yes );
    // Both arms keep the caller's tail flag, so a self call in either arm can still jump.
    compile( b, then, env, tail );
    mv.visitJumpInsn( GOTO, end );
    mv.visitLabel( no );
    compile( b, otherwise, env, tail );
    mv.visitLabel( end );
  }

  /**
   * Writes the body as a method of its own and pushes a KLLambda on it that captures the
   * variables in scope that the body names.
   */
  private void closure( Body b, List<Object> params, Object body, Map<Object, Integer> env )
  {
    Map<Object, Integer> outer = new HashMap<>( env );
    // The lambda's own parameter is removed, so it is never captured even when it shadows an outer
    // variable.
    outer.keySet().removeAll( params );
    Set<Object> found = new LinkedHashSet<>();
    bound( body, outer, found );
    // One ordered list drives both the packing here and the unpacking in the closure method, so
    // the two orders match.
    List<Object> captured = new ArrayList<>( found );
    String name = ( params.isEmpty() ? "freeze__" : "lambda__" ) + ( ++lambdas );
    pending.add( () -> method( name, params.isEmpty() ? FREEZE_DESCRIPTOR : LAMBDA_DESCRIPTOR, null, params, captured, true, body ) );
    b.mv.visitLdcInsn( Type.getObjectType( className ) );
    b.mv.visitLdcInsn( name );
    // Captured values are loaded from the current method's slots.
    array( b, captured, env );
    b.mv.visitLdcInsn( params.size() );
    b.mv.visitMethodInsn( INVOKESTATIC, HERE, "closure", "(Ljava/lang/Class;Ljava/lang/String;[" + OBJECT + "I)" + OBJECT, false );
  }

  private void constant( MethodVisitor mv, Object x )
  {
    if ( x instanceof KLSymbol )
    {
      mv.visitLdcInsn( ( (KLSymbol) x ).name );
      // The name is interned again at run time on each evaluation.
      mv.visitMethodInsn( INVOKESTATIC, "com/prirorex/KLPrimitive", "intern", "(" + OBJECT + ")Lcom/prirorex/KLSymbol;", false );
    }
    else if ( x instanceof Long )
    {
      // LDC of a Long pushes a primitive long, which is then boxed.
      mv.visitLdcInsn( x );
      mv.visitMethodInsn( INVOKESTATIC, "java/lang/Long", "valueOf", "(J)Ljava/lang/Long;", false );
    }
    else if ( x instanceof Double )
    {
      mv.visitLdcInsn( x );
      mv.visitMethodInsn( INVOKESTATIC, "java/lang/Double", "valueOf", "(D)Ljava/lang/Double;", false );
    }
    else if ( x instanceof String )
    {
      mv.visitLdcInsn( x );
    }
    else if ( x == KL.EMPTY_LIST )
    {
      mv.visitFieldInsn( GETSTATIC, "com/prirorex/KL", "EMPTY_LIST", OBJECT );
    }
    else
    {
      // Values such as absvectors or functions cannot be written as constants.
      throw new KLException( "eval-kl cannot compile " + x );
    }
  }

  private void array( Body b, List<Object> items, Map<Object, Integer> env )
  {
    // Each element is compiled in non-tail position and stored at its index.
    b.mv.visitLdcInsn( items.size() );
    b.mv.visitTypeInsn( ANEWARRAY, "java/lang/Object" );
    for ( int i = 0; i < items.size(); i++ )
    {
      b.mv.visitInsn( DUP );
      b.mv.visitLdcInsn( i );
      compile( b, items.get( i ), env, false );
      b.mv.visitInsn( AASTORE );
    }
  }

  private static List<Object> list( Object x )
  {
    List<Object> items = new ArrayList<>();
    // Stops at the first tail that is not a KL cell.
    for ( ; x instanceof KL; x = ( (KL) x ).tl )
    {
      items.add( ( (KL) x ).hd );
    }
    return items;
  }

  private static Object form( Object... items )
  {
    // Builds a proper list; for example, form( IF, a, TRUE, FALSE ) gives (if a true false).
    Object list = KL.EMPTY_LIST;
    for ( int i = items.length - 1; i >= 0; i-- )
    {
      list = new KL( items[i], list );
    }
    return list;
  }

  /**
   * The symbols of x that the environment binds, in the order they occur.
   */
  private static void bound( Object x, Map<Object, Integer> env, Set<Object> found )
  {
    // Recurses into every head and then checks the atom that ends the list; an atom passed in
    // alone is checked directly.
    for ( ; x instanceof KL; x = ( (KL) x ).tl )
    {
      bound( ( (KL) x ).hd, env, found );
    }
    if ( env.containsKey( x ) )
    {
      found.add( x );
    }
  }

  /**
   * Java names of defuns: . to $dt, - to _, ? to $qst, + to $pls, and the other characters a
   * JVM method name cannot hold to $ and their code.
   */
  private static String mangle( String name )
  {
    StringBuilder text = new StringBuilder();
    for ( char c : name.toCharArray() )
    {
      switch ( c )
      {
        case '.': text.append( "$dt" ); break;
        case '-': text.append( '_' ); break;
        case '?': text.append( "$qst" ); break;
        case '+': text.append( "$pls" ); break;
        // For example, "my-fn?" becomes "my_fn$qst", and "a;b" becomes "a$59b".
        case ';': case '[': case '/': case '<': case '>': text.append( '$' ).append( (int) c ); break;
        default: text.append( c );
      }
    }
    return text.toString();
  }
}
