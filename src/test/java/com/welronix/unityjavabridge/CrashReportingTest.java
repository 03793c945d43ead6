/*
 * Checks how CrashReporting saves crash reports in the activity's files directory, where each
 * report is a .stacktrace file with sibling files of the same base name such as .user, .contact
 * and .description. setUp builds the activity, starts reporting for an app id and sets user
 * details, which the checks expect copied into each report. report finds a saved report by text
 * inside its trace, and read loads a sibling file or returns null when it is absent.
 */
package com.welronix.unityjavabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    private File dir;

    @Before
    public void setUp() {
        dir = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get().getFilesDir();
        CrashReporting.startCrashReportingManager("app1");
        CrashReporting.setUserInformation("me@x.com", "u42");
    }

    /**
     * Returns the first .stacktrace file whose contents include reason, or null; listFiles gives
     * no fixed order, so reasons must be distinct within a test.
     */
    private File report(String reason) throws Exception {
        for (File f : dir.listFiles((d, n) -> n.endsWith(".stacktrace")))
            if (read(f, ".stacktrace").contains(reason)) return f;
        return null;
    }

    private static String read(File f, String ext) throws Exception {
        // Swaps the extension in the path, so passing ".stacktrace" reads the report itself.
        File g = new File(f.getPath().replace(".stacktrace", ext));
        return g.exists() ? new String(Files.readAllBytes(g.toPath())) : null;
    }

    @Test
    public void csharpTraceIsSavedWithUserAndAwaitsConsent() throws Exception {
        // Frames are rewritten into Java form under a Unity3D prefix: the path before Assets is
        // dropped, a frame with no location gets Unknown Source, and the rethrow line becomes a
        // frame of its own.
        CrashReporting.logUnhandledException("NullReferenceException", "Object ref",
                "  at Game.Player.Run (int) in /build/proj/Assets/Scripts/Player.cs:42\n"
                + "  at Game.Loop.Tick ()\nRethrow as Boom: x", 1);
        File f = report("Object ref");
        assertTrue(read(f, ".stacktrace").contains("java.lang.Exception: Object ref\n"
                + "\tat Unity3D.Game.Player.Run [int](Assets/Scripts/Player.cs:42)\n"
                + "\tat Unity3D.Game.Loop.Tick(Unknown Source)\n"
                + "\tat Unity3D.Rethrow as Boom: x()\n"));
        assertEquals("u42", read(f, ".user"));
        assertEquals("me@x.com", read(f, ".contact"));
        // The next start asks the user instead of uploading.
        CrashReporting.startCrashReportingManager("app1");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The report stays on disk while the dialog waits for an answer.
        assertTrue(f.exists());
    }

    @Test
    public void unityTraceIsParsedAndDescriptionGivenOnce() throws Exception {
        // The description is attached to the next report only; the second report gets no
        // .description file.
        CrashReporting.setDescription("tapped play");
        CrashReporting.logUnhandledException("E", "first",
                "Game.Player:Run(Int32) (at Assets/Scripts/Player.cs:42)\n", 2);
        CrashReporting.logUnhandledException("E", "second", "Game.Loop:Tick()", 2);
        File first = report("first"), second = report("second");
        assertTrue(read(first, ".stacktrace").contains(
                "\tat Unity3D.Game.Player.Run[Int32](Assets/Scripts/Player.cs:42)\n"));
        // A method with an empty argument list keeps empty brackets in the rewritten frame.
        assertTrue(read(second, ".stacktrace").contains("\tat Unity3D.Game.Loop.Tick[](Unknown Source)\n"));
        assertEquals("tapped play", read(first, ".description"));
        assertNull(read(second, ".description"));
    }

    @Test
    public void backgroundThreadCrashIsSaved() throws Exception {
        // The crash is raised on another thread, so the loop polls for up to about five seconds
        // until the report exists and its .contact file has been written.
        CrashReporting.testNativeException();
        File f = null;
        for (int i = 0; i < 500 && (f == null || read(f, ".contact") == null); i++) {
            Thread.sleep(10);
            f = report("ArrayIndexOutOfBoundsException");
        }
        assertEquals("u42", read(f, ".user"));
    }
}
