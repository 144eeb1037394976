/*
 * A single-selection media picker screen. It checks camera and storage permissions, loads device
 * media on a background executor and shows it in a four-column grid with a folder switcher. Picked
 * paths go back to the caller in the "selectItems" extra. Selection state lives in the shared
 * SelectionManager: initViews clears it, onMediaClick toggles paths in it, updateConfirmButton
 * reads it, and confirmSelection copies it and then clears it. DefaultMediaLoadCallback fills
 * folders, images and the folder popup once loading ends, and a camera shot is returned straight
 * from onActivityResult.
 */
package com.hy.trading.view.widget.imagepicker.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hy.trading.R
import com.hy.trading.view.widget.imagepicker.adapter.ImageFoldersAdapter
import com.hy.trading.view.widget.imagepicker.adapter.ImagePickerAdapter
import com.hy.trading.view.widget.imagepicker.data.MediaFile
import com.hy.trading.view.widget.imagepicker.data.MediaFolder
import com.hy.trading.view.widget.imagepicker.executor.TaskExecutor
import com.hy.trading.view.widget.imagepicker.listener.MediaLoadCallback
import com.hy.trading.view.widget.imagepicker.manager.ConfigManager
import com.hy.trading.view.widget.imagepicker.manager.SelectionManager
import com.hy.trading.view.widget.imagepicker.task.ImageLoadTask
import com.hy.trading.view.widget.imagepicker.task.MediaLoadTask
import com.hy.trading.view.widget.imagepicker.task.VideoLoadTask
import com.hy.trading.view.widget.imagepicker.view.ImageFolderPopupWindow

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import sh.jx.sh.xq.a
import sh.jx.sh.xq.b
import sh.jx.sh.xq.c
import sh.jx.sh.xq.d
import sh.jx.sh.xq.e
import sh.jx.sh.xq.f
import sh.jx.sh.xq.hq
import sh.jx.sh.xq.jx
import sh.jx.sh.xq.sj
import sh.jx.sh.xq.xq
import sh.jx.sh.xq.zh

