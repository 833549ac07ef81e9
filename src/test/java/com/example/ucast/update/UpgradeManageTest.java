/*
 * Runs UpgradeManage's check against an UpdateServerStandIn and checks the requests it makes, the
 * files it leaves in the external cache and what it starts. runCheck starts a check and joins the
 * hot-fix and upgrade threads, read by reflection, then drains the main looper so posted UI and
 * service starts happen before assertions. The server's offerPatch, offerApk and wrongMd5 flags
 * choose which path a test takes. Files are written into the patch or upgrade folders beforehand
 * to check how existing downloads are replaced, reused or removed.
 */
package com.example.ucast.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tinker.lib.service.TinkerPatchService;
import com.zenroza.tinkerlib.update.UpgradeManage;
import com.zenroza.tinkerlib.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.update.UpdateServerStandIn;

/**
 * UpgradeManage against the update server stand-in, reached through the JVM's HTTP proxy setting
 * (the code's own URLs stay).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManageTest {
    /**
     * The served file names; the server records each download request as FILES followed by one of
     * them.
     */
    private static final String PATCH = "patch_2.apk";
    private static final String APK = "ucast-2.apk";

    private UpdateServerStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Serves from the stubs/update folder; start(0) binds any free port and returns it.
        server = new UpdateServerStandIn(new File("stubs/update"));
        int port = server.start(0);
        // These properties are global to the JVM, so tearDown clears them; otherwise later tests
        // would be sent to a stopped server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the check as HomeActivity does and waits for both of its threads. */
    private void runCheck() throws Exception {
        // setup must run before getInstance, as it ties the manager to this activity.
        UpgradeManage.setup(activity);
        UpgradeManage manage = UpgradeManage.getInstance();
        manage.checkHotFix();
        // The upgrade thread's field is read only after the hot-fix thread ends, so a thread
        // started during the hot-fix step is still seen; a field that is still null is skipped.
        join(manage, "mHotFixThread");
        join(manage, "mUpgradeThread");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void join(UpgradeManage manage, String name) throws Exception {
        Field field = UpgradeManage.class.getDeclaredField(name);
        field.setAccessible(true);
        Thread thread = (Thread) field.get(manage);
        // A join that times out returns quietly; the request and file assertions then fail
        // instead.
        if (thread != null) thread.join(30000);
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void patchIsDownloadedCheckedAndHandedToTinker() throws Exception {
        // With no APK on offer, only the hot-fix path can act.
        server.offerApk = false;
        File patchDir = new File(activity.getExternalCacheDir(), "patch");
        patchDir.mkdirs();
        // a stale file under the patch's name fails the MD5 check and is fetched again
        File patch = new File(patchDir, "path_2.apk");
        write(patch, "stale");

        runCheck();

        // No CHECK_UPDATE request appears in this run: once a patch is downloaded, the check stops
        // after the patch.
        assertEquals(Arrays.asList(UpdateServerStandIn.FIX_CHECK, UpdateServerStandIn.FILES + PATCH), server.requests());
        assertEquals(server.md5(PATCH), Md5Util.getFileMD5String(patch));
        Intent started;
        // Other services may have been started first, so entries are skipped until the Tinker one;
        // null means none is left and fails at once.
        do {
            started = shadowOf(activity.getApplication()).getNextStartedService();
            assertNotNull("patch not handed to Tinker", started);
        } while (!TinkerPatchService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(patch.getAbsolutePath(), TinkerPatchService.getPatchPathExtra(started));

        // the handed patch version is reported next time, so it is not offered again
        runCheck();
        List<String> requests = server.requests();
        // The second run ends with the update check, which shows the patch file was not requested
        // again.
        assertEquals(UpdateServerStandIn.CHECK_UPDATE, requests.get(requests.size() - 1));
    }

    @Test
    public void updateIsDownloadedCheckedAndDialogOpens() throws Exception {
        // With no patch offered, the run moves on to the update check.
        server.offerPatch = false;
        File upgradeDir = new File(activity.getExternalCacheDir(), "upgrade");
        upgradeDir.mkdirs();
        // The expected APK name carries the served file's MD5, while apk_0123.apk matches no
        // download and should be removed.
        File apk = new File(upgradeDir, "apk_" + server.md5(APK) + ".apk");
        File old = new File(upgradeDir, "apk_0123.apk");
        write(apk, "stale");
        write(old, "old");

        runCheck();

        // Exactly one download: the wrong content under the right name is fetched again, not kept.
        assertEquals(Arrays.asList(UpdateServerStandIn.FIX_CHECK, UpdateServerStandIn.CHECK_UPDATE,
                UpdateServerStandIn.FILES + APK), server.requests());
        assertFalse(old.exists());
        assertEquals(server.md5(APK), Md5Util.getFileMD5String(apk));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no upgrade dialog", dialog);
        assertTrue(dialog.isShowing());

        // confirm installs the APK through the FileProvider
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The install starts as an activity from this activity, so it is read from the activity's
        // shadow rather than the application's.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.ucast.fileprovider", install.getData().getAuthority());

        // a checked download is reused, not fetched again
        runCheck();
        // The frequency stays at one across both runs, so the file that now matches its MD5 is
        // used as it is.
        assertEquals(1, Collections.frequency(server.requests(), UpdateServerStandIn.FILES + APK));
        assertTrue(apk.exists());
        // and the next check prompts again
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Comparing instances separates a new dialog from the first one, which is still the latest
        // if the second check shows none.
        assertTrue("upgrade prompt not shown again", again != dialog && again.isShowing());
    }

    @Test
    public void wrongMd5InstallsNothing() throws Exception {
        // The served MD5 does not match either download, so each file must be fetched and then
        // discarded.
        server.wrongMd5 = true;
        runCheck();
        File patchDir = new File(activity.getExternalCacheDir(), "patch");
        assertEquals(Arrays.asList(UpdateServerStandIn.FIX_CHECK, UpdateServerStandIn.FILES + PATCH), server.requests());
        // An empty patch folder and no started service mean the mismatched patch was deleted and
        // never passed on.
        assertEquals(0, patchDir.list().length);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // Turning the patch off lets the same wrong-MD5 rule be checked on the APK path.
        server.offerPatch = false;
        runCheck();
        File upgradeDir = new File(activity.getExternalCacheDir(), "upgrade");
        assertTrue(server.requests().contains(UpdateServerStandIn.FILES + APK));
        assertEquals(0, upgradeDir.list().length);
        // No dialog at all was created, since neither run produced a checked APK.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
