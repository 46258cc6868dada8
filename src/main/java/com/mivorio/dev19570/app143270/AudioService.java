/*
 * play() chooses the track and cancels any earlier attempt. It then either prepares the cached
 * file or URL at once, or first sends a live stream through the resolve, check and final-resolve
 * tasks; onPrepared then seeks and starts. Every state change goes through setState, which copies
 * it into the playlist and the bound AudioCacheService status and sends a STATE_CHANGED broadcast
 * and the foreground notification. The cache service is bound in onCreate. The handler,
 * pendingRequest and task fields are the shared state that cancelRequests clears before each new
 * attempt.
 */
package com.mivorio.dev19570.app143270;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays items of the playlist the screens hand in with setPlaylist. Commands arrive as started
 * intents (PLAY, PAUSE, STOP, PREVIOUS, NEXT); state, position, track changes and errors leave as
 * broadcasts with category DEFAULT. Clients bind with audio.action.START and get a WeakBinder.
 * Live streams are resolved (UrlFallbackListener), stream-checked (StreamCheckListener) and
 * resolved to their final URL (ResolveResultListener) before they are prepared.
 */
public class AudioService extends Service implements AudioFocusCallback, PlayerControl,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private static final String PREFIX = "com.mivorio.dev19570.app143270.";

  /**
   * Paired limits for cellular and other connections. stopItem chooses between the two retry
   * limits with NetworkUtils.isCellularConnected; the delays are package-visible constants.
   */
  static final long cellularStartDelay = 1000, defaultStartDelay = 0;
  static final long cellularRetryDelay = 20000, defaultRetryDelay = 10000;
  static final long cellularFallbackDelay = 40000, defaultFallbackDelay = 20000;
  static final int cellularMaxRetries = 5, defaultMaxRetries = 3;

  /**
   * Runs the progress ticks and the delayed start and stop runnables on the thread that created
   * the service. cancelRequests removes all of its callbacks.
   */
  final Handler handler = new Handler();
  MediaController player;
  private AudioFocusHandler focusHandler;
  private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
  /**
   * Set only when a permanent focus loss paused playback, so onFocusGained resumes only what the
   * focus loss took away.
   */
  private boolean pausedByFocusLoss;

  private Playlist playlist;
  /**
   * -1 before the first track, so the first successful play always broadcasts TRACK_CHANGED.
   */
  private int trackIndex = -1;
  /** The track's playlist URI: the cache key and the FILE of POSITION_CHANGED. */
  private String itemUri = "";
  /** The track as played; a live stream's URL is replaced by the resolved one. */
  AudioItem currentItem = new AudioItemBuilder().build();
  /** The track until it is prepared; the retry and timeout runnables match its key. */
  AudioItem pendingRequest;
  private int seekPosition;
  PlaybackState state = PlaybackState.Stopped;
  private RepeatMode repeatMode = RepeatMode.OFF;
  private boolean active;
  /**
   * Retry state that play and reset clear. retryCount counts stopItem retries against the limit
   * for the current network.
   */
  boolean fileAccessFailed;
  int retryCount;

  /**
   * urlResolveTask reads the playlist URL, checkTask checks the stream and resolveTask resolves
   * the final URL; cancelRequests cancels each of them.
   */
  UrlResolveTask urlResolveTask;
  private UrlResolveTask resolveTask;
  private StreamInfoTask checkTask;
  final Runnable startPlaybackRunnable = new StartPlaybackRunnable(this);
  private final Runnable progressUpdater = new ProgressUpdateRunnable(this);

  AudioCacheService cacheService;
  boolean cacheServiceBound;
  private final ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

  @Override
  public void onCreate() {
    super.onCreate();
    player = new MediaController();
    player.preparedListener = this;
    player.completionListener = this;
    player.errorListener = this;
    focusHandler = new AudioFocusHandler(this, this);
    try {
      // The repeat mode stored in the sound board screen's preferences is the default until a
      // playlist supplies its own.
      repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFIX + "SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", "OFF"));
    }
    catch (IllegalArgumentException e) {
      // unknown name: keep OFF
    }
    // Binding completes asynchronously, so cacheService stays null for a while and every use below
    // checks for that.
    bindService(new Intent(PREFIX + "AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new WeakBinder(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent != null ? intent.getAction() : null;
    if (getPlayAction().equals(action)) {
      int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1);
      // An index outside a loaded playlist falls back to 0, e.g. index 7 in a five-item list plays
      // item 0. Without a playlist the raw index reaches play, which then does nothing. SEEK_TO of
      // -1 means the stored position is used.
      play(playlist != null && !playlist.isValidIndex(index) ? 0 : index, intent.getIntExtra(PREFIX + "extra.SEEK_TO", -1));
    }
    else if (getPauseAction().equals(action)) {
      pause();
    }
    else if (getStopAction().equals(action)) {
      stop();
    }
    else if (playlist != null && getPreviousAction().equals(action)) {
      play(playlist.moveToPrevious(), -1);
    }
    else if (playlist != null && getNextAction().equals(action)) {
      play(playlist.moveToNext(AdvanceReason.MANUAL), -1);
    }
    // The service is not recreated with a null intent after it is killed; the null check above
    // still guards the action lookup.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Tasks and handler callbacks are cancelled first, so none of them calls back into the
    // released player.
    cancelRequests();
    player.release();
    focusHandler.abandonFocus();
    if (cacheServiceBound) {
      unbindService(cacheConnection);
    }
    super.onDestroy();
  }

  /**
   * Plays the playlist item at index; seek is the start position in ms, or -1 for the position
   * stored in the cache. The paused current track resumes instead.
   */
  void play(int index, int seek) {
    AudioItem item = playlist != null ? playlist.getItem(index) : null;
    if (item == null) {
      return;
    }
    // Resume path: the same index and URI while paused skips preparation and continues from the
    // paused position unless a seek is given.
    if (index == trackIndex && item.getUri().equals(itemUri) && player.isPaused()) {
      if (seek >= 0) {
        player.seekTo(seek);
      }
      startPlayer();
      return;
    }
    cancelRequests();
    // The outgoing track's cache status becomes STOPPED before itemUri is overwritten, because
    // setState only updates the current URI.
    if (cacheService != null && state != PlaybackState.Stopped && !item.getUri().equals(itemUri)) {
      cacheService.setStatus(itemUri, CacheStatus.STOPPED);
    }
    playlist.setCurrentIndex(index);
    currentItem = pendingRequest = item;
    itemUri = item.getUri();
    // Example: a seek of -1 with a stored progress of 42000 starts at 42 s; with no bound cache
    // service it starts at 0.
    seekPosition = seek >= 0 ? seek : cacheService != null ? cacheService.getProgress(itemUri) : 0;
    retryCount = 0;
    fileAccessFailed = false;
    // Resets the player so that setDataSource can be called again for the new item.
    resetPlayback(this);
    if (index != trackIndex) {
      trackIndex = index;
      sendBroadcast(broadcast("TRACK_CHANGED").putExtra(PREFIX + "extra.TRACK_INDEX", index));
    }
    setState(PlaybackState.Preparing);
    // A cached live stream plays its file directly; otherwise the URL must be resolved first.
    if (item.isLiveStream() && !isCached()) {
      obtainUrl();
    }
    else {
      startItem(item.getKey());
    }
  }

  private boolean isCached() {
    return cacheService != null && cacheService.isCached(itemUri);
  }

  private void obtainUrl() {
    checkTask = null;
    urlResolveTask = new UrlResolveTask(new UrlFallbackListener(this));
    urlResolveTask.execute(currentItem.getUri());
  }

  /** Stream check of the URL read from the playlist (UrlFallbackListener). */
  void handleResolvedUrl() {
    checkTask = new StreamInfoTask(new StreamCheckListener(this));
    checkTask.execute(currentItem.getUri());
  }

  /** Drops the previous attempt's timeout before UrlFallbackListener schedules a new one. */
  void onUrlResolveComplete() {
    handler.removeCallbacksAndMessages(null);
  }

  /** Without a URL, the fallback (or the original URL) is checked. */
  void afterUrlResolve() {
    if (checkTask == null) {
      handleResolvedUrl();
    }
  }

  /** StartPlaybackRunnable: after a good stream check, resolve the final URL. */
  void resolveStream() {
    resolveTask = new UrlResolveTask(new ResolveResultListener(this));
    resolveTask.execute(currentItem.getUri());
  }

  void onResolveComplete() {
    resolveTask = null;
  }

  /** Prepares the pending item from its cached file, or else from its (resolved) URL. */
  void startItem(String key) {
    // A delayed StartItemRunnable for a track that has since been replaced or already prepared
    // finds pendingRequest cleared or holding another key, and does nothing.
    if (pendingRequest == null || !pendingRequest.getKey().equals(key)) {
      return;
    }
    if (state != PlaybackState.Preparing) {
      setState(PlaybackState.Preparing);
    }
    try {
      // The cached file takes priority over the URL. currentItem's URI may already be the resolved
      // stream URL.
      player.setDataSource(isCached() ? cacheService.getFilePath(itemUri) : currentItem.getUri());
      player.prepareAsync();
    }
    catch (IOException | RuntimeException e) {
      // showError also stops playback and broadcasts ERROR with the message.
      fileAccessFailed = true;
      showError(this, getString(R.string.error_accessing_audio_file));
    }
  }

  /** Timeout or failed resolve of a pending item: retry from the playlist URL, or give up. */
  void stopItem(String key) {
    if (pendingRequest == null || !pendingRequest.getKey().equals(key)) {
      return;
    }
    // Post-increment: with a limit of 3, the calls with retryCount 0, 1 and 2 retry, and the
    // fourth call gives up.
    if (retryCount++ < (NetworkUtils.isCellularConnected(this) ? cellularMaxRetries : defaultMaxRetries)) {
      AudioItem item = pendingRequest;
      // cancelRequests clears pendingRequest, so the item is kept in a local first and restored
      // afterwards.
      cancelRequests();
      currentItem = pendingRequest = item;
      resetPlayback(this);
      obtainUrl();
    }
    else {
      showError(this, getString(R.string.error_accessing_audio_file));
    }
  }

  void startItemDelayed(String key, long delayMillis) {
    handler.postDelayed(new StartItemRunnable(this, key), delayMillis);
  }

  void stopItemDelayed(String key, long delayMillis) {
    handler.postDelayed(new StopItemRunnable(this, key), delayMillis);
  }

  private void cancelRequests() {
    // Removes every queued runnable, including the progress ticks and the start and stop timeouts.
    handler.removeCallbacksAndMessages(null);
    pendingRequest = null;
    if (urlResolveTask != null) {
      urlResolveTask.cancel();
    }
    if (resolveTask != null) {
      resolveTask.cancel();
    }
    if (checkTask != null) {
      checkTask.cancel(true);
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    pendingRequest = null;
    // Live streams never seek, and the saved seek is used up either way.
    if (seekPosition > 0 && !currentItem.isLiveStream()) {
      player.seekTo(seekPosition);
    }
    seekPosition = 0;
    startPlayer();
    if (currentItem.isLiveStream()) {
      // the stream's current title becomes the item's title
      new StreamInfoTask(new StreamTitleListener(new StreamInfoListener(this))).execute(currentItem.getUri());
    }
  }

  private void startPlayer() {
    // Focus is requested only when it is not already held, and playback starts even if the request
    // is refused.
    if (focusState != AudioFocusState.Focused && focusHandler.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
      focusState = AudioFocusState.Focused;
    }
    player.start();
    setState(PlaybackState.Playing);
    // Removing before posting keeps repeated starts from running two progress loops.
    handler.removeCallbacks(progressUpdater);
    handler.post(progressUpdater);
  }

  /** Next track by the playlist's repeat mode and order, or stop at the end of the list. */
  @Override
  public void onCompletion(MediaPlayer mp) {
    handler.removeCallbacks(progressUpdater);
    if (cacheService != null) {
      // A finished track's stored position is reset, so it starts from the beginning next time.
      cacheService.setProgress(itemUri, 0);
    }
    int next = playlist != null ? playlist.moveToNext(AdvanceReason.AUTOMATIC) : -1;
    if (playlist != null && playlist.isValidIndex(next)) {
      play(next, -1);
    }
    else {
      stop();
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    showError(this, getString(R.string.error_accessing_audio_file));
    return true;
  }

  void pause() {
    if (player.isPlaying()) {
      player.pause();
      handler.removeCallbacks(progressUpdater);
      if (cacheService != null) {
        cacheService.setProgress(itemUri, player.getCurrentPosition());
      }
      setState(PlaybackState.Paused);
    }
  }

  @Override
  public void stop() {
    cancelRequests();
    // The position is saved only once the player has started, so a stop during preparation keeps
    // the stored position.
    if (cacheService != null && (player.isPlaying() || player.isPaused())) {
      cacheService.setProgress(itemUri, player.getCurrentPosition());
    }
    // Uses stop when the player allows it in its current state, and reset otherwise.
    if (player.canExecute(PlayerCommand.STOP)) {
      player.stop();
    }
    else {
      player.reset();
    }
    pausedByFocusLoss = false;
    focusHandler.abandonFocus();
    focusState = AudioFocusState.NoFocusNoDuck;
    setState(PlaybackState.Stopped);
  }

  /** Sets the state, mirrors it into the playlist and the cache status, and broadcasts it. */
  void setState(PlaybackState newState) {
    state = newState;
    if (playlist != null) {
      playlist.setPlaybackState(newState);
    }
    // Preparing leaves the cache status as it is. Paused maps to PAUSED, Stopped to STOPPED, and a
    // playing state to STREAMING for a remote source or PLAYING for a local one.
    if (cacheService != null && itemUri.length() > 0 && newState != PlaybackState.Preparing) {
      cacheService.setStatus(itemUri, newState == PlaybackState.Paused ? CacheStatus.PAUSED
          : newState == PlaybackState.Stopped ? CacheStatus.STOPPED
          : isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
    }
    publishStatus(buildStatus());
    updateNotification();
  }

  private Intent broadcast(String name) {
    return new Intent(PREFIX + "broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
  }

  Intent buildStatus() {
    return broadcast("STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name())
        .putExtra(PREFIX + "extra.PLAYER_TYPE", 2).putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
  }

  void publishStatus(Intent status) {
    sendBroadcast(status);
  }

  void notifyItemChanged() {
    notifyMetadataChanged(this);
  }

  /** A foreground notification with the now-playing text while a track is loaded. */
  void updateNotification() {
    if (state == PlaybackState.Stopped) {
      stopForeground(true);
    }
    else {
      // Notification id 1 is reused, so each call replaces the same ongoing notification.
      startForeground(1, new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher_icon)
          .setContentTitle(getString(R.string.app_name)).setContentText(getNowPlayingText()).setOngoing(true).build());
    }
  }

  /** ProgressUpdateRunnable: POSITION_CHANGED and the stored position, every second while playing. */
  void updateProgress() {
    if (player.isPlaying()) {
      int position = player.getCurrentPosition();
      sendBroadcast(broadcast("POSITION_CHANGED").putExtra(PREFIX + "extra.FILE", itemUri)
          .putExtra(PREFIX + "extra.SEEK_POSITION", position));
      if (cacheService != null) {
        cacheService.setProgress(itemUri, position);
      }
      // Reschedules itself every 1000 ms only while playing; pausing or completing ends the loop.
      handler.postDelayed(progressUpdater, 1000);
    }
  }

  static void showError(AudioService service, String message) {
    // Stops first, so the ERROR broadcast follows the STATE_CHANGED to Stopped.
    service.stop();
    service.sendBroadcast(service.broadcast("ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
  }

  static void resetPlayback(AudioService service) {
    service.handler.removeCallbacks(service.progressUpdater);
    service.player.reset();
  }

  static void notifyMetadataChanged(AudioService service) {
    service.sendBroadcast(service.broadcast("NOW_PLAYING_TEXT_CHANGED"));
    service.updateNotification();
  }

  @Override
  public void onFocusGained() {
    focusState = AudioFocusState.Focused;
    if (player.canExecute(PlayerCommand.SET_VOLUME)) {
      player.setVolume(1f, 1f);
    }
    if (pausedByFocusLoss) {
      pausedByFocusLoss = false;
      // Resumes through play with a seek of -1, which takes the resume path when the same track is
      // still paused.
      play(trackIndex, -1);
    }
  }

  /** Ducks for a short loss that allows it; otherwise pauses, resumed on regain. */
  @Override
  public void onFocusLost(boolean temporary) {
    if (temporary) {
      focusState = AudioFocusState.NoFocusCanDuck;
      if (player.canExecute(PlayerCommand.SET_VOLUME)) {
        // Ducks to 10% volume until onFocusGained restores full volume.
        player.setVolume(0.1f, 0.1f);
      }
    }
    else {
      focusState = AudioFocusState.NoFocusNoDuck;
      if (player.isPlaying()) {
        pause();
        pausedByFocusLoss = true;
      }
    }
  }

  public Playlist getPlaylist() {
    return playlist;
  }

  public void setPlaylist(Playlist playlist) {
    this.playlist = playlist;
  }

  /** After setPlaylist: clears the retry state and gives the playlist the playback state. */
  public void reset() {
    retryCount = 0;
    fileAccessFailed = false;
    if (playlist != null) {
      playlist.setPlaybackState(state);
    }
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }

  public String getPlayAction() {
    return PREFIX + "audio.action.PLAY";
  }

  public String getPauseAction() {
    return PREFIX + "audio.action.PAUSE";
  }

  public String getStopAction() {
    return PREFIX + "audio.action.STOP";
  }

  public String getPreviousAction() {
    return PREFIX + "audio.action.PREVIOUS";
  }

  public String getNextAction() {
    return PREFIX + "audio.action.NEXT";
  }

  public AudioItem getCurrentItem() {
    return currentItem;
  }

  public RepeatMode getRepeatMode() {
    return playlist != null ? playlist.getRepeatMode() : repeatMode;
  }

  public void setRepeatMode(RepeatMode mode) {
    // Kept locally as the answer getRepeatMode gives while no playlist is set.
    repeatMode = mode;
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
  }

  public PlaybackOrder getPlaybackOrder() {
    return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
  }

  /** Kept for onPrepared while the player cannot seek yet. */
  public void seekTo(int msec) {
    if (player.canExecute(PlayerCommand.SEEK_TO)) {
      player.seekTo(msec);
    }
    else {
      // Example: seekTo(30000) before preparation stores 30000, and onPrepared seeks there unless
      // the item is live.
      seekPosition = msec;
    }
  }

  @Override
  public boolean isPlaying() {
    return player.isPlaying();
  }

  public boolean isPaused() {
    return player.isPaused();
  }

  public boolean isPrepared() {
    return player.canExecute(PlayerCommand.SEEK_TO);
  }

  public int getPosition() {
    return player.getCurrentPosition();
  }

  public int getDuration() {
    return player.getDuration();
  }

  public PlaybackState getState() {
    return state;
  }

  public int getTrackIndex() {
    return trackIndex;
  }

  public boolean isStreaming() {
    return player.isRemoteSource();
  }

  public boolean isLocalPlayback() {
    return player.isPlayable() && !player.isRemoteSource();
  }

  public String getNowPlayingText() {
    // The track title is shown in every state except Stopped.
    return state == PlaybackState.Stopped ? getString(R.string.no_track) : currentItem.getTitle();
  }
}
