/*
 * Runs command-line main methods and compares what they print with fixed text.
 */
package com.ralsarex.offload;

import static org.junit.Assert.assertEquals;

import com.ralsarex.offload.util.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The command-line mains. */
public class CommandLineTest {

    private static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // stdout is swapped for an in-memory stream and restored in finally, so a failing main
        // cannot leave later tests writing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void md5MainPrintsTheDigest() {
        // The expected text includes the trailing newline, so the main must print exactly one
        // line.
        assertEquals("654321 加密后为： c33367701511b4f6020ec61ded352059\n", run(() -> MD5.main(new String[0])));
    }

    @Test
    public void refreshPatternMainPrintsItsVerdict() {
        assertEquals("not ok\n", run(() -> com.ralsarex.offload.zmz.Test.main(new String[0])));
    }
}
