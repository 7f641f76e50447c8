/*
 * Runs an in-app update flow: checkVersion sends the installed versionName to a Retrofit service
 * and, when the reply has code 0 and hasUpdate, shows an update dialog on the main thread. Tapping
 * the update button checks the legacy storage permission, enqueues the APK with DownloadManager,
 * and then watches for completion two ways at once: a broadcast receiver and a Timer that polls
 * every two seconds, both keyed by the shared downloadID. On success, the file is installed only
 * after hasSameSigner matches its package name and certificates to the running app. If the
 * download fails, the URL is opened in a browser. The companion fields are written by the dialog
 * and download steps and read by later ones, so showUpdateDialog must run before downloadApk for
 * forceUpdate to reflect the current reply.
 */
package com.news.tingzaobao.utils

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.news.tingzaobao.databinding.DialogUpdateBinding
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * All state lives in the companion object, so there is one process-wide update flow whose fields
 * are shared by every activity that calls checkVersion.
 */
class VersionCheckUtil {
    companion object {
        private const val TAG = "VersionCheckUtil"
        /**
         * Tags the storage permission request so that its result can be told apart from other
         * permission requests.
         */
        private const val PERMISSION_REQUEST_CODE = 1001

        /**
         * Built once when the companion is first used; the Gson converter turns the JSON reply
         * into VersionResponse.
         */
        private val retrofit = Retrofit.Builder()
            .baseUrl("https://updates.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        private val versionCheckService = retrofit.create(VersionCheckService::class.java)
        /**
         * Holds the most recently created update dialog so that downloadApk can dismiss it; each
         * showUpdateDialog call replaces it.
         */
        private var updateDialog: AlertDialog? = null
        /**
         * Copied from the latest VersionData. downloadApk, showDownloadCompleteDialog, installApk
         * and openBrowserToDownload read it, so it stays false until an update dialog has been
         * built.
         */
        private var forceUpdate: Boolean = false

        // 主线程Handler
        private val mainHandler = Handler(Looper.getMainLooper())
        // 下载任务ID
        private var downloadID: Long = -1
        // 下载定时器
        private var downloadTimer: java.util.Timer? = null

        // 检测是否是华为设备
        private fun isHuaweiDevice(): Boolean {
            // Lowercasing makes the match ignore case, and the substring test also matches longer
            // manufacturer strings that contain either word.
            return Build.MANUFACTURER.lowercase().contains("huawei") ||
                    Build.MANUFACTURER.lowercase().contains("honor")
        }

        // 方法：检测是否是鸿蒙系统，使用反射实现
        private fun isHarmonyOS(): Boolean {
            // Skips the reflective lookup entirely on other manufacturers.
            if (!isHuaweiDevice()) {
                return false
            }

            // invoke(null) calls a static method. A missing class or method, or a non-String
            // result, throws, and the catch then falls back to scanning Build.DISPLAY.
            return try {
                val buildEx = Class.forName("com.huawei.system.BuildEx")
                val getOsBrand = buildEx.getMethod("getOsBrand")
                val osBrand = getOsBrand.invoke(null) as String
                osBrand.equals("harmony", ignoreCase = true)
            } catch (e: Exception) {
                // 备用检测方法
                Build.DISPLAY.lowercase().let {
                    it.contains("harmony") || it.contains("hongmeng")
                }
            }
        }

        /**
         * The public entry point. It returns at once, and any dialog appears later from the
         * network callback.
         */
        fun checkVersion(activity: FragmentActivity) {
            Log.e(TAG, "开始检测版本" + "Version check failed")

            // 确保activity处于正常状态
            if (activity.isFinishing || activity.isDestroyed) {
                // Returns before any network call, so a closing screen never starts a request.
                return
            }

            try {
                val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                // versionName can be null, in which case the server is asked about "1.0.0".
                val currentVersion = packageInfo.versionName ?: "1.0.0"

                // enqueue runs the request asynchronously and invokes exactly one of the two
                // callbacks.
                versionCheckService.checkVersion(currentVersion).enqueue(object : Callback<VersionResponse> {
                    override fun onResponse(
                        call: Call<VersionResponse>,
                        response: Response<VersionResponse>
                    ) {
                        // Retrofit returns a null body for non-2xx replies, so those replies, like
                        // a code other than 0 or hasUpdate false, show nothing.
                        response.body()?.let { versionResponse ->
                            if (versionResponse.code == 0 && versionResponse.data.hasUpdate) {
                                // 使用mainHandler确保在主线程中执行UI操作
                                mainHandler.post {
                                    // The activity may have finished during the network round
                                    // trip, so its state is checked again when the posted block
                                    // runs.
                                    if (!activity.isFinishing && !activity.isDestroyed) {
                                        showUpdateDialog(activity, versionResponse.data)
                                    }
                                }
                            }
                        }
                    }

                    // Network or parse failures are only logged; the user sees no message.
                    override fun onFailure(call: Call<VersionResponse>, t: Throwable) {
                        Log.e(TAG, "Version check failed", t)
                    }
                })
            } catch (e: Exception) {
                // Catches a failing getPackageInfo or an error while building the call. Both end
                // the check silently.
                Log.e(TAG, "Error checking version", e)
            }
        }

        private fun showUpdateDialog(activity: FragmentActivity, versionData: VersionData) {
            try {
                // The binding is inflated fresh on every call, so each dialog gets its own views
                // and click listener.
                val binding = DialogUpdateBinding.inflate(LayoutInflater.from(activity))

                // 处理换行符
                val formattedDescription = versionData.updateDescription
                    .replace("\\\\n", "\n")
                    .replace("\\n", "\n")
                // The replacements above must run in this order. For text holding backslash,
                // backslash, n, replacing the single form first would leave one backslash before
                // the newline; replacing the double form first turns it into a bare newline.
                binding.updateDescription.text = formattedDescription

                // 显示版本号信息
                binding.versionInfo.text = "当前版本：${versionData.currentVersion}\n最新版本：${versionData.latestVersion}"

                // 强制更新提示文本
                binding.warningMessage.text = "当前版本已经不允许使用，请更新后使用"

                // Stored before the dialog exists, because the button listener's downloadApk call
                // reads it later.
                forceUpdate = versionData.forceUpdate

                // A forced update cannot be dismissed with back or an outside tap.
                updateDialog = AlertDialog.Builder(activity)
                    .setView(binding.root)
                    .setCancelable(!versionData.forceUpdate)
                    .create()

                // downloadApk runs only when permission is already held. The permission request
                // alone starts no download, so the user must tap again after granting.
                binding.updateButton.setOnClickListener {
                    if (checkAndRequestPermissions(activity)) {
                        downloadApk(activity, versionData.downloadUrl)
                    }
                }

                // The dialog is built either way but shown only while the activity is alive.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    updateDialog?.show()
                }
            } catch (e: Exception) {
                // Any failure during inflation or setup leaves no dialog and is only logged.
                Log.e(TAG, "Error showing update dialog", e)
            }
        }

        /**
         * Returns true when the download may start now, and false after asking for
         * WRITE_EXTERNAL_STORAGE.
         */
        private fun checkAndRequestPermissions(activity: FragmentActivity): Boolean {
            // Android 10及以上版本不需要此权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above, this code never asks for the permission.
                return true
            }

            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request the permission
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_CODE
                )
                // False tells the caller not to download yet; the system permission dialog is now
                // showing.
                return false
            }
            return true
        }

        /**
         * Starts one download and wires the receiver and the polling timer to the new downloadID;
         * whichever sees the final status first cancels the timer.
         */
        private fun downloadApk(activity: FragmentActivity, downloadUrl: String) {
            try {
                // 取消可能存在的定时器
                downloadTimer?.cancel()

                // 对于华为设备给出提示
                if (isHuaweiDevice()) {
                    // This hint is shown before enqueuing, only on devices that isHuaweiDevice
                    // matches.
                    Toast.makeText(
                        activity,
                        "华为手机下载完成后，请在通知栏点击安装，或前往【下载】文件夹手动安装",
                        Toast.LENGTH_LONG
                    ).show()
                }

                // The APK goes to the public Downloads folder under a fixed name, and the
                // notification stays after completion.
                val request = DownloadManager.Request(Uri.parse(downloadUrl))
                    .setTitle("听早报APP 更新")
                    .setDescription("正在下载新版本，在通知栏查看进度")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "tingzaobao-update.apk"
                    )

                val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Overwrites the shared ID. Older receivers and timers still compare against this
                // field, which is why any earlier timer is cancelled first.
                downloadID = manager.enqueue(request)

                // 注册广播接收器
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Falls back to -1 when the extra is absent, which never equals an ID
                        // returned by enqueue.
                        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                        // Completions for any other download ID are ignored, and the receiver
                        // stays registered.
                        if (id == downloadID) {
                            // 查询下载状态
                            val query = DownloadManager.Query().setFilterById(downloadID)
                            val cursor = manager.query(query)
                            // moveToFirst is false when the download record no longer exists; then
                            // only the cleanup below runs.
                            if (cursor.moveToFirst()) {
                                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                // getColumnIndex returns -1 when the column is absent, so the
                                // status read is skipped.
                                if (statusIndex != -1) {
                                    val status = cursor.getInt(statusIndex)
                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                        // DownloadManager renames the file when an earlier one has
                                        // the name, so the path comes from its record.
                                        val downloadFile = File(Uri.parse(cursor.getString(
                                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path!!)

                                        // 对于华为设备，增加额外提示
                                        if (isHuaweiDevice()) {
                                            // On these devices the user chooses in a dialog
                                            // between installing and opening the folder, instead
                                            // of an immediate install.
                                            Toast.makeText(
                                                activity,
                                                "下载完成，请在通知栏点击安装，或前往【下载】文件夹手动安装",
                                                Toast.LENGTH_LONG
                                            ).show()

                                            // 给用户一个明确的选择，是立即安装还是打开下载文件夹
                                            mainHandler.post {
                                                showDownloadCompleteDialog(activity, downloadFile)
                                            }
                                        } else {
                                            // 非华为设备直接安装
                                            installApk(activity, downloadFile)
                                        }
                                    } else {
                                        // Any final status other than successful, such as failed,
                                        // lands here; unlike the timer path, there is no browser
                                        // fallback.
                                        Toast.makeText(
                                            activity,
                                            "下载失败，请稍后重试",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                            // Cleanup runs for every matching broadcast, whatever its status.
                            cursor.close()
                            // Stops the poller, so it does not also act on this download.
                            downloadTimer?.cancel()
                            // 安全地注销接收器
                            try {
                                // Unregisters after the first matching broadcast. The catch
                                // absorbs the exception thrown when the receiver is no longer
                                // registered.
                                context.unregisterReceiver(this)
                            } catch (e: Exception) {
                                Log.e(TAG, "Error unregistering receiver", e)
                            }
                        }
                    }
                }

                try {
                    // Registered on the activity as not exported. If registration fails, only the
                    // timer watches the download.
                    ContextCompat.registerReceiver(
                        activity,
                        receiver,
                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        ContextCompat.RECEIVER_NOT_EXPORTED
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Error registering download receiver", e)
                }

                // 创建下载进度查询定时器
                downloadTimer = java.util.Timer()
                // Polls every 2000 ms after a 2000 ms delay. The timer thread stops itself by
                // cancelling the Timer on success, on failure or on any exception; a download that
                // stays pending or running keeps it polling until the receiver or the next
                // downloadApk call cancels it.
                downloadTimer?.schedule(object : java.util.TimerTask() {
                    // Runs on the Timer's background thread, so every UI step is posted to
                    // mainHandler.
                    override fun run() {
                        try {
                            val query = DownloadManager.Query().setFilterById(downloadID)
                            val cursor = manager.query(query)
                            if (cursor.moveToFirst()) {
                                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                if (statusIndex != -1) {
                                    val status = cursor.getInt(statusIndex)
                                    // 当下载完成或失败时停止定时任务
                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                        // Reads the path from the download record, the same way
                                        // the receiver does.
                                        val downloadFile = File(Uri.parse(cursor.getString(
                                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path!!)
                                        cursor.close()

                                        // 在主线程中执行UI操作
                                        mainHandler.post {
                                            // 对于华为设备，显示下载完成对话框
                                            if (isHuaweiDevice()) {
                                                // Posted UI runs later on the main thread, after
                                                // this task has already cancelled the timer.
                                                showDownloadCompleteDialog(activity, downloadFile)
                                            } else {
                                                // 其他设备直接安装
                                                installApk(activity, downloadFile)
                                            }
                                        }

                                        // Cancels the Timer, not only this task, so its thread
                                        // ends too.
                                        downloadTimer?.cancel()
                                        return
                                    } else if (status == DownloadManager.STATUS_FAILED) {
                                        // The cursor is closed before returning, because the close
                                        // call at the end of run is skipped.
                                        cursor.close()

                                        // 在主线程中执行UI操作
                                        mainHandler.post {
                                            Toast.makeText(
                                                activity,
                                                "下载失败，请稍后重试",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            // The browser fallback runs after the failure toast,
                                            // and with forceUpdate it also exits the app.
                                            openBrowserToDownload(activity, downloadUrl)
                                        }

                                        downloadTimer?.cancel()
                                        return
                                    }
                                }
                            }
                            // Reached for pending, running or paused statuses, or a missing
                            // record; the timer keeps polling.
                            cursor.close()
                        } catch (e: Exception) {
                            Log.e(TAG, "Error in download timer", e)
                            // Any exception, for example from a removed record or a null path,
                            // stops all polling.
                            downloadTimer?.cancel()
                        }
                    }
                }, 2000, 2000) // 每2秒检查一次

                // Shown as soon as the download is enqueued, before any status is known.
                Toast.makeText(
                    activity,
                    "开始下载更新，请下拉通知栏查看进度。",
                    Toast.LENGTH_SHORT
                ).show()

                // Dismiss dialog if not force update
                if (!forceUpdate) {
                    // With a forced update the non-cancelable dialog stays up, blocking the app
                    // until installation.
                    updateDialog?.dismiss()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error downloading APK", e)
                // A bad URL or a DownloadManager error during setup sends the user to the browser
                // instead.
                openBrowserToDownload(activity, downloadUrl)
            }
        }

        // 显示下载完成对话框
        private fun showDownloadCompleteDialog(activity: FragmentActivity, apkFile: File) {
            // Posted callbacks can arrive after the activity closed; showing a dialog then would
            // fail, so it returns.
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            try {
                // Cancelable only for optional updates. Both buttons close the dialog after
                // starting their action.
                val dialog = AlertDialog.Builder(activity)
                    .setTitle("下载完成")
                    .setMessage("新版本已下载完成，请选择安装方式：")
                    .setPositiveButton("立即安装") { dialog, _ ->
                        installApk(activity, apkFile)
                        dialog.dismiss()
                    }
                    .setNeutralButton("打开下载文件夹") { dialog, _ ->
                        openDownloadsFolder(activity)
                        dialog.dismiss()
                    }
                    .setCancelable(!forceUpdate)
                    .create()

                dialog.show()
            } catch (e: Exception) {
                // If the dialog cannot be shown, installation is attempted directly, including the
                // signer check.
                Log.e(TAG, "Error showing download complete dialog", e)
                // 如果对话框显示失败，尝试直接安装
                installApk(activity, apkFile)
            }
        }

        // 打开下载文件夹
        private fun openDownloadsFolder(activity: Context) {
            // Tries a plain path first, then a FileProvider URI, and shows a toast whenever
            // neither can be started.
            try {
                // 尝试方法1：直接打开下载目录路径
                val intent = Intent(Intent.ACTION_VIEW)
                val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // The URI is the bare filesystem path with no scheme, paired with a folder MIME
                // type that only some file managers accept.
                intent.setDataAndType(Uri.parse(downloadDir.path), "resource/folder")

                // resolveActivity is null when no installed app handles this intent, which
                // triggers the second attempt.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                } else {
                    // 尝试方法2：使用文件提供者
                    val intent2 = Intent(Intent.ACTION_VIEW)
                    // getUriForFile throws when the folder is outside the provider's configured
                    // roots; the outer catch then shows the toast.
                    val uri = FileProvider.getUriForFile(
                        activity,
                        "${activity.packageName}.fileprovider",
                        downloadDir
                    )
                    intent2.setDataAndType(uri, "resource/folder")
                    intent2.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                    try {
                        activity.startActivity(intent2)
                    } catch (e: Exception) {
                        // 最后尝试：直接给出提示
                        Toast.makeText(
                            activity,
                            "无法打开下载文件夹，请手动前往【下载】文件夹安装更新",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Same message as the inner fallback, so every failure path ends with the same
                // instruction.
                Toast.makeText(
                    activity,
                    "无法打开下载文件夹，请手动前往【下载】文件夹安装更新",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // 校验安装包的包名与签名是否与当前应用一致
        private fun hasSameSigner(context: Context, apkFile: File): Boolean {
            // Returns true only when the archive's package name equals this app's package name and
            // its signers match the installed app's. A missing archive, no signers, or any
            // exception yields false.
            return try {
                val pm = context.packageManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On API 28 and above, each certificate that signed the APK contents must be
                    // one this app holds; hasSigningCertificate checks them one at a time as raw
                    // X.509 bytes.
                    val archive = pm.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNING_CERTIFICATES)
                    val signers = archive?.signingInfo?.apkContentsSigners
                    archive?.packageName == context.packageName && !signers.isNullOrEmpty() &&
                            signers.all {
                                pm.hasSigningCertificate(context.packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)
                            }
                } else {
                    // Below API 28, the signature sets must be equal, so an extra or missing
                    // certificate on either side fails.
                    @Suppress("DEPRECATION")
                    val archive = pm.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES)
                    @Suppress("DEPRECATION")
                    val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    val archiveSigners = archive?.signatures?.toSet()
                    archive?.packageName == context.packageName && !archiveSigners.isNullOrEmpty() &&
                            archiveSigners == installed.signatures?.toSet()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reading APK signature", e)
                // Unreadable or corrupt files are treated as a mismatch, so installApk refuses
                // them.
                false
            }
        }

        /**
         * Verifies the file, hands it to the system installer, and, for forced updates, closes the
         * app two seconds later.
         */
        private fun installApk(activity: FragmentActivity, apkFile: File) {
            try {
                // A package or signer mismatch stops the install here, with only a toast and a log
                // entry.
                if (!hasSameSigner(activity, apkFile)) {
                    Log.e(TAG, "APK package or signature does not match")
                    Toast.makeText(
                        activity,
                        "安装包校验失败，请稍后重试",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // 添加必要的标志
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // The authority must match a FileProvider declared under packageName plus
                    // ".fileprovider"; the read-grant flag above lets the installer open this
                    // content URI.
                    val fileUri = FileProvider.getUriForFile(
                        activity,
                        "${activity.packageName}.fileprovider",
                        apkFile
                    )
                    setDataAndType(fileUri, "application/vnd.android.package-archive")
                }

                // 直接启动安装Intent，不先进行权限检查
                activity.startActivity(intent)

                // 对华为设备添加提示，以防安装没有自动开始
                if (isHuaweiDevice()) {
                    Toast.makeText(
                        activity,
                        "如果安装没有自动开始，请在通知栏中点击下载通知或手动前往【下载】文件夹安装",
                        Toast.LENGTH_LONG
                    ).show()
                }

                // 如果是强制更新，2秒后退出应用
                if (forceUpdate) {
                    // The delay lets the installer come to the front before every activity in the
                    // task finishes and the process is killed.
                    mainHandler.postDelayed({
                        activity.finishAffinity()
                        android.os.Process.killProcess(android.os.Process.myPid())
                    }, 2000)
                }
            } catch (e: Exception) {
                // A missing provider, an unresolvable intent or a URI error ends here. Only
                // matched devices also get the Downloads folder opened.
                Log.e(TAG, "Error installing APK", e)
                Toast.makeText(
                    activity,
                    "安装失败，请下拉通知栏，手动安装更新",
                    Toast.LENGTH_LONG
                ).show()

                // 尝试打开下载文件夹，方便用户手动安装
                if (isHuaweiDevice()) {
                    openDownloadsFolder(activity)
                }
            }
        }

        // Helper function to open browser for download as fallback
        private fun openBrowserToDownload(activity: Context, downloadUrl: String) {
            try {
                // Any app that handles VIEW for this URL may open it; a failure is caught below
                // and shown as a toast.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                activity.startActivity(browserIntent)

                if (forceUpdate) {
                    // Give time for browser to open before exiting
                    if (activity is Activity) {
                        mainHandler.postDelayed({
                            activity.finishAffinity()
                            android.os.Process.killProcess(android.os.Process.myPid())
                        }, 2000)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error opening browser", e)
                Toast.makeText(
                    activity,
                    "下载失败，请下拉通知栏查看，或稍后重试",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
