/*
 * Drives the playback screen for a song that is either being split into tracks or loaded from save
 * data. onCreate wires every view to a listener object and then starts a background load task.
 * splitListener and loadListener receive progress and completion callbacks and post all UI work
 * through _handler, so it runs in posting order on the main looper. The shared _player holds the
 * position, the A/B points (startOffsetMs, stopAtPosition) and the loop flag; the A/B menu, the
 * seek methods and collectTrackState all read and write them. Whether saveFileName is null selects
 * the fresh-split path (_audioSplitter) or the saved-data path (_audioSaver), and handleBack and
 * the export menu branch on it.
 */
package com.alvemex.androidapp.raltetor

import android.app.Activity
import android.app.ActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu

import com.google.android.gms.ads.AdView

import app.raltetor.ui.AJumpClickListener
import app.raltetor.ui.AbButtonUpdater
import app.raltetor.ui.ActionMenuClickListener
import app.raltetor.ui.AudioInfo
import app.raltetor.ui.AudioLoadTask
import app.raltetor.ui.BJumpClickListener
import app.raltetor.ui.ButtonEnableWatcher
import app.raltetor.ui.CancelSplitListener
import app.raltetor.ui.CheckAllToggleListener
import app.raltetor.ui.ConfirmClickListener
import app.raltetor.ui.ControlClickListener
import app.raltetor.ui.DialogLinkifier
import app.raltetor.ui.DialogOkClickListener
import app.raltetor.ui.EnableControlsRunnable
import app.raltetor.ui.InterstitialAdManager
import app.raltetor.ui.ItemClickListener
import app.raltetor.ui.JumpButtonsEnabler
import app.raltetor.ui.LinkifyDialogRunnable
import app.raltetor.ui.MenuClickListener
import app.raltetor.ui.PlayDialogOkListener
import app.raltetor.ui.PlayRewardAdListener
import app.raltetor.ui.PlayToggleListener
import app.raltetor.ui.PlaySeekListener
import app.raltetor.ui.PlaybackPositionUpdater
import app.raltetor.ui.PlaybackUiUpdater
import app.raltetor.ui.PointsCallback
import app.raltetor.ui.ProgressUpdateRunnable
import app.raltetor.ui.ProgressUpdater
import app.raltetor.ui.PlaybackDisplayUpdater
import app.raltetor.ui.RadioVisibilityListener
import app.raltetor.ui.RepeatSelectListener
import app.raltetor.ui.RepeatToggleListener
import app.raltetor.ui.RewardAdDialogListener
import app.raltetor.ui.RewardedAdManager
import app.raltetor.ui.RewindClickListener
import app.raltetor.ui.SaveConfirmListener
import app.raltetor.ui.SaveRecordingClickListener
import app.raltetor.ui.SeekBackListener
import app.raltetor.ui.SeekForwardListener
import app.raltetor.ui.SeekPositionUpdater
import app.raltetor.ui.SeekTouchListener
import app.raltetor.ui.ShareTextListener
import app.raltetor.ui.ShowControlsTask
import app.raltetor.ui.TaskRunnable
import app.raltetor.ui.FinishActivityListener
import app.raltetor.ui.TouchBlocker
import app.raltetor.ui.TrackVolumeListener
import app.raltetor.ui.VolumeToggleListener

import tasks.PlayActivityTask
import threads.BackgroundThread

class PlayActivity : AppCompatActivity() {

    val LOG_TAG = "MainActivity"

    /**
     * Request code checked in onActivityResult; only a result that carries this code can update
     * selectedUri.
     */
    val REQUEST_PICK_FILE = 100

    /**
     * Compared with the reward count to choose between the export confirmation and the prompt to
     * earn points, and shown in both messages.
     */
    @JvmField val exportPointCost = 1

    /**
     * Passed to the per-track loop in onCreate, so the layout must define one named volume view,
     * track toggle, volume seek bar and solo button for every track it yields.
     */
    @JvmField val trackCount = 5 // セパレータ－で分離できるトラック数
    /**
     * onCreate sets the master volume bar's drawable level to 10000 / 1.5 = 6666, which is
     * 1/volumeCurve of the 0–10000 drawable level range.
     */
    @JvmField val volumeCurve = 1.5f
    @JvmField val playDataDir = "playData"
    /**
     * handleBack writes the track state to filesDir/saveData/<saveFileName>.
     */
    @JvmField val saveDataDir = "saveData"

    lateinit var titleTextView: TextView
    lateinit var progressTextView: TextView

