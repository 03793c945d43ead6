/*
 * Checks the feedback form that CrashReporting opens, by answering its HTTP post from a local
 * HttpServer and reading the callback sent to Unity. setUp starts the server on a free loopback
 * port, builds the game activity and configures crash reporting with an app id and user details,
 * then clears feedbackFinishedCallback so a callback from one test cannot reach the next. openForm
 * takes the intent the game started, checks it, swaps in the local server's url and builds the
 * form. Requests are handled on server threads, so posts is a thread-safe list and waitFor polls
 * while idling the main looper.
 */
package com.welronix.unityjavabridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CSFeedbackActivityTest {
    /**
     * Canned JSON body returned for every request the form makes.
     */
    private static final String REPLY = "{\"status\":\"success\",\"token\":\"t1\",\"feedback\":"
            + "{\"id\":1,\"name\":\"Me\",\"email\":\"me@x.com\",\"created_at\":\"x\",\"messages\":[]}}";
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private Activity game;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick a free port; openForm reads the chosen one back
        // through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Stores the URL-decoded request body so assertions can match plain text such as
            // "subject=Hi".
            posts.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8));
            // The length sent is REPLY.length(), which equals the byte count because the reply
            // holds only ASCII characters.
            ex.sendResponseHeaders(201, REPLY.length());
            ex.getResponseBody().write(REPLY.getBytes(UTF_8));
            ex.close();
        });
        server.start();
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        CrashReporting.startCrashReportingManager("app1");
        CrashReporting.setUserInformation("me@x.com", "u42");
        CrashReporting.feedbackFinishedCallback = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ActivityController<CSFeedbackActivity> openForm() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CSFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The url the bridge builds contains the app id from setUp; it is then pointed at the
        // local server before the form is built.
        assertTrue(intent.getStringExtra("url").contains("/app1/feedback/"));
        intent.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback/");
        return Robolectric.buildActivity(CSFeedbackActivity.class, intent).setup();
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Fills the name and email fields, then clicks the control with id 8201 to send.
     */
    private static void send(Activity form) {
        ((TextView) form.findViewById(8194)).setText("Me");
        ((TextView) form.findViewById(8196)).setText("me@x.com");
        form.findViewById(8201).performClick();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * time so UI updates from the background request apply; the final assert makes a timeout fail
     * the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Joins every "Unity" message with newlines, so an expected single message fails if a second
     * one was logged.
     */
    private static String unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void sendReportsOneOnlyOnce() throws Exception {
        CrashReporting.startFeedbackForm("cb1");
        ActivityController<CSFeedbackActivity> form = openForm();
        // The body field is prefilled with two blank lines followed by the user id given in setUp.
        assertEquals("\n\nUser ID:u42", text(form.get(), 8200));
        ((TextView) form.get().findViewById(8198)).setText("Hi");
        send(form.get());
        // Waits until the request has reached the server and the send control is enabled again.
        waitFor(() -> form.get().findViewById(8201).isEnabled() && !posts.isEmpty());
        assertTrue(posts.get(0).contains("subject=Hi&text=\n\nUser ID:u42"));
        form.pause().stop().destroy();
        // The result callback is logged once the form is destroyed, with result 1 after a send.
        assertEquals("Aragog.NativeCallback: {\"message\":\"cb1\",\"userData\":{\"result\":1}}", unity());
    }

    @Test
    public void leavingWithoutSendingReportsZero() {
        CrashReporting.startFeedbackForm("cb2");
        openForm().pause().stop().destroy();
        // Destroying the form without sending reports result 0.
        assertEquals("Aragog.NativeCallback: {\"message\":\"cb2\",\"userData\":{\"result\":0}}", unity());
    }

    @Test
    public void composeViewSetsSubjectAndClosesAfterSending() throws Exception {
        CrashReporting.showComposeMessageView();
        CSFeedbackActivity form = openForm().get();
        assertEquals("Needs Improvement", text(form, 8198));
        assertEquals("\n\nUser ID:u42", text(form, 8200));
        send(form);
        // After a successful send the compose form finishes itself.
        waitFor(form::isFinishing);
        assertTrue(posts.get(0).contains("subject=Needs Improvement&text=\n\nUser ID:u42"));
    }
}
