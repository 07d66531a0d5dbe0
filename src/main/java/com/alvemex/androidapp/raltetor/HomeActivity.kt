/*
 * Runs the home screen, which lists saved songs, each stored as a subdirectory of saveData in the
 * app's files directory, and starts playback of picked audio or video files. onCreate checks
 * permissions, shows first-install or version-up messages, sets up the banner, interstitial and
 * rewarded ads, and wires the buttons. onResume calls reloadSongList, which rebuilds songList from
 * disk and calls updateSelection. The adapter shares the songList instance and highlights its
 * selectedPosition. Dialogs are posted through handler, so handler must be assigned before any
 * dialog is shown, and onCreate does this first.
 */
package com.alvemex.androidapp.raltetor

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics

import app.raltetor.ui.ActionMenuClickListener
import app.raltetor.ui.AppSettingsClickListener
import app.raltetor.ui.AudioInfo
import app.raltetor.ui.FinishActivityClickListener
import app.raltetor.ui.HomeAdListener
import app.raltetor.ui.HomeDialogClickListener
import app.raltetor.ui.HomeItemClickListener
import app.raltetor.ui.HomeRewardAdListener
import app.raltetor.ui.InterstitialAdManager
import app.raltetor.ui.ItemClickListener
import app.raltetor.ui.MenuClickListener
import app.raltetor.ui.MusicInfoComparator
import app.raltetor.ui.OptionMenuClickListener
import app.raltetor.ui.RewardedAdManager
import app.raltetor.ui.ShareTextDialogListener
import app.raltetor.ui.TaskRunnable

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList

class HomeActivity : AppCompatActivity() {

    private val TAG: String = "HomeActivity"
    /**
     * The two request codes tell onActivityResult whether the file picker or the player activity
     * has returned.
     */
    @JvmField val PLAY_REQUEST_CODE = 2300
    private val OPEN_FILE_REQUEST_CODE = 100
    @JvmField val MIN_AVAILABLE_BYTES = 3L * 1024L * 1024L * 1024L     // 3 GB
    private val PRIVACY_POLICY_URL = "https://apps.example/docs/privacy_policy.html"
    /**
     * Set to 2 only on a first install. onCreate adds it to the reward count when rewardAdManager
     * is built, so it must be set before that block runs.
     */
    private var bonusPoints = ZERO

    @JvmField val PERMISSION_REQUEST_CODE = 1500
    /**
     * Below API 33 only the write-storage permission is checked. From API 33 on, the audio and
     * video media read permissions are checked instead.
     */
    @JvmField val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    else {
        arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
    }

    private lateinit var interstitialAdManager: InterstitialAdManager
    lateinit var rewardAdManager: RewardedAdManager