    /**
     * While this overlay is visible, the back key is consumed and does nothing (see
     * dispatchKeyEvent).
     */
    lateinit var _waitingScreen: LinearLayout
    lateinit var waitingTextView: TextView
    lateinit var _waitingProgressBar: ProgressBar

    lateinit var _player: AudioTrackPlayer
    lateinit var _audioSplitter: AudioSplitter
    lateinit var _audioSaver: SplitJob

    @JvmField var adManager : InterstitialAdManager? = null
    lateinit var _fullAdManLite : InterstitialAdManager
    lateinit var _rewAdMan: RewardedAdManager

    lateinit var _playButton: Button
    lateinit var _forwardButton: Button
    lateinit var _backwardButton: Button
    lateinit var _aJumpButton: Button
    lateinit var _bJumpButton: Button
    lateinit var _playSeekBar: SeekBar
    lateinit var loadingProgressBar: ProgressBar
    lateinit var curDurView: TextView
    lateinit var totalDurView: TextView

    lateinit var _repeatButton: ToggleButton

    lateinit var _abButton: Button
    lateinit var _abView: ABView

    /**
     * The four per-track lists are filled in the same loop in onCreate, so one index refers to the
     * same track in each.
     */
    @JvmField val volumeViews: ArrayList<VolumeView> = ArrayList()
    @JvmField val volumeSeekBars: ArrayList<SeekBar> = ArrayList()
    @JvmField val trackButtons: ArrayList<ToggleButton> = ArrayList()
    val soloButtons: ArrayList<View> = ArrayList()

    lateinit var songTextView: TextView
    lateinit var statusBar:LinearLayout

    @JvmField var _adBar: LinearLayout? = null

    @JvmField var _adView: AdView? = null
    lateinit var _handler: Handler
    @JvmField var selectedUri: Uri? = null
    @JvmField var _volumeBuffer: VolumeHistory? = null
    @JvmField var titleText = ""
    /**
     * Null while a freshly split song is open, non-null when a save file is played; handleBack,
     * the export check and the error messages branch on it.
     */
    @JvmField var saveFileName: String? = null

    /**
     * When present at load completion, its A/B points are restored and A/B repeat is turned on;
     * handleBack dereferences it with !!, so it must be set whenever saveFileName is non-null.
     */
    @JvmField var savedTrackState: AudioInfo? = null

    /**
     * Receives progress and completion from an AudioSplitter job and turns them into status text,
     * progress and dialogs.
     */
    @JvmField val splitListener = object: AudioSplitter.ProgressListener {
        override fun onProgress(progress: Int, max: Int) {

            // max of 0 gives rate 0 and the "preparing" text instead of a percentage; for example
            // progress 250 of max 1000 gives rate 0.25 and a formatted 25.
            val rate = if (max == 0) 0.0f else progress * 1.0f / max

            updateProgress(this@PlayActivity,
                if (max == 0) getString(R.string.progress_split_prepairing)
                else String.format(getString(R.string.progress_splitting), (rate * 100).toInt()),
                rate)
            _handler.post(PlaybackUiUpdater(progress,this@PlayActivity,rate,max))
        }

        override fun onFinished(result: AudioSplitter.SplitResult) {
            if (result == AudioSplitter.SplitResult.SUCCEEDED) {
                // 分離成功をステータス表示する。
                updateProgress(this@PlayActivity, getString(R.string.progress_split_succeeded), 1.0f)

                // Handler posts run first-in first-out, so the controls task runs before
                // TaskRunnable and AbButtonUpdater.
                _handler.post(ShowControlsTask(this@PlayActivity,1))

                _handler.post(TaskRunnable(1, this@PlayActivity))
                _handler.post(AbButtonUpdater(this@PlayActivity))

            } else {
                if (result == AudioSplitter.SplitResult.OUT_OF_MEMORY) {
                    val am = this@PlayActivity.getSystemService(ACTIVITY_SERVICE) as ActivityManager
                    val mi = ActivityManager.MemoryInfo()
                    am.getMemoryInfo(mi)
                    val amFree = mi.availMem
                    // Memory values are bytes divided by 0x100000 to give MB; a 3 GiB total shows
                    // as 3072.
                    val msg = java.lang.String.format(getString(R.string.dialog_split_memory_error_message), mi.totalMem/0x100000L, amFree/0x100000L)

                    // Because a listener is passed, showMessage makes this dialog non-cancelable;
                    // only OK closes it.
                    showMessage(getString(R.string.dialog_split_memory_error_title),msg, PlayDialogOkListener(this@PlayActivity) )
                } else if (result == AudioSplitter.SplitResult.ERROR) {
                    showMessage(getString(R.string.dialog_split_unknown_error_title),
                        getString(R.string.dialog_split_unknown_error_message), SaveConfirmListener(this@PlayActivity, 1))
                } else {
                    // Any result other than SUCCEEDED, OUT_OF_MEMORY or ERROR goes through the
                    // same handling as the back key.
                    this@PlayActivity.handleBack()
                }
            }

        }
    }