open class ImagePickerActivity : ImageBaseActivity(), ImagePickerAdapter.OnItemClickListener,
    ImageFoldersAdapter.OnImageFolderChangeListener {
    var adapter: ImagePickerAdapter? = null
    var commitButton: TextView? = null
    /**
     * The grid's data list. It is created once in initViews and handed to the adapter, then only
     * cleared and refilled.
     */
    var images: MutableList<MediaFile>? = null
    var timeLabel: TextView? = null
    var bottomBar: RelativeLayout? = null
    var folderButton: TextView? = null
    var layoutManager: GridLayoutManager? = null
    var titleView: TextView? = null
    /**
     * Stays null until DefaultMediaLoadCallback runs; onImageFolderChange indexes it with the
     * popup position.
     */
    var folders: List<MediaFolder>? = null
    var folderPopup: ImageFolderPopupWindow? = null
    var loadingDialog: ProgressDialog? = null
    /**
     * Path the camera app is asked to write. It is set in onCameraClick and read when request code
     * 2 returns.
     */
    var cameraPath: String? = null
    /**
     * Used as the upper bound in updateConfirmButton and copied into SelectionManager.maxCount;
     * initData sets it to 1.
     */
    var maxSelectCount = 0
    /**
     * Together with videoEnabled, this picks the load task in loadImages and decides whether
     * confirmSelection checks video length.
     */
    var cameraEnabled = false
    var videoEnabled = false
    var imageList: RecyclerView? = null
    /**
     * Ensures repeated scroll events start at most one fade-in, and that the hide runnable fades
     * out only a visible label.
     */
    var timeLabelShowing = false
    var permissionMessage: String? = null
    /**
     * The selection is copied before it is cleared, so the returned extra keeps the paths.
     */
    fun confirmSelection() {
        val result: ArrayList<String?>? =
            ArrayList(SelectionManager.getInstance().selectPaths)
        // The length check runs only in video-only mode. With both flags true, as initData sets
        // them, the else branch returns at once.
        if (!cameraEnabled && videoEnabled) {
            result?.forEach { path ->
                var duration: Int
                try {
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(path)
                    // The duration key is in milliseconds and integer division truncates. So 4900
                    // ms gives 4 and is rejected, while 5000 ms gives 5 and passes.
                    duration = Integer.parseInt(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ) / 1000
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                } catch (e: java.lang.Exception) {
                    // Any failure to read the file, including a missing duration that makes
                    // parseInt throw, counts as length 0 and leads to the too-short toast.
                    e.printStackTrace()
                    duration = 0
                }
                // Under five seconds, a toast asks for another choice and the picker stays open.
                if (duration < 5){
                    showToast("视频太短,请重新选择")
                }else{
                    // 返回已选择的图片数据
                    val data = Intent()
                    data.putStringArrayListExtra("selectItems", result)
                    setResult(RESULT_OK, data)
                    SelectionManager.getInstance()
                        .selectPaths.clear()
                    this.finish()

                }

            }


        } else {
            // 返回已选择的图片数据
            val data = Intent()
            data.putStringArrayListExtra("selectItems", result)
            setResult(RESULT_OK, data)
            SelectionManager.getInstance()
                .selectPaths.clear()
            finish()
        }


    }

    /**
     * Loading starts directly only when all three permissions are held. If any one is missing, all
     * three are requested and loadImages runs from the result lambda.
     */
    override fun requestPermissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //请求权限
            val permissionBuilder: sj = sh.jx.sh.sh_2(this)
                .sh(
                    Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            permissionBuilder.sy = true //始终推荐显示请求权限原因
            // Before the request, this shows a dialog with permissionMessage and OK/refuse
            // buttons. Otherwise it toasts and closes the picker.
            permissionBuilder.e = { rationale: jx, rationalePermissions: List<String>, beforeRequest: Boolean ->
                if (beforeRequest) {
                    // The !! throws if initData has not set permissionMessage by this point.
                    val message = permissionMessage!!
                    val scopeBuilder = rationale.sh
                    val chainTask = rationale.hy
                    scopeBuilder.sh(
                        chainTask, true,
                        sh.jx.sh.jx.sh_2(
                            scopeBuilder.sh(), rationalePermissions, message, "好的", "拒绝",
                            scopeBuilder.jx, scopeBuilder.xq
                        )
                    )
                } else {
                    showToast(getString(R.string.permission_toast))
                    finish()
                }
            }
            // A refusal toasts and finishes, so the grid is never shown without the permissions.
            permissionBuilder.f = { scope: xq, refusePermissions: List<String> ->
                showToast(getString(R.string.permission_toast))
                finish()
            }
            // Loading begins only when allGranted is true. A partial grant ends the activity, just
            // as a refusal does.
            permissionBuilder.d = { allGranted: Boolean, grantedPermissions: List<String>,

                    deniedPermissions: List<String> ->
                if (allGranted) {
                    loadImages()
                } else {
                    showToast(getString(R.string.permission_toast))
                    finish()
                }
            }
            // keep the current orientation while the permission request is running
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                // The previous requestedOrientation is stored on the builder before it is
                // overwritten below.
                permissionBuilder.jw = permissionBuilder.sh().requestedOrientation
                val orientation = permissionBuilder.sh().resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    permissionBuilder.sh().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    permissionBuilder.sh().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
            // build the chain of permission request tasks and start it
            val firstTask = c(permissionBuilder)
            val secondTask: sh.jx.sh.xq.sh_2 = zh(permissionBuilder)
            firstTask.hy_3 = secondTask
            val thirdTask: sh.jx.sh.xq.sh_2 = e(permissionBuilder)
            secondTask.hy_3 = thirdTask
            val fourthTask: sh.jx.sh.xq.sh_2 = f(permissionBuilder)
            thirdTask.hy_3 = fourthTask
            val fifthTask: sh.jx.sh.xq.sh_2 = b(permissionBuilder)
            fourthTask.hy_3 = fifthTask
            val sixthTask: sh.jx.sh.xq.sh_2 = a(permissionBuilder)
            fifthTask.hy_3 = sixthTask
            val seventhTask: sh.jx.sh.xq.sh_2 = d(permissionBuilder)
            sixthTask.hy_3 = seventhTask
            val lastTask = hq(permissionBuilder)
            seventhTask.hy_3 = lastTask
            firstTask.sh()
        } else {
            loadImages()
        }
    }

    /**
     * Task selection: both flags give MediaLoadTask, video only gives VideoLoadTask, camera only
     * gives ImageLoadTask, and neither falls back to MediaLoadTask.
     */
    fun loadImages() {
        var runnable: Runnable? = null
        if (cameraEnabled && videoEnabled) {
            runnable = MediaLoadTask(this, DefaultMediaLoadCallback())
        } else if (!cameraEnabled && videoEnabled) {
            runnable = VideoLoadTask(this, DefaultMediaLoadCallback())
        } else if (cameraEnabled && !videoEnabled) {
            runnable = ImageLoadTask(this, DefaultMediaLoadCallback())
        }
        if (runnable == null) {
            runnable = MediaLoadTask(this, DefaultMediaLoadCallback())
        }
        // Double-checked creation, so concurrent callers share one TaskExecutor. The runnable is
        // then queued on its executor instead of running on this thread.
        if (TaskExecutor.instance == null) {
            synchronized(TaskExecutor::class.java) {
                if (TaskExecutor.instance == null) {
                    TaskExecutor.instance = TaskExecutor()
                }
            }
        }
        TaskExecutor.instance.executor.execute(runnable)
    }

    /**
     * With a maximum of 1: zero picks disable the button with plain confirm text, and one pick
     * enables it with confirm_msg formatted as (1, 1). Counts above the maximum leave the button
     * untouched.
     */
    fun updateConfirmButton() {
        val selectImageCount: Int =
            SelectionManager.getInstance().selectPaths.size
        when {
            selectImageCount == 0 -> {
                commitButton!!.isEnabled = false
                commitButton!!.text = getString(R.string.confirm)
            }
            selectImageCount < maxSelectCount -> {
                commitButton!!.isEnabled = true
                commitButton!!.text = String.format(
                    getString(R.string.confirm_msg),
                    selectImageCount, maxSelectCount
                )
            }
            selectImageCount == maxSelectCount -> {
                commitButton!!.isEnabled = true
                commitButton!!.text = String.format(
                    getString(R.string.confirm_msg),
                    selectImageCount, maxSelectCount
                )
            }
            else -> {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_imagepicker
    }

    override fun initViews() {
        // The dialog stays up until loadMediaSuccess or onDestroy dismisses it.
        loadingDialog = ProgressDialog.show(
            this@ImagePickerActivity, null, getString(R.string.scanner_image)
        )
        titleView = findViewById(R.id.tv_actionBar_title)
        // TextUtils.isEmpty(null) is true, so the title is always the image_picker string.
        titleView?.text = if (TextUtils.isEmpty(null)) getString(R.string.image_picker) else null
        commitButton = findViewById(R.id.tv_actionBar_commit)
        timeLabel = findViewById(R.id.tv_image_time)
        bottomBar = findViewById(R.id.rl_main_bottom)
        folderButton = findViewById(R.id.tv_main_imageFolders)
        imageList = findViewById(R.id.rv_main_images)
        layoutManager = GridLayoutManager(this, 4)
        imageList!!.layoutManager = layoutManager
        imageList!!.setHasFixedSize(true)
        // Keeps 60 off-screen item views cached.
        imageList!!.setItemViewCacheSize(120 / 2)
        images = ArrayList()
        // Drops paths left in the shared SelectionManager by an earlier picker session.
        SelectionManager.getInstance().selectPaths.clear()
        adapter = ImagePickerAdapter(this, images!!)
        adapter!!.onItemClickListener = this
        imageList!!.adapter = adapter
    }

    override fun initListeners() {
        // The back arrow returns RESULT_CANCELED, the same as onBackPressed.
        findViewById<View>(R.id.iv_actionBar_back)!!.setOnClickListener { v: View? ->
            setResult(RESULT_CANCELED)
            finish()
        }
        commitButton?.setOnClickListener { v: View? -> confirmSelection() }
        // Before the first load, folderPopup is null and taps do nothing. Once shown, the window
        // stays dimmed until the popup's dismiss listener restores it.
        folderButton?.setOnClickListener { v: View? ->
            if (folderPopup != null) {
                setWindowAlpha(0)
                folderPopup!!.showAsDropDown(bottomBar, 0, 0)
            }
        }
        // Both callbacks refresh the date label, so it updates during a fling and again when
        // scrolling settles.
        imageList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateTimeLabel()
            }

            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                updateTimeLabel()
            }
        })
    }

    /**
     * Enables camera and video, allows one selection and sets the rationale text. The same limit
     * is copied into SelectionManager.maxCount.
     */
    override fun initData() {
        // the picker settings are fixed values of the shared configuration
        ConfigManager.getInstance()
        ConfigManager.getInstance()
        ConfigManager.getInstance()
        cameraEnabled = true
        ConfigManager.getInstance()
        videoEnabled = true
        ConfigManager.getInstance()
        ConfigManager.getInstance()
        maxSelectCount = 1
        ConfigManager.getInstance()
        ConfigManager.getInstance()
        permissionMessage = "我们将获取您的相机、存储卡权限用于拍照、选择图片完成当前功能使用"
        SelectionManager.getInstance().maxCount = maxSelectCount
        ConfigManager.getInstance()
    }

    /**
     * Labels the first visible item's dateTaken. When getMediaFile returns null, the label is left
     * unchanged.
     */
    private fun updateTimeLabel() {
        val position = layoutManager!!.findFirstVisibleItemPosition()
        val firstImageItem = adapter!!.getMediaFile(position)

        if (firstImageItem != null) {

            if (timeLabel!!.visibility != View.VISIBLE) timeLabel!!.visibility =
                View.VISIBLE

            val dateTaken = firstImageItem.dateTaken
            val showText: String
            val now = Calendar.getInstance()
            now.time = java.util.Date()

            val calendarItem = Calendar.getInstance()
            calendarItem.timeInMillis = dateTaken

            // Tests run from narrowest to widest, because today also matches this week and month.
            // Another day in this week shows "this week", and another week in this month shows
            // "this month".
            showText = if (now[Calendar.DAY_OF_YEAR] == calendarItem[Calendar.DAY_OF_YEAR] && now[Calendar.YEAR] == calendarItem[Calendar.YEAR]
            ) {
                "今天"
            } else if (now[Calendar.WEEK_OF_YEAR] == calendarItem[Calendar.WEEK_OF_YEAR] && now[Calendar.YEAR] == calendarItem[Calendar.YEAR]
            ) {
                "本周"
            } else if (now[Calendar.MONTH] == calendarItem[Calendar.MONTH] && now[Calendar.YEAR] == calendarItem[Calendar.YEAR]
            ) {
                "本月"
            } else {
                // Older items show year and zero-padded month in the default locale.
                val date = java.util.Date(dateTaken)
                val format = SimpleDateFormat("yyyy/MM")
                format.format(date)
            }
            timeLabel!!.text = showText

            if (!timeLabelShowing) {
                timeLabelShowing = true
                ObjectAnimator.ofFloat(timeLabel, "alpha", 0f, 1f)
                    .setDuration(300)
                    .start()
            }
            // Each call cancels the pending hide and reposts it, so the label fades out 1.5 s
            // after the last scroll event, with 300 ms fades in both directions.
            handler.removeCallbacks(hideTimeRunnable)
            handler.postDelayed(hideTimeRunnable, 1500L)
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the activity, and the fade-out
     * runnable runs there.
     */
    val handler = Handler()
    val hideTimeRunnable: Runnable =
        Runnable {
            if (timeLabelShowing) {
                timeLabelShowing = false
                ObjectAnimator.ofFloat(timeLabel, "alpha", 1f, 0f)
                    .setDuration(300)
                    .start()
            }
        }

    override fun onViewClick(view: View) {

    }

    /**
     * Nothing happens unless the result is RESULT_OK. Code 2 comes from onCameraClick: the new
     * file is announced to the media scanner, added to the selection and returned without a
     * confirm tap. Code 1 goes through confirmSelection.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {

            if (requestCode == 2) {

                //发送广播通知图片增加了
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + cameraPath)
                    )
                )
                SelectionManager.getInstance().addImagePath(cameraPath)

                val result: ArrayList<String?>? =
                    ArrayList(SelectionManager.getInstance().selectPaths)

                // 返回已选择的图片数据
                val intent = Intent()
                intent.putStringArrayListExtra("selectItems", result)
                setResult(RESULT_OK, intent)

                finish()
            }
            if (requestCode == 1) {
                confirmSelection()
            }
        }
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Also closes the loading dialog if the activity ends before loading finishes.
        loadingDialog?.dismiss()
        try {
            ConfigManager.getInstance().getImageLoader()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // no image loader is configured for this picker
        throw NullPointerException()
    }

    /**
     * For request code 3, results are read by position as write, read and camera. All three must
     * be granted; fewer than three results are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0x03) {
            if (grantResults.size >= 3) {
                val writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val cameraGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED
                if (writeGranted && readGranted && cameraGranted) {
                    loadImages()
                } else {
                    //用户拒绝授权
                    showToast(getString(R.string.permission_toast))
                    finish()
                }
            }
        }
    }

    /**
     * Refreshes the grid and button on each return to the foreground, for example after the
     * camera.
     */
    public override fun onResume() {
        super.onResume()
        adapter!!.notifyDataSetChanged()
        updateConfirmButton()
    }

    /**
     * 0 dims the window to 0.7 alpha and 1 restores full opacity. Any other value keeps the
     * current alpha.
     */
    private fun setWindowAlpha(alpha: Int) {
        val lp: WindowManager.LayoutParams = window.attributes
        when (alpha) {
            0 -> {
                lp.alpha = 0.7f
            }
            1 -> {
                lp.alpha = 1.0f
            }
        }
        window.attributes = lp
    }

    override fun onMediaClick(mediaFile: MediaFile) {
        val selection = SelectionManager.getInstance()
        // Toggle: if remove finds the path, it is deselected; otherwise addImagePath adds it.
        if (!selection.selectPaths.remove(mediaFile.path)) selection.addImagePath(mediaFile.path)
        adapter!!.notifyDataSetChanged()
        updateConfirmButton()
    }

    override fun onCameraClick() {
        // the camera app writes the photo to cameraPath, and onActivityResult(2) returns it
        val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)
        dir.mkdirs()
        // Files are named IMG_ followed by the current milliseconds and .jpg, inside DCIM on
        // external storage.
        val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        cameraPath = file.absolutePath
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The authority must match a FileProvider declared for this app, or getUriForFile throws.
        // The write grant lets the camera app write to the URI.
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "$packageName.imagepicker.provider", file)
        )
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, 2)
    }

    /**
     * Refills images from the tapped folder and closes the popup, whose dismiss listener restores
     * the window alpha.
     */
    override fun onImageFolderChange(view: View, position: Int) {
        val folder = folders!![position]
        folderButton!!.text = folder.folderName
        images!!.clear()
        images!!.addAll(folder.mediaFileList)
        adapter!!.notifyDataSetChanged()
        folderPopup!!.dismiss()
    }

    /**
     * Closes the loading dialog, shows folder 0 as the default, and builds the popup with this
     * activity as its folder listener.
     */
    inner class DefaultMediaLoadCallback : MediaLoadCallback {
        override fun loadMediaSuccess(mediaFolderList: List<MediaFolder>) {
            loadingDialog?.dismiss()
            folders = mediaFolderList
            // Index 0 is read directly, so an empty folder list throws here.
            folderButton!!.text = mediaFolderList[0].folderName
            images!!.addAll(mediaFolderList[0].mediaFileList)
            adapter!!.notifyDataSetChanged()
            folderPopup = ImageFolderPopupWindow(this@ImagePickerActivity, mediaFolderList)
            folderPopup!!.adapter.onImageFolderChangeListener = this@ImagePickerActivity
            folderPopup!!.setOnDismissListener { setWindowAlpha(1) }
        }
    }

}