    /**
     * Pairs the save directory name with the info read from it. Two entries are equal only when
     * both the name and the info are equal.
     */
    class MusicEntry(@JvmField val saveName: String, @JvmField val info: AudioInfo) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MusicEntry) return false

            if (saveName != other.saveName) return false
            if (info != other.info) return false

            return true
        }

        /**
         * Uses the usual 31-multiplier mix, so equal entries always hash alike, as equals
         * requires.
         */
        override fun hashCode(): Int {
            var result = saveName.hashCode()
            result = 31 * result + info.hashCode()
            return result
        }

        override fun toString(): String {
            return "MusicInfo(saveName=$saveName, info=$info)"
        }
    }

    /**
     * The same list object is handed to listAdapter, so reloadSongList changes it in place and
     * updateSelection then only needs notifyDataSetChanged.
     */
    private val songList: ArrayList<MusicEntry> = ArrayList()
    private lateinit var songListView: ListView
    lateinit var listAdapter: MusicListAdapter
    private lateinit var listBar: LinearLayout

    private lateinit var handler: Handler

    private lateinit var adView: AdView
    private lateinit var adBar: LinearLayout

    /**
     * Draws one row per MusicEntry, showing the title and a line of save time, size and length,
     * with the selected row in its own colours.
     */
    class MusicListAdapter(
        private val context: Context,
        @JvmField val items: ArrayList<MusicEntry>,
    ) : ArrayAdapter<MusicEntry>(context, R.layout.item_music_list, items) {

        private val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val resourceId = R.layout.item_music_list
        /**
         * -1 means no row is highlighted. updateSelection sets it to -1 when the list is empty.
         */
        @JvmField var selectedPosition: Int = -1

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when the ListView supplies one. Otherwise a new row is
            // inflated without a parent.
            val view: View = convertView ?: inflater.inflate(resourceId, null)
            val musicItem = items[position]

            val titleTextView =
                view.findViewById<TextView>(R.id.titleTextView)

            val frame =
                view.findViewById<LinearLayout>(R.id.itemFrame)

            val infoTextView =
                view.findViewById<TextView>(R.id.infoTextView)

            val date = musicItem.info.infoTime
            val fmt = context.getString(R.string.list_item_time_saved)
            // The date pattern comes from a string resource, so the saved-time text follows the
            // localized format.
            val dateString = SimpleDateFormat(fmt).format(date)
            // Bytes become megabytes, shown with one decimal. For example, 5242880 bytes gives 5.0
            // and shows as "5.0MB".
            val fileSizeMB = musicItem.info.dataSize.toDouble() / (1024.0 * 1024.0)
            // Milliseconds are truncated to whole seconds. For example, 125500 ms gives 125 s,
            // which is durMin 2 and durSec 5.
            val duration = (1.0 * musicItem.info.audioDuration / 1000).toInt()
            val durMin = duration / 60
            val durSec = duration % 60
            // Under a minute only seconds are shown, so 45 s uses the seconds-only string. 125 s
            // uses the minutes-and-seconds string with 2 and 5.
            val durationString = if (duration < 60) {
                context.getString(R.string.list_item_dur_sec).format(durSec)
            } else {
                context.getString(R.string.list_item_dur_min_sec).format(durMin, durSec)
            }
            val infoString = "%s / %.1fMB / %s".format(dateString, fileSizeMB, durationString)

            titleTextView.text = musicItem.info.title
            infoTextView.text = infoString

            // Both branches set every colour, so a recycled row never keeps the highlight of the
            // row it showed before.
            if (selectedPosition == position) {
                frame.setBackgroundColor(context.getColor(R.color.homeItemBgSelected))
                titleTextView.setTextColor(context.getColor(R.color.homeItemTextSelected))
                infoTextView.setTextColor(context.getColor(R.color.homeItemTextSelected))
            } else {
                frame.setBackgroundColor(context.getColor(R.color.homeItemBg))
                titleTextView.setTextColor(context.getColor(R.color.homeItemText))
                infoTextView.setTextColor(context.getColor(R.color.homeItemText))
            }

            return view
        }
    }

    companion object {
        private const val ZERO = 0

        /**
         * Builds the list from disk. Each subdirectory of saveData whose info AudioInfoStore.readInfo
         * can read becomes a MusicEntry named after the directory. The list is sorted with
         * MusicInfoComparator and then reversed. The entries replace songList, and the first row,
         * if any, is selected.
         */
        @JvmStatic fun reloadSongList(context: HomeActivity) {
            val dataDirPath = context.filesDir.absolutePath
            val saveDir = File("$dataDirPath/saveData")
            val newSongList: MutableList<MusicEntry> = mutableListOf()
            // listFiles returns null when the directory is missing or cannot be read. The safe
            // call then leaves newSongList empty.
            saveDir.listFiles()?.let { fileList ->
                fileList.forEach { f ->
                    if (f.isDirectory) {
                        val dirPath = f.absolutePath
                        val info = SplitJob.AudioInfoStore.readInfo(dirPath)
                        // Directories with no readable info are left out. Plain files are ignored
                        // as well.
                        if (info != null) {
                            val dirName = f.name
                            newSongList.add(MusicEntry(dirName, info))
                        }
                    }
                }
            }

            // Sorting then reversing gives the reverse of the comparator's order. Lists of zero or
            // one entry skip the sort.
            if (newSongList.size > 1) {
                val comp = MusicInfoComparator()
                newSongList.sortWith(comp)
            }
            newSongList.reverse()

            // Selection is reset to row 0 on every reload, so a selection made before leaving the
            // screen is not kept. With no entries the list is emptied, nothing stays selected and
            // the list bar is hidden.
            if (newSongList.size > 0) {
                context.listBar.visibility = View.VISIBLE
                context.songList.clear()
                context.songList.addAll(newSongList)
                context.updateSelection(0)
            } else {
                context.listBar.visibility = View.INVISIBLE
                context.songList.clear()
                context.updateSelection(0)
            }
        }
    }

    /**
     * Starts PlayActivity with the picked document's URI. Returning from PlayActivity triggers the
     * interstitial ad.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                // The non-null assertion relies on the data.data check made on the line above.
                val uri: Uri = data.data!!
                val intent = Intent(this, PlayActivity::class.java).apply {
                    this.data = uri
                }
                startActivityForResult(intent, PLAY_REQUEST_CODE)
            }
        } else if (requestCode == PLAY_REQUEST_CODE) {
            // This runs for any result code, so the ad is shown however the player was closed.
            interstitialAdManager.showAd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Must be created before the dialogs below, because showDialog posts through it.
        handler = Handler()

        // getMemoryInfoPair returns available memory first and total second. Both are logged in
        // kilobytes.
        getMemoryInfoPair().apply {
            val div = 1024L
            val total = second
            val available = first
            val msgTotal = "total[KB] = ${total / div}"
            Log.d(TAG, msgTotal)
            val msgAvailable = "availabled[KB] = ${available / div}"
            Log.d(TAG, msgAvailable)
        }

        // アクションバーを非表示にする
        supportActionBar!!.hide()

        // パーミッションチェック
        var allGranted = true
        // One missing permission is enough to show the explanation dialog. Its listener is
        // HomeDialogClickListener.
        permissions.forEach { perm ->
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
            }
        }
        if (!allGranted) {
            // there is lacked permission
            val title = ""
            val message = getString(R.string.permission_request_explanation)
            val dialogListener = HomeDialogClickListener(this)
            showDialog(title, message, dialogListener)
        }

        // 初回インストール時やバージョンアップ時のメッセージ
        val manager = packageManager
        // If the package lookup fails, the code falls back to 0. It then equals a never-saved
        // version of 0, so no message is shown and nothing is saved.
        val currentVersionCode = try {
            manager.getPackageInfo(packageName, 0).versionCode
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
            0
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val savedVersionCode = prefs.getInt("pref_saved_version_code", 0)

        // A saved value of 0 means nothing was ever stored, which is taken as a first install. Any
        // other differing value is treated as a version upgrade.
        if (currentVersionCode != savedVersionCode) {
            if (savedVersionCode == 0) {
                // first installation
                println("RalteTor: 新規インストール")

                bonusPoints = 2

                val title = ""
                val message = getString(R.string.first_help_message)
                showDialog(title, message)
            } else {
                // version up
                val msg = "RalteTor: バージョンアップ：%d => %d".format(savedVersionCode, currentVersionCode)
                println(msg)

                val title = getString(R.string.version_up_title)
                val message = getString(R.string.version_up_message)
                showDialog(title, message)
            }

            // バージョンを記録する
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            // Stores the current version code so that the message appears only once per install or
            // upgrade.
            editor.putInt("pref_saved_version_code", currentVersionCode)
            editor.commit()
        }

        MobileAds.initialize(this, HomeAdListener())

        // バナー広告
        adBar = findViewById(R.id.adBar)
        adView = AdView(this)
        adBar.addView(adView)
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id))
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val density = metrics.density
        val pixelWidth = metrics.widthPixels.toFloat()
        // During onCreate the bar has usually not been laid out yet, so its width is often 0 and
        // the full screen width in pixels is used instead.
        var adWidthPixels = adBar.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = pixelWidth
        }
        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()   // 広告の横幅いっぱいの広告を要求
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // ホームに戻る時のインタースティシャル広告
        interstitialAdManager = InterstitialAdManager(this, getString(R.string.interstitial_ad_returnHome_unit_id))

        // 報酬広告
        rewardAdManager = RewardedAdManager(this).apply {
            // Adds the first-install bonus capped at maxRewardCount. For example, a count of 3
            // with a cap of 4 gives 3 + 2 = 5, which is cut to 4. The result is written under the
            // manager's rewardCountKey.
            if (bonusPoints > 0) {
                // 上限を超えないようにポイントを加算して保存する
                var count = getRewardCount() + bonusPoints
                if (count > maxRewardCount) {
                    count = maxRewardCount
                }
                val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                editor.putInt(rewardCountKey, count)
                editor.commit()
            }
        }

        // 保存ディレクトリを作成する
        val savedAudioDir = File("${filesDir.absolutePath}/saveData")
        // Creates saveData before onResume calls reloadSongList, which lists that directory.
        savedAudioDir.mkdirs()

        // `新規`ボタン
        val newButton = findViewById<Button>(R.id.openNewButton)
        newButton.setOnClickListener(MenuClickListener(this, 0))

        // メニュー画像タップ
        val menuButton = findViewById<ImageButton>(R.id.menuButton)
        menuButton.setOnClickListener(OptionMenuClickListener(this))

        // `開く`ボタン
        val openButton = findViewById<Button>(R.id.openButton)
        openButton.setOnClickListener(ItemClickListener(this, 0))

        // `編集`ボタン
        val editButton = findViewById<Button>(R.id.editButton)
        editButton.setOnClickListener(ActionMenuClickListener(this, 0))

        listBar = findViewById<LinearLayout>(R.id.songListBar)
        songListView = findViewById<ListView>(R.id.songListView)

        // MusicListAdapter を作成
        listAdapter = MusicListAdapter(this, songList)
        // The adapter reads songList directly, so no rows appear until reloadSongList fills it.
        songListView.adapter = listAdapter

        // リストのアイテムをクリック
        songListView.onItemClickListener = HomeItemClickListener(this)
    }

    /**
     * If any requested permission is denied, a dialog that cannot be dismissed is shown. It offers
     * the app settings screen or finishing the activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                var allGranted = true
                // An empty grantResults leaves the flag true, so no dialog is shown in that case.
                grantResults.indices.forEach { i ->
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false
                    }
                }
                if (!allGranted) {
                    // permission-denied
                    val builder = AlertDialog.Builder(this).apply {
                        setCancelable(false)
                        setTitle(R.string.permission_request_title)
                        setMessage(R.string.permission_request_message)
                        val okLabel = getString(R.string.permission_request_ok)
                        setPositiveButton(okLabel, AppSettingsClickListener(this@HomeActivity))
                        val cancelLabel = getString(R.string.cancel)
                        setNegativeButton(cancelLabel, FinishActivityClickListener(this@HomeActivity))
                    }
                    builder.show()
                }
            }
        }
    }

    /**
     * Reloads every time the screen comes back, so songs saved in other activities appear in the
     * list.
     */
    override fun onResume() {
        super.onResume()
        // リロードを実行する
        reloadSongList(this)
    }

    /**
     * Shows the options popup anchored to v. Every item click is reported as handled by returning
     * true.
     */
    fun showOptionMenu(v: View) {
        val popup = PopupMenu(this, v)
        val menuInflater = popup.menuInflater
        menuInflater.inflate(R.menu.menu_activity_home, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_get_points -> {
                        val currentPoints: Int = rewardAdManager.getRewardCount()
                        // The message is filled with the current points and the maximum, in that
                        // order.
                        val msg1 = getString(R.string.dialog_get_point_msg).format(currentPoints, rewardAdManager.maxRewardCount)
                        val title1 = getString(R.string.dialog_get_point_title)
                        val listener = HomeRewardAdListener(this@HomeActivity)
                        showOkCancelDialog(title1, msg1, listener)
                    }
                    R.id.action_send_this_app -> {
                        val packageName = "com.alvemex.androidapp.raltetor"
                        val urlPathFormat = "https://play.google.com/store/apps/details?id=%s"
                        val urlPath = urlPathFormat.format(packageName)
                        val appName = getString(R.string.app_name)
                        val recommendMsgFormat = getString(R.string.recommend_app_message)
                        val recommend = recommendMsgFormat.format(appName, urlPath)
                        val dialogTitle = getString(R.string.dialog_send_app_title)
                        val dialogMsgFormat = getString(R.string.dialog_send_app_message)
                        val dialogMsg = dialogMsgFormat.format(recommend)
                        val dialogListener = ShareTextDialogListener(this@HomeActivity, recommend)
                        showOkCancelDialog(dialogTitle, dialogMsg, dialogListener)
                    }
                    R.id.action_about_this_app -> {
                        val mb: Int = 1024 * 1024
                        // The destructuring follows getMemoryInfoPair's order: available first,
                        // then total.
                        val (available, total) = getMemoryInfoPair()
                        val versionName = packageManager.run {
                            try {
                                getPackageInfo(packageName, 0).versionName
                            } catch(ex: Exception) {
                                ex.printStackTrace()
                                ""
                            }
                        }
                        val title = getString(R.string.dialog_about_app_title)
                        val messageFormat = getString(R.string.dialog_about_app_msg)
                        // Integer division by 1048576 gives whole megabytes, rounding down. The
                        // message is then parsed as HTML for display.
                        val message = messageFormat.format(versionName, PRIVACY_POLICY_URL, total / mb, available / mb)
                        showDialog(title, Html.fromHtml(message))
                    }
                }
                return true
            }
        })
        (popup.menu as MenuBuilder).setOptionalIconsVisible(true)
        popup.show()
    }

    /**
     * Returns available memory and total memory in bytes, in that order, as reported by
     * ActivityManager.
     */
    fun getMemoryInfoPair(): Pair<Long, Long> {
        val memInf = ActivityManager.MemoryInfo()
        val actMgr = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        actMgr.getMemoryInfo(memInf)
        return Pair(memInf.availMem, memInf.totalMem)
    }

    /**
     * The wildcard type is narrowed by EXTRA_MIME_TYPES to audio and video. Only local documents
     * are offered. The result comes back in onActivityResult.
     */
    fun openFilePicker() {
        // ファイルピッカーを開く
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "*/*"
            val mimeTypes = arrayOf<String>("audio/*", "video/*")
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
        startActivityForResult(intent, OPEN_FILE_REQUEST_CODE)
    }

    /**
     * Always cannot be dismissed by tapping outside. Cancel just closes the dialog, while OK calls
     * the given listener.
     */
    fun showOkCancelDialog(title: String, message: String, listener: DialogInterface.OnClickListener?) {
        androidx.appcompat.app.AlertDialog.Builder(this).apply {
            if (title.isNotEmpty()) {
                setTitle(title)
            }
            if (message.isNotEmpty()) {
                setMessage(message)
            }
            setPositiveButton(getString(R.string.ok), listener)
            setNegativeButton(getString(R.string.cancel), null)
            setCancelable(false)
            // Posting delays creating and showing the dialog until the current message, such as
            // onCreate, has finished.
            handler.post {
                create().show()
            }
        }
    }

    fun showDialog(title: String, message: CharSequence, listener: DialogInterface.OnClickListener? = null) {
        androidx.appcompat.app.AlertDialog.Builder(this).apply {
            if (title.isNotEmpty()) {
                setTitle(title)
            }
            if (message.isNotEmpty()) {
                setMessage(message)
            }
            setPositiveButton(getString(R.string.ok), listener)
            // A dialog with a listener cannot be dismissed by tapping outside, so its action runs
            // only through OK. A plain message dialog can be dismissed freely.
            if (listener != null) {
                setCancelable(false)
            }
            // TaskRunnable 0 shows it and lets links in the message be tapped.
            handler.post(TaskRunnable(0, this))
        }
    }

    /**
     * Clamps the index before highlighting it. For example, with 3 songs an index of 5 becomes 0,
     * and with no songs any index becomes -1.
     */
    fun updateSelection(newSelectedIndex: Int) {
        var selected = newSelectedIndex
        if (songList.size == 0) {
            selected = -1
        } else if (songList.lastIndex < selected) {
            selected = ZERO
        }
        listAdapter.selectedPosition = selected
        listAdapter.notifyDataSetChanged()
    }

}