    /**
     * Receives loading progress and completion for a SplitJob and enables playback once loading
     * succeeds.
     */
    @JvmField val loadListener = object: SplitJob.SplitListener {
        override fun onProgress(progress: Int, max: Int) {
            val rate = if (max == 0) 0.0f else progress * 1.0f / max

            val strFormat = getString(R.string.progress_loading)
            updateProgress(this@PlayActivity, String.format(strFormat, (rate * 100).toInt()), rate)
            // The duration is read from the player again on every progress call and passed with
            // the rate to ProgressUpdateRunnable.
            val duration = _player.getDurationMs()
            _handler.post(ProgressUpdateRunnable(duration, this@PlayActivity, rate, max))
        }

        override fun onFinished(succeeded: Boolean) {
            // On failure this callback does nothing, so the controls stay disabled.
            if (succeeded) {
                _handler.post(EnableControlsRunnable(this@PlayActivity, succeeded))
                // セーブデータに保存されたAＢポイント設定を復元する。
                val ti_ = savedTrackState
                // A and B are stored before setAbRepeat(true), so the invalidate inside
                // setAbRepeat draws the markers at their restored positions. This runs on the
                // decode thread, so the view work is posted to the main looper.
                if (ti_ != null) {
                    _handler.post {
                        setPointA(ti_.repeatBegin)
                        setPointB(ti_.repeatEnd)
                        setAbRepeat(true)
                    }
                }
                _handler.post(TaskRunnable(1, this@PlayActivity))
                _handler.post(AbButtonUpdater(this@PlayActivity))
            }
        }
    }

