/*
 * Tests the update check against a local HTTP server, with serve run before each login. Answering
 * yes must go through UpdateActivity to an install intent for the saved package, with its bytes
 * equal to those served. Answering no must go on to DeskTopActivity, and later logins must show no
 * offer when version.xml cannot be read or names version 1.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** A web server on this machine's port 80 serves version.xml and the package. */
public class UpdateTest extends AppHost {

    private HttpServer web;
    private final byte[] apk = new byte[100000];

    private void serve(int version) throws Exception {
        // The pattern (for example i=9 gives 279, stored as byte 23) makes a truncated or shifted
        // download fail the byte comparison.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        // Port 80 must be free, so the earlier server has to be stopped before serve runs again.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // In these tests version 2 brings up the offer and version 1 does not.
        byte[] xml = ("<?xml version=\"1.0\"?><update><PHONEAND name=\"nvs2.apk\" version=\"" + version
                + "\"/></update>").getBytes();
        web.createContext("/version.xml", x -> { x.sendResponseHeaders(200, xml.length); x.getResponseBody().write(xml); x.close(); });
        web.createContext("/nvs2.apk", x -> {
            x.sendResponseHeaders(200, apk.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = x.getResponseBody()) { out.write(apk); }
        });
        web.start();
    }

    @After
    public void stopWeb() {
        // Frees the port for the next test; web is null if serve never ran.
        if (web != null) web.stop(0);
    }

    private static void loginAndWaitForTheOffer() {
        login("127.0.0.1", "9901", "guest", "guest123", "");
        waitFor("the update offer", () -> dialog() != null && dialog().isShowing()
                && "软件有新的版本，是否更新？".equals(org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString()));
    }

    @Test
    public void yesDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        serve(2);
        loginAndWaitForTheOffer();
        press(DialogInterface.BUTTON_POSITIVE);
        start(UpdateActivity.class, nextActivity());
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        assertEquals(new File(root(), "E-NVS/nvs2.apk"), saved);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void noGoesOnWithTheLoginAndAnOlderVersionIsNotOffered() throws Exception {
        serve(2);
        loginAndWaitForTheOffer();
        press(DialogInterface.BUTTON_NEGATIVE);
        follow(DeskTopActivity.class);
        // Stopping the server makes the next check fail and frees port 80 for serve(1).
        web.stop(0);

        // version.xml can't be read now: nothing is left of the earlier offer
        login("127.0.0.1", "9901", "guest", "guest123", "");
        follow(DeskTopActivity.class);
        assertFalse(offered());

        serve(1);
        login("127.0.0.1", "9901", "guest", "guest123", "");
        follow(DeskTopActivity.class);
        assertFalse(offered());
    }

    private static boolean offered() {
        // This matches any showing dialog whose message contains the new-version phrase.
        return dialog().isShowing() && org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString().contains("新的版本");
    }
}
