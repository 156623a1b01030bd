/*
 * Exercises what a list row offers: tapping a row opens a dialog whose buttons copy its text,
 * download its GIF or MP4, or close, and its play icon opens a fullscreen video player. Downloads
 * run through FileDownloader's service inside this process, so each download test binds it first
 * and the After method unbinds it. Waits use await(), which moves both the looper clock and real
 * time.
 */
package com.dorletec.emotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import cn.jzvd.Jzvd;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

public class RowActionsTest extends AppTest {

    /**
     * Taps the row's view and returns the dialog that the tap showed.
     */
    private static AlertDialog tapRow(EasyRecyclerView recyclerView, int position) {
        GifListActivityTest.rows(recyclerView).getLayoutManager().findViewByPosition(position).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Does the host's part of binding FileDownloader's own service, which Robolectric leaves to
     * the test. The service runs in this process, so its messages go straight to the app's side,
     * as they would reach it from the service's own process.
     */
    private void bindDownloadService() {
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.buildService(service).create().get().onBind(new Intent(app, service)));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    @After
    public void unbindDownloadService() {
        FileDownloader.getImpl().unBindService();
        // advance(0) runs what unbinding posted before the next test starts.
        advance(0);
    }

    @Test
    public void copyPutsTheRowTextOnTheClipboardOnBothListScreens() throws Exception {
        GifListActivity list = GifListActivityTest.open(app, 1, 0);
        // Fetches search json directly, signed with timestamp 1 and md5("1emotion"), to build
        // GifSearchActivity without typing a search.
        String json = HttpUtils.get(server.url() + "/nfc/emotion/getgiflist.php?page=1&size=5&key=%E5%AE%89&timestamp=1&sign=" + Utils.calculateMd5("1emotion"));
        GifSearchActivity search = Robolectric.buildActivity(GifSearchActivity.class,
                new Intent(app, GifSearchActivity.class).putExtra("json", json).putExtra("key", "安")).setup().get();
        settle();
        for (EasyRecyclerView screen : new EasyRecyclerView[]{list.recyclerView, search.recyclerView}) {
            ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
            // Cleared first, so the assert below proves that this tap did the copy.
            clipboard.clearPrimaryClip();
            AlertDialog dialog = tapRow(screen, 0);
            assertEquals("早安撩妹", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
            assertEquals("早上好呀，今天也要想我哦", text(dialog.getWindow().getDecorView(), android.R.id.message));
            // The negative button copies the row's content, not its title.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Lets main-thread work queued by the click run before the checks.
            advance(0);
            assertEquals("早上好呀，今天也要想我哦", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("已复制成功!", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits for a download's end; FileDownloader hands its messages on with a short delay, so the clock goes on meanwhile. */
    private static void await(BooleanSupplier done) throws Exception {
        // Gives up after 250 rounds, about 5 s, and the caller's asserts then report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            advance(20);
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsTheGifAndTheMp4OfARow() throws Exception {
        bindDownloadService();
        grantStorage();
        GifListActivity list = GifListActivityTest.open(app, 1, 0);
        String[][] cases = {{".gif", "red.gif"}, {".mp4", "red.mp4"}};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        // Round 0 presses the positive button for the GIF, and round 1 the neutral one for the
        // MP4.
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = tapRow(list.recyclerView, 0);
            // Counted before the click, so the first broadcast after it is the finished file's
            // media scan.
            int broadcasts = shadowOf(app).getBroadcastIntents().size();
            dialog.getButton(buttons[i]).performClick();
            await(() -> shadowOf(app).getBroadcastIntents().size() > broadcasts);
            Intent scan = shadowOf(app).getBroadcastIntents().get(broadcasts);
            File file = new File(scan.getData().getPath());
            assertEquals(new File(list.mSinglePath), file.getParentFile());
            // Names are 8 digits, a dash, 6 digits and the extension, e.g. 12345678-123456.gif.
            assertTrue(file.getName().matches("\\d{8}-\\d{6}\\" + cases[i][0]));
            // The saved bytes must equal the server's source file under stubs/data/files.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files", cases[i][1])), Files.readAllBytes(file.toPath()));
            assertEquals("已下载成功至:" + list.mSinglePath, snackbar(list));
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            // The progress bar is hidden again once a download ends.
            assertEquals(View.GONE, list.progressBar.getVisibility());
        }
        // pause_single and delete_single act on the latest download
        assertEquals(server.url() + "/files/red.mp4", list.singleTask.getUrl());
        // singleTaskId matches the id of singleTask.
        assertEquals(list.singleTask.getId(), list.singleTaskId);
    }

    @Test
    public void withoutPermissionsNothingIsDownloadedAndAMissingFileFails() throws Exception {
        bindDownloadService();
        GifListActivity list = GifListActivityTest.open(app, 1, 0);
        AlertDialog dialog = tapRow(list.recyclerView, 1);
        // Row 1's neutral button is the close button, not an MP4 download as on row 0.
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Without storage permission the tap asks for it with request code 1 and writes nothing.
        assertEquals(1, shadowOf(list).getLastRequestedPermission().requestCode);
        assertEquals(0, new File(list.mSinglePath).list().length);

        grantStorage();
        // start_single is called directly because granting does not re-run the tap; the server has
        // no missing.gif, so the download fails.
        list.start_single(list.mSinglePath + File.separator + "missing.gif", server.url() + "/files/missing.gif");
        await(() -> list.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("下载失败", snackbar(list));
        assertEquals(0, new File(list.mSinglePath).list().length);
    }

    @Test
    public void thePlayIconOpensTheFullscreenPlayerAndBackOrPauseLeavesIt() throws Exception {
        // Only type is given, so there is no title or tag extra.
        ActivityController<GifListActivity> controller = Robolectric.buildActivity(GifListActivity.class,
                new Intent(app, GifListActivity.class).putExtra("type", 1)).setup();
        GifListActivity list = controller.get();
        settle();
        View play = GifListActivityTest.rows(list.recyclerView).getLayoutManager().findViewByPosition(0).findViewById(R.id.img_save);
        play.performClick();
        assertEquals(server.url() + "/files/red.mp4", Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl());
        assertEquals("早安撩妹", Jzvd.CURRENT_JZVD.jzDataSource.title);
        assertEquals(Jzvd.SCREEN_FULLSCREEN, Jzvd.CURRENT_JZVD.screen);
        // Back first leaves fullscreen instead of finishing the screen.
        list.onBackPressed();
        assertFalse(list.isFinishing());

        play.performClick();
        // Pausing the activity releases the player and clears CURRENT_JZVD, so back then finishes.
        controller.pause();
        assertNull(Jzvd.CURRENT_JZVD);
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /**
     * Reads the Material snackbar's text from the decor view; throws if no snackbar is shown.
     */
    private static String snackbar(Activity activity) {
        return text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }
}
