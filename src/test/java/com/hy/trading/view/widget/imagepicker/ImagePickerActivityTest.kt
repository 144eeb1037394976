/*
 * Tests the image picker activity under Robolectric, with a content provider at the "media"
 * authority that answers MediaStore queries from an in-memory list of (path, date) rows. Each test
 * builds the activity with or without camera and storage permissions and waits for the background
 * load. It then taps grid items, the commit button, folder popup rows or buttons of the permission
 * dialog, and checks the result intent, toasts, orientation and window alpha. Permission answers
 * come back as activity results that carry the platform's request-names and request-results
 * extras, the same shape the permission controller returns.
 */
package com.hy.trading.view.widget.imagepicker

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.Window
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.hy.trading.view.widget.imagepicker.activity.ImagePickerActivity
import com.hy.trading.view.widget.imagepicker.executor.TaskExecutor
import com.hy.trading.view.widget.imagepicker.manager.SelectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Extra keys of the platform's permission-request intent. answer echoes the requested names and
 * adds one result per name.
 */
private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

@RunWith(RobolectricTestRunner::class)
class ImagePickerActivityTest {

    /** MediaStore's provider: .jpg rows under images, .mp4 rows under videos. */
    class MediaProvider : ContentProvider() {
        /**
         * Each row is (file path, date). A query fills the "_data" column with the path and every
         * other projected column with the date.
         */
        val rows = ArrayList<Pair<String, Long>>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply {
                // Video URIs list only .mp4 rows and all other URIs only .jpg rows. The defaults
                // therefore give images a and b and video c, and the merged list is ordered newest
                // first: a (now), b (now-1), c (now-2).
                val suffix = if (uri.path!!.contains("video")) ".mp4" else ".jpg"
                rows.filter { it.first.endsWith(suffix) }
                    .forEach { row -> addRow(projection!!.map { if (it == "_data") row.first else row.second }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()
    private lateinit var media: MediaProvider

    @Before
    fun setUp() {
        media = Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        media.rows += listOf("/s/DCIM/a.jpg" to now, "/s/DCIM/b.jpg" to now - 1, "/s/Movies/c.mp4" to now - 2)
    }

    private fun start(grant: Boolean = true): ImagePickerActivity {
        // With permissions already granted, the rationale dialog is skipped and loading starts
        // right away.
        if (grant) shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        loaded()
        return activity
    }

    private fun loaded() {
        // Blocks on an empty task submitted to the picker's executor, then idles the main looper
        // for 50 ms so the loaded list can reach the grid.
        TaskExecutor.instance?.executor?.submit {}?.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun click(activity: ImagePickerActivity, position: Int) {
        // Idling first lets the RecyclerView lay out, so the view holder at the position exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        activity.imageList!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun selectItems(activity: Activity) =
        shadowOf(activity).resultIntent.getStringArrayListExtra("selectItems")

    @Test
    fun pickReturnsTheTappedItemWithinTheLimit() {
        val activity = start()
        assertEquals(listOf("/s/DCIM/a.jpg", "/s/DCIM/b.jpg", "/s/Movies/c.mp4"), activity.images!!.map { it.path })
        assertEquals("全部", activity.folderButton!!.text)
        assertEquals(false, activity.commitButton!!.isEnabled)
        // Position 0 is the camera entry, so position 1 is a.jpg. The tap on position 2 is ignored
        // because one item is already selected and the limit is 1, which keeps the label at
        // "确定(1/1)" ("OK (1/1)").
        click(activity, 1)
        click(activity, 2) // the limit is 1
        assertEquals("确定(1/1)", activity.commitButton!!.text)
        activity.commitButton!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf("/s/DCIM/a.jpg"), selectItems(activity))
        // Committing clears the shared SelectionManager as well as finishing with the chosen
        // paths.
        assertTrue(SelectionManager.getInstance().selectPaths.isEmpty())
        assertTrue(activity.isFinishing)
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
    }

    private fun explainAndRequest(): Pair<ImagePickerActivity, Intent> {
        val activity = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        // Without permissions the activity locks to sensor portrait while the rationale dialog is
        // up.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        val dialog = ShadowDialog.getLatestDialog() as sh.jx.sh.jx.sh_2
        // Pressing the positive button ("好的", "OK") starts the permission request, which asks for
        // camera, read and write storage in that order.
        assertEquals("好的", dialog.positive.text)
        dialog.positive.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), request.getStringArrayExtra(NAMES)!!.toList())
        return activity to request
    }

    /** The system's answer to [request], delivered to the activity as the permission controller returns it. */
    private fun answer(activity: Activity, request: Intent, results: IntArray) = shadowOf(activity).receiveResult(request,
        Activity.RESULT_OK, Intent().putExtra(NAMES, request.getStringArrayExtra(NAMES)).putExtra(RESULTS, results))

    @Test
    fun permissionsGrantedAfterTheRationaleLoadTheImages() {
        val (activity, request) = explainAndRequest()
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // IntArray(3) is all zeros, and 0 is PERMISSION_GRANTED, so all three are granted. Loading
        // then runs and the orientation lock is released.
        answer(activity, request, IntArray(3))
        loaded()
        assertEquals(3, activity.images!!.size)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun refusedPermissionShowsTheToastAndFinishes() {
        val (activity, request) = explainAndRequest()
        // A single denied result is enough for the picker to show the refusal toast and finish,
        // even though the other two were granted.
        answer(
            activity, request,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        )
        assertEquals("未获得相机和存储权限，无法选择图片", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun rationaleRefusedShowsTheToastAndFinishes() {
        Robolectric.buildActivity(ImagePickerActivity::class.java).setup().let { controller ->
            val activity = controller.get()
            (ShadowDialog.getLatestDialog() as sh.jx.sh.jx.sh_2).negative.performClick()
            assertEquals("未获得相机和存储权限，无法选择图片", ShadowToast.getTextOfLatestToast())
            assertTrue(activity.isFinishing)
            assertTrue(shadowOf(activity).peekNextStartedActivityForResult() == null)
            controller.pause().stop().destroy()
            // Destroying the activity leaves its loading dialog dismissed.
            assertFalse(activity.loadingDialog!!.isShowing)
        }
    }

    @Test
    fun cameraEntryCapturesAndReturnsThePhoto() {
        val activity = start()
        // Position 0 launches image capture with request code 2 and a content-scheme EXTRA_OUTPUT,
        // and stores the target file in cameraPath.
        click(activity, 0)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(2, capture.requestCode)
        assertEquals("content", capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
        val path = activity.cameraPath!!
        // On RESULT_OK the picker broadcasts a media scan for that file's URI and returns the path
        // as the only selected item.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals("file://$path", scan.dataString)
        assertEquals(listOf(path), selectItems(activity))
    }

    @Test
    fun folderPopupSwitchesTheGrid() {
        val activity = start()
        // Opening the folder popup dims the window to alpha 0.7, and closing it restores 1.0.
        activity.folderButton!!.performClick()
        val popup = activity.folderPopup!!
        assertTrue(popup.isShowing)
        assertEquals(0.7f, activity.window.attributes.alpha)
        val row = popup.adapter.onCreateViewHolder(FrameLayout(activity), 0)
        // Binding and tapping adapter row 2 selects the Movies folder, which shows only c.mp4 and
        // renames the button.
        popup.adapter.onBindViewHolder(row, 2)
        row.itemView.performClick()
        assertEquals("Movies", activity.folderButton!!.text)
        assertEquals(listOf("/s/Movies/c.mp4"), activity.images!!.map { it.path })
        assertTrue(!popup.isShowing)
        assertEquals(1.0f, activity.window.attributes.alpha)
    }

    @Test
    fun dateLabelFadesBackCancelsAndDestroyEnds() {
        // Forty more rows dated now make the grid long enough to scroll, which shows the date
        // label; here it reads "今天" ("Today").
        media.rows += (1..40).map { "/s/DCIM/$it.jpg" to now }
        val controller = Robolectric.buildActivity(ImagePickerActivity::class.java)
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val activity = controller.setup().get()
        loaded()
        activity.imageList!!.scrollBy(0, 300)
        assertEquals("今天", activity.timeLabel!!.text)
        // The label is fully faded out within 1.9 seconds of the scroll stopping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(0f, activity.timeLabel!!.alpha)
        SelectionManager.getInstance().addImagePath("/s/DCIM/a.jpg")
        // Pausing and resuming rereads SelectionManager, so a path added outside the activity
        // shows in the commit label.
        controller.pause().resume()
        assertEquals("确定(1/1)", activity.commitButton!!.text)
        // Back finishes with RESULT_CANCELED rather than returning the selection.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        controller.pause().stop().destroy()
    }
}
