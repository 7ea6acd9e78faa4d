/*
 * Tests the service wrapper by launching it in a child JVM, with and without a wrapper.mbean.name
 * property, and checking the combined console output. Start reports whether the expected MBean
 * name is registered, and Stop echoes its argument to show the shutdown path ran.
 */
package com.evbevex.fisheye;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Scanner;

import javax.management.ObjectName;

import org.junit.Test;

public class FisheyeServiceWrapperTest {
    public static class Start {
        public static void main(String[] args) throws Exception {
            // Start queries the platform MBean server of its own JVM, so registered=true only if
            // the wrapper registered the name in the same process.
            boolean registered = ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(args[0]));
            System.out.println("start " + args[0] + " registered=" + registered);
        }
    }

    public static class Stop {
        public static void main(String[] args) {
            System.out.println("stop " + args[0]);
        }
    }

    private static String run(String property, String expectedName) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Passing -Dnone when no property is given keeps the argument list the same length.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                property == null ? "-Dnone" : "-Dwrapper.mbean.name=" + property,
                FisheyeServiceWrapper.class.getName(), Start.class.getName(), "1", expectedName,
                Stop.class.getName(), "true", "1", "done").redirectErrorStream(true).start();
        // The \A delimiter makes next() return the whole output as one token.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        process.waitFor();
        assertTrue(output, output.contains("stop done"));
        return output;
    }

    @Test
    public void registersUnderDefaultNameAndRunsStartAndStop() throws Exception {
        String output = run(null, "wrapper:type=Java Service Wrapper Control");
        assertTrue(output, output.contains("Using default"));
        assertTrue(output, output.contains("start wrapper:type=Java Service Wrapper Control registered=true"));
    }

    @Test
    public void stripsQuotesFromPropertyName() throws Exception {
        assertTrue(run("\"wrapper:type=X\"", "wrapper:type=X").contains("start wrapper:type=X registered=true"));
    }

    @Test
    public void malformedNameIsLoggedAndServiceStillRuns() throws Exception {
        // The value has no colon, so it cannot parse as an ObjectName, and Start then sees nothing
        // under the expected name.
        String output = run("no-colon", "wrapper:type=X");
        assertTrue(output, output.contains("Failed to register ServiceWrapper MBeans"));
        assertTrue(output, output.contains("start wrapper:type=X registered=false"));
    }
}