    /**
     * Shows the number of earned points in an untitled dialog; with a null listener the dialog
     * stays cancelable.
     */
    @JvmField val pointListener = object: PointsCallback {
        override fun onPointsChanged(points: Int) {
            val pointMessage = String.format(getString(R.string.result_point_message), points)
            showMessage("", pointMessage, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)

        val mi = ActivityManager.MemoryInfo()
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        am.getMemoryInfo(mi)
        // Bytes divided by 0x400 give the KB values that are logged.
        Log.d(LOG_TAG, "### total[KB] = ${mi.totalMem/0x400}")
        Log.d(LOG_TAG, "### availabled[KB] = ${mi.availMem/0x400}")

        supportActionBar!!.hide()

        // Hardware volume keys change the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Keeps the screen on through long splitting and playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // A main-looper handler lets the background callbacks post UI work that then runs on the
        // UI thread.
        _handler = Handler(Looper.getMainLooper())

        titleTextView = findViewById(R.id.titleTextView)
        progressTextView = findViewById(R.id.progressTextView)
        _waitingScreen = findViewById(R.id.waitingScreen)
        waitingTextView = findViewById(R.id.waitingTextView)
        _waitingProgressBar = findViewById(R.id.waitingProgressBar)

        _waitingScreen.visibility = View.INVISIBLE
        // With a max of 1000, a 0–1 progress rate maps to 1000 steps.
        _waitingProgressBar.max = 1000
        _waitingScreen.setOnTouchListener(TouchBlocker())

        _waitingScreen.visibility = View.VISIBLE

        _abButton = findViewById(R.id.abButton)
        _abButton.setOnClickListener(ActionMenuClickListener(this,1))
        // The playback, seek, jump and A/B controls start disabled; the completion callbacks post
        // the tasks that run once work finishes.
        _abButton.isEnabled = false
        _abView = findViewById(R.id.abView)

        _playButton = findViewById(R.id.playButton)
        _playButton.setOnClickListener(PlayToggleListener(this))
        _playButton.isEnabled = false
        _forwardButton = findViewById(R.id.forwardButton)
        _forwardButton.setOnClickListener(SeekForwardListener(this))
        _forwardButton.isEnabled = false
        _backwardButton = findViewById(R.id.backwardButton)
        _backwardButton.setOnClickListener(SeekBackListener(this))
        _backwardButton.isEnabled = false
        _aJumpButton = findViewById(R.id.aJumpButton)
        _aJumpButton.setOnClickListener(AJumpClickListener(this))
        _aJumpButton.isEnabled = false
        _bJumpButton = findViewById(R.id.bJumpButton)
        _bJumpButton.setOnClickListener(BJumpClickListener(this))
        _bJumpButton.isEnabled = false

        findViewById<Button>(R.id.beginButton).setOnClickListener(RewindClickListener(this))
        _repeatButton = findViewById(R.id.repeatButton)
        _repeatButton.setOnClickListener(RepeatToggleListener(this))


        findViewById<Button>(R.id.allTrackButton).setOnClickListener(CheckAllToggleListener(this))


        // Each index yields trackNo, which the listeners receive, and actNo, which builds view
        // names such as "volumeView" plus actNo that are resolved at runtime by getViewIdByName.
        for (idx in 0 until trackCount) {
            val trackNo = idx
            val actNo = idx
            // 音量レベル表示ビューの設定
            var viewName = String.format("volumeView%s", actNo)
            val viewID = getViewIdByName(viewName)
            val view = findViewById<VolumeView>(viewID)
            volumeViews.add(view)
            // トラック表示・消音 toggle
            viewName = String.format("trackButton%s", actNo)
            findViewById<ToggleButton>(getViewIdByName(viewName)).apply {
                setOnCheckedChangeListener(VolumeToggleListener(this@PlayActivity, trackNo))
                trackButtons.add(this)
            }
            // 各トラック音量調整SeekBar
            viewName = String.format("volumeSeekBar%s", actNo)
            findViewById<SeekBar>(getViewIdByName(viewName)).apply {
                setOnSeekBarChangeListener(TrackVolumeListener(this@PlayActivity, this, trackNo))
                volumeSeekBars.add(this)
            }
            // soloボタン
            viewName = String.format("soloButton%s", actNo)
            findViewById<Button>(getViewIdByName(viewName)).apply {
                setOnClickListener(RepeatSelectListener(this@PlayActivity,trackNo))
                soloButtons.add(this)
            }

        }
        // 全体音量調整SeekBar
        findViewById<ImageView>(R.id.volumeBar).apply {
            setOnTouchListener(SeekTouchListener(this, this@PlayActivity))
            // Drawable levels run from 0 to 10000; dividing by volumeCurve 1.5 gives an initial
            // level of 6666.
            background.level = (10000 / volumeCurve).toInt()
        }

        _playSeekBar = findViewById(R.id.playSeekBar)
        _playSeekBar.setOnSeekBarChangeListener(PlaySeekListener(this))
        // Seek bar and loading bar both use 1000 steps, like the waiting progress bar.
        _playSeekBar.max = 1000
        loadingProgressBar = findViewById(R.id.loadingProgressBar)
        loadingProgressBar.max = 1000
        curDurView = findViewById(R.id.curDurView)
        totalDurView = findViewById(R.id.totalDurView)

        findViewById<ImageButton>(R.id.backButton).setOnClickListener(ControlClickListener(this))
        findViewById<ImageButton>(R.id.menuButton).setOnClickListener(MenuClickListener(this,1))

        // 各ボタンの表示ボタンの切り替え
        val trackRadioButton = findViewById<RadioButton>(R.id.trackViewRadioButton)
        val songRadioButton = findViewById<RadioButton>(R.id.songViewRadioButton)
        val trackViewFrame = findViewById<LinearLayout>(R.id.trackViewFrame)
        val songViewFrame = findViewById<FrameLayout>(R.id.songViewFrame)
        val radioListener = RadioVisibilityListener(trackRadioButton, trackViewFrame, songViewFrame, songRadioButton)
        trackRadioButton.setOnClickListener(radioListener)
        songRadioButton.setOnClickListener(radioListener)
        // Clicking the track radio button programmatically runs the shared listener once, so the
        // track view is the one shown at start.
        trackRadioButton.performClick()

        songTextView = findViewById(R.id.songTextView)
        findViewById<Button>(R.id.songEditButton).setOnClickListener(ItemClickListener(this, 1))

        statusBar = findViewById(R.id.statusBar)

        // バックグランドでデータ処理を行う
        val loadTask = AudioLoadTask(this)
        // The load starts only after every view and listener above is set up, so callbacks it
        // triggers find them initialised.
        BackgroundThread(loadTask).start()


    }

    /**
     * Back presses are consumed on ACTION_DOWN: ignored while the waiting screen is visible and
     * routed to handleBack otherwise; every other event goes to the superclass.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when {
            (event.action == KeyEvent.ACTION_DOWN) -> {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (_waitingScreen.visibility == View.VISIBLE) return true
                        handleBack()
                        return true
                    }
                    else -> return super.dispatchKeyEvent(event)
                }
            }
            else -> return super.dispatchKeyEvent(event)
        }
    }

    /**
     * selectedUri changes only for REQUEST_PICK_FILE with RESULT_OK and a non-null intent and URI;
     * otherwise it keeps its previous value.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == REQUEST_PICK_FILE){
            if(resultCode == Activity.RESULT_OK && data != null && data.data != null) {
                selectedUri = data.data

            }
        }
    }

    /**
     * Builds the A/B popup from menu_ab_button, enables each item from the player's loop state and
     * position, and maps item clicks to setPointA, setPointB and setAbRepeat.
     */
    fun showAbButtonMenu(v: View) {
        if ( _player.isPlaying ) {
            pausePlayback()
        }

        PopupMenu(
            this,
            v
        ).also {
            it.menuInflater.inflate(R.menu.menu_ab_button, it.menu)
            (it.menu as MenuBuilder).setOptionalIconsVisible(true)
            val isEnabled = _player.loopEnabled
            val curPos = _player.getPositionMs()
            val listState: MutableMap<Int, Boolean> = mutableMapOf()
            _player.apply {
                // Set A is enabled only when looping is on, the position differs from the current
                // A, and at least 1000 ms remain before B (or before totalDurationMs when B is unset,
                // i.e. below 0); with position 5000 and B 5500 the check 6000 <= 5500 fails.
                listState[R.id.action_set_point_a] = isEnabled && (curPos != startOffsetMs)
                        && when {
                    (stopAtPosition < 0) -> (curPos + 1000 <= totalDurationMs)
                    else -> (curPos + 1000 <= stopAtPosition)
                }
                // A of 0 means no A point, since clearing A stores 0.
                listState[R.id.action_clear_point_a] = isEnabled && (0 < startOffsetMs)
                // Set B needs looping on, a position different from B, no match with totalDurationMs
                // while B is unset, and more than 1000 ms after A; with A 2000 and position 2800
                // the check 3000 < 2800 fails.
                listState[R.id.action_set_point_b] = isEnabled && (curPos != stopAtPosition)
                        && when {
                    if ( stopAtPosition < 0 ) (curPos == totalDurationMs) else false -> false
                    else -> (startOffsetMs + 1000 < curPos)
                }
                // B below 0 means no B point, since clearing B stores -1.
                listState[R.id.action_clear_point_b] = isEnabled && (0 < stopAtPosition)
                listState[R.id.action_enable_point_ab] = !isEnabled
                listState[R.id.action_disable_point_ab] = isEnabled
            }

            var item: MenuItem
            for (idx in 0 until it.menu.size()) {
                item = it.menu.getItem(idx)
                // The !! requires every item in menu_ab_button to have an entry in listState; any
                // other item id throws NullPointerException.
                item.isEnabled = listState[item.itemId]!!
            }

            // show throws IllegalStateException when the popup has no anchor.
            it.show()

            it.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    val itemId = item.itemId
                    when (itemId) {
                        R.id.action_set_point_a -> {
                            setPointA(_player.getPositionMs())
                        }
                        R.id.action_clear_point_a -> {
                            // Clearing stores 0 for A and -1 for B, the same values the enable
                            // checks above treat as unset.
                            setPointA(0)
                        }
                        R.id.action_set_point_b -> {
                            setPointB(_player.getPositionMs())
                        }
                        R.id.action_clear_point_b -> {
                            setPointB(-1)
                        }
                        R.id.action_enable_point_ab -> {
                            setAbRepeat(true)
                        }
                        R.id.action_disable_point_ab -> {
                            setAbRepeat(false)
                        }
                    }
                    return true
                }

            })

        }

    }


    /**
     * Negative positions are stored as 0; the marker is placed at pos / totalDurationMs, so 30000 of
     * 120000 draws at 0.25.
     */
    fun setPointA(pos: Int) {
        _player.apply {
            startOffsetMs = if ( pos < 0 ) 0 else pos
            val ratio = pos.toFloat() / totalDurationMs.toFloat()
            _abView.setPointA(ratio)
        }
    }
    /**
     * A negative position is stored as -1, meaning no B point; the marker is placed at pos /
     * totalDurationMs like point A.
     */
    fun setPointB(pos: Int) {
        _player.apply {
            stopAtPosition = if ( pos < 0 ) -1 else pos
            _abView.setPointB(pos.toFloat() / totalDurationMs.toFloat())
        }
    }
    /**
     * Switches the player's loop flag, shows or hides the A/B markers, relabels the repeat
     * toggle's on text as AB or plain repeat, and posts the enable state to the jump buttons.
     */
    fun setAbRepeat(isEnabled: Boolean) {
        _player.loopEnabled = isEnabled
        _abView.showPoints = isEnabled
        _abView.invalidate()
        _repeatButton.textOn = getString(
            when {
                    isEnabled -> R.string.button_repeat_label_ab
                    else -> R.string.button_repeat_label_on
                }
        )
        _handler.post(JumpButtonsEnabler(this, isEnabled))
        _repeatButton.apply {
            // Setting the checked state to its own value makes the ToggleButton resync its label,
            // so the new textOn shows without changing the state.
            isChecked = isChecked
        }
    }

    /**
     * Builds the options popup from menu_activity_play and handles the points, export and share
     * items.
     */
    fun showOptionMenu(v: View) {
        PopupMenu(
            this,
            v
        ).also {
            val inflater = it.menuInflater
            inflater.inflate(R.menu.menu_activity_play, it.menu)
            (it.menu as MenuBuilder).setOptionalIconsVisible(true)
            it.show()

            it.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.action_get_points -> {
                            // The dialog shows the current reward count and the maximum.
                            val pointCount = _rewAdMan.getRewardCount()
                            val message = String.format(
                                getString(R.string.dialog_get_point_msg),
                                pointCount,
                                _rewAdMan.maxRewardCount
                            )
                            showDialog(
                                getString(R.string.dialog_get_point_title),
                                message, RewardAdDialogListener(this@PlayActivity)
                            )
                        }
                        R.id.action_save_to_file -> {

                            // Export is refused until the job that produced the audio succeeded:
                            // the splitter for a fresh split, the saver for save data; the same
                            // test picks the error text.
                            if ((saveFileName == null && !_audioSplitter.succeeded) ||
                                (saveFileName != null && !_audioSaver._succeeded) ) {
                                val mes = getString(when {
                                    (saveFileName == null) -> R.string.export_error_for_splitting
                                    else -> R.string.export_error_for_loading
                                })
                                showMessage("",mes,null)
                            } else  {
                                val pointCount = _rewAdMan.getRewardCount()
                                // With a cost of 1, a count of 0 leads to the get-points prompt,
                                // and a count of 3 to the export confirmation showing 1 and 3.
                                if (pointCount >= exportPointCost) {
                                    val message2 = String.format(
                                        getString(R.string.confirm_export_to_file_message),
                                        exportPointCost, pointCount
                                    )
                                    showDialog(
                                        getString(R.string.confirm_export_to_file_title),
                                        message2, SaveRecordingClickListener(this@PlayActivity)
                                    )
                                } else {
                                    val message2 = String.format(
                                        getString(R.string.confirm_get_points_for_export_message),
                                        exportPointCost, pointCount
                                    )
                                    showDialog(
                                        getString(R.string.confirm_get_points_for_export_title),
                                        message2, PlayRewardAdListener(this@PlayActivity)
                                    )
                                }

                            }
                        }
                        R.id.action_send_this_app -> {
                            val appName = getString(R.string.app_name)
                            val appUrl = "https://play.google.com/store/apps/details?id=com.alvemex.androidapp.raltetor"
                            // The recommendation text is built from the app name and appUrl and
                            // wrapped in the dialog text; ShareTextListener receives only the
                            // inner message.
                            val message = String.format(
                                getString(R.string.recommend_app_message),
                                appName,
                                appUrl
                            )
                            val dialogMessage =
                                String.format(getString(R.string.dialog_send_app_message), message)
                            showDialog(
                                getString(R.string.dialog_send_app_title),
                                dialogMessage,
                                ShareTextListener(this@PlayActivity, message)
                            )
                        }
                    }
                    return true
                }
            })

        }

    }

    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * Resolves a view id from its resource name at runtime; Resources.getIdentifier returns 0 when
     * no such id exists.
     */
    fun getViewIdByName(viewName: String) : Int
            = resources.getIdentifier(viewName, "id", packageName)


    /**
     * Stops the player thread, posts the "stopped" play-button state, and calls showAd on
     * _fullAdManLite on every pause.
     */
    fun pausePlayback () {
        _player.stopThread()
        _handler.post(PlayActivityTask(this, 0))
        _fullAdManLite.showAd()
    }

    /**
     * 再生位置の進捗を指定する
     * @param ratioIn 開始時空からの進捗比率（0-1.0)
     */
    fun seekToRatio(ratioIn: Float) {
        // A negative ratio is treated as 1.0, the end.
        val ratio = if( ratioIn < 0 ) 1.0f else ratioIn
        // The target is totalDurationMs × ratio, and it becomes -1 when the duration is negative or the
        // target falls outside 0..duration; for example totalDurationMs 200000 at 0.5 gives 100000,
        // which is rejected if the duration is 90000.
        val newPosition: Int = _player.getDurationMs()
                .let { dur ->
                    (_player.totalDurationMs * ratio).toInt()
                        .let { pos ->
                            if (dur < 0 || pos < 0 || pos > dur)
                                -1
                            else pos
                        }
                }
        // Only a valid target is posted, so a rejected seek leaves the position unchanged.
        if( newPosition >= 0 ) _handler.post(SeekPositionUpdater(this,ratio,newPosition))
    }

    fun seekRelative(rel: Int) {
        val dur = _player.getDurationMs()
        val pos = _player.getPositionMs() + rel
        // The ratio is the new position over totalDurationMs, or 0 when totalDurationMs is 0.
        val ratio = _player.totalDurationMs.let { sf ->
            if ( sf == 0 ) 0.0f else (pos * 1.0 / sf).toFloat()
        }

        // Out-of-range targets are dropped, not clamped: position 10000 with rel -15000 gives
        // -5000 and nothing is posted.
        if (dur >= 0) {
            if (pos >= 0 && pos <= dur) {
                _handler.post(PlaybackPositionUpdater(this@PlayActivity, ratio, pos))
            }
        }
    }

    /**
     * 戻る操作時の処理。分離済みならタイトル入力、分離中なら中止確認、保存データ再生中なら状態を保存して終了する
     */
    fun handleBack() {
        // Playback stops before any dialog appears or the activity finishes.
        _player.stopThread()
        if (saveFileName == null) {
            if (_audioSplitter.succeeded) {
                val okAction = SaveConfirmListener(this, 0)
                val cancelAction = FinishActivityListener(this)
                val dialogView = layoutInflater.inflate(R.layout.dialog_title_input, null)
                val alertDialog = AlertDialog.Builder(this).apply {
                    setView(dialogView)
                    setCancelable(false)
                }.create()
                alertDialog.show()

                val titleOkButton = dialogView.findViewById<Button>(R.id.okButton)
                val titleCancelButton = dialogView.findViewById<Button>(R.id.cancelButton)
                val titleEditText = dialogView.findViewById<EditText>(R.id.titleEditText)
                titleEditText.setText(titleText)
                // OK starts disabled when titleText is empty; ButtonEnableWatcher then follows the
                // edited text.
                titleOkButton.isEnabled = titleText.isNotEmpty()
                titleEditText.addTextChangedListener(ButtonEnableWatcher(titleOkButton))
                titleOkButton.setOnClickListener(DialogOkClickListener(this, titleEditText, okAction, alertDialog))
                titleCancelButton.setOnClickListener(ConfirmClickListener(cancelAction, alertDialog))
            } else if (_audioSplitter.running) {
                showDialog("", getString(R.string.confirm_stop_splitting), CancelSplitListener(this))
            } else {
                finish()
            }
        } else {
            // The saver is asked to stop, the current player settings are merged into
            // savedTrackState and written to the save path, and RESULT_OK is returned to the
            // caller.
            _audioSaver._cancelled = true
            val trackState = collectTrackState(savedTrackState!!)
            SplitJob.AudioInfoStore.writeInfo(filesDir.absolutePath + "/" + saveDataDir + "/" + saveFileName, trackState)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    /**
     * Holds the track count and the meter delay in ms together with a mutable list of timed volume
     * snapshots.
     */
    class VolumeHistory(channelCount: Int, delayMillis: Int) {
        /**
         * Pairs a timestamp with an array of volumes; toString prints the array contents instead
         * of its identity.
         */
        class VolumeInfo(
            @JvmField val time: Long,
            @JvmField val volumes: Array<Float>
        ) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is VolumeInfo) return false

                if (time != other.time) return false
                if (!volumes.contentEquals(other.volumes)) return false

                return true
            }

            override fun hashCode(): Int {
                var result = time.hashCode()
                result = 31 * result + volumes.contentHashCode()
                return result
            }

            override fun toString(): String {
                return "VolumeInfo(time=$time, volumes=${volumes.contentToString()})"
            }

        }

        @JvmField val channelCount = channelCount
        @JvmField val delayMillis = delayMillis
        @JvmField var volumeInfos: MutableList<VolumeInfo> = mutableListOf<VolumeInfo>()
    }


    /**
     * When _player.isPlaying is true, PlaybackDisplayUpdater is posted after 200 ms; otherwise every volume
     * view is set to 0.
     */
    fun muteVolumeViews() {
        if (_player.isPlaying) {
            _handler.postDelayed(PlaybackDisplayUpdater(this), 200)
        } else {
            // For an empty list lastIndex is -1, so the loop is skipped.
            volumeViews.lastIndex.also { sz ->
                if (sz >= 0) {
                    for (idx in 0..sz) {
                        volumeViews[idx].setVolume(0.0f)
                    }
                }
            }
        }
    }


    /**
     * Show user messages under a application scope
     * @param title Title of the dialog
     * @param message Message of the dialog
     */
    fun showDialog(title: String, message: String, listener: DialogInterface.OnClickListener) {

        // OK runs the listener, Cancel only dismisses, and the dialog is non-cancelable, so one of
        // the buttons must be pressed. The builder is not shown here; it is posted to the handler
        // inside DialogLinkifier.
        AlertDialog.Builder(this)
            .apply {
                if ( title.isNotEmpty() ) setTitle(title)
                if ( message.isNotEmpty() ) setMessage(message)
                val yesText = getString(R.string.ok)
                setPositiveButton( yesText,listener )
                val noText = getString(R.string.cancel)
                setNegativeButton(noText,null)
                setCancelable(false)
            }
            .also { builder ->
                _handler.post(DialogLinkifier(builder))
            }

    }



    /**
     * Show user messages under a application scope
     * @param title Title of the dialog
     * @param message Message of the dialog
     */
    fun showMessage(title: String, message: CharSequence, listener: DialogInterface.OnClickListener?) {

        // A blank title or message is left out. The dialog becomes non-cancelable only when a
        // listener is given, so a message with a follow-up action must be closed with OK.
        AlertDialog.Builder(this).apply {
            if ( title.isNotEmpty() ) setTitle(title)
            if ( message.isNotEmpty() ) setMessage(message)
            setPositiveButton(getString(R.string.ok), listener )
            if ( listener != null ) {
                setCancelable(false)
            }
        }.also {
            _handler.post(LinkifyDialogRunnable(it))
        }

    }

    /**
     * Builds a new AudioInfo that takes title, duration, infoTime, dataSize and infoVersion from
     * ti and the seek, A/B and per-track mark values from the player. The mark levels and flags
     * are read in index order 4, 0, 1, 3, 2, so that order must match the AudioInfo constructor
     * parameters.
     */
    fun collectTrackState(ti: AudioInfo): AudioInfo {
        return ti
            .let { ti ->
                AudioInfo(
                    ti.title,
                    ti.audioDuration,
                    _player.repeatEnabled,
                    _player.startOffsetMs,
                    _player.stopAtPosition,
                    _player.getTrackVolume(4),
                    _player.getTrackVolume(0),
                    _player.getTrackVolume(1),
                    _player.getTrackVolume(3),
                    _player.getTrackVolume(2),
                    _player.isTrackEnabled(4),
                    _player.isTrackEnabled(0),
                    _player.isTrackEnabled(1),
                    _player.isTrackEnabled(3),
                    _player.isTrackEnabled(2),
                    ti.infoTime,
                    ti.dataSize,
                    ti.infoVersion
                )

            }
    }

    companion object {

        /**
         * Posts ShowControlsTask with 0, which hides the waiting screen; the split success path posts
         * it with 1.
         */
        @JvmStatic fun hideWaitingScreen(activity: PlayActivity) {
            activity._handler.post(ShowControlsTask(activity, 0))
        }

        /**
         * Both listeners pass the 0–1 progress rate; the message and the rate are posted together
         * to ProgressUpdater.
         */
        @JvmStatic fun updateProgress(activity: PlayActivity, message: String, rate: Float) {
            activity._handler.post(ProgressUpdater(activity, message, rate))
        }

        /**
         * Integer division drops partial seconds: 3725000 ms gives 1 h, 2 min, 5 s and "1:02:05",
         * 65000 gives "01:05", and 1999 gives "00:01".
         */
        @JvmStatic fun formatTime(mSec: Int): String {
            var totalSec = mSec / 1000
            val hours = totalSec / 3600
            totalSec %= 3600
            val minutes = totalSec / 60
            val seconds = totalSec % 60
            return if (hours > 0) {
                String.format("%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }

    }

}
