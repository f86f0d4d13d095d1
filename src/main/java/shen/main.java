/*
 * Program entry point: it calls KLInit.init, then calls run on fourteen classes in a fixed order,
 * and finally hands control to toplevel.shen$dtshen.
 */
package shen;

import com.prirorex.KLInit;

import java.lang.reflect.InvocationTargetException;

public class main{
    /**
     * The reflection exceptions declared here are never caught, so any of them escapes main and
     * ends the program.
     */
    public static void main(String args[])throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException , InvocationTargetException{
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

	toplevel.shen$dtshen();
    }
}
