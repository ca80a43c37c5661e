package com.ralsarex.offload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsarex.offload.util.DateUtil;
import com.ralsarex.offload.util.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Job 14 and the plain-Java calls: the command-line mains, MD5 and DateUtil. */
public class CommandLineTest {

    private static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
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
        assertEquals("654321 加密后为： c33367701511b4f6020ec61ded352059\n", run(() -> MD5.main(new String[0])));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.encode("123456"));
        assertNull(MD5.encode(null));
    }

    @Test
    public void refreshPatternMainPrintsItsVerdict() {
        assertEquals("not ok\n", run(() -> com.ralsarex.offload.zmz.Test.main(new String[0])));
    }

    @Test
    public void nowIsFourteenDigits() {
        assertTrue(DateUtil.getNow().matches("20\\d{12}"));
    }
}
