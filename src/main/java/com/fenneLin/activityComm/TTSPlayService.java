/*
 * Keeps audio focus and an active media session, with a MediaPlayer playing the bundled null.mp3
 * asset, so that transport and media-button events reach this service. Play and pause from those
 * controls, and a permanent focus loss while MyApplication.backgroundTime is not -1, stop speech
 * in an open TextReader. onCreate builds the session, prepares the player and requests focus.
 * requestFocusAndPlay recreates the player after onStop released it. Browsing offers one root id
 * with an empty child list.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.application.MyApplication;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TTSPlayService extends MediaBrowserServiceCompat {
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss reacts; transient losses and gains fall to the default case
            // and are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if(MyApplication.backgroundTime!=-1)
                        pauseReaderIfOpen();
                    break;
                default:
                    break;
            }
        }
    };

    private MediaSessionCompat.Callback mediaSessionCallback =
            new MediaSessionCompat.Callback() {
                // Play and pause both take focus again and restart the player before stopping
                // TextReader speech, so the session stays the active media target either way.
                @Override
                public void onPause() {
                    super.onPause();
                    requestFocusAndPlay();
                    pauseReaderIfOpen();
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    requestFocusAndPlay();
                    pauseReaderIfOpen();
                }

                @Override
                public void onSeekTo(long pos) {
                    super.onSeekTo(pos);
                }

                @Override
                public void onStop() {
                    // After this mediaPlayer is null until initMediaPlayer runs again.
                    // requestFocusAndPlay re-creates it when it is needed.
                    super.onStop();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }
            };

    MediaPlayer mediaPlayer;
    /**
     * Errors while building the session are swallowed; player setup and the focus request run
     * regardless.
     */
    private void initMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(this, "fennelin_ttsplayer_session");
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Only play and play/pause are advertised as supported actions.
            playbackStateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
            mediaSession.setCallback(mediaSessionCallback);

            setSessionToken(mediaSession.getSessionToken());

        } catch (Exception e) {
        }
        initMediaPlayer();
        requestFocusAndPlay();
    }

    private FileDescriptor silentFileDescriptor;
    /**
     * Reuses an existing player or creates one on the music stream, points it at the asset and
     * prepares it synchronously. Setup errors are swallowed, and the asset descriptor is closed in
     * finally.
     */
    private void initMediaPlayer() {
        AssetManager amanager = getAssets();
        AssetFileDescriptor afd = null;
        try {
            afd = amanager.openFd("null.mp3");
            silentFileDescriptor = afd.getFileDescriptor();
        } catch (IOException e) {
        }
        if(mediaPlayer==null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            // The offset and length are needed because an asset descriptor can refer to a range
            // inside the package file rather than to the whole file.
            mediaPlayer.setDataSource(silentFileDescriptor, afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
        } catch (Exception e) {
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Looks for a TextReader through the navigator; nothing happens when none is open.
     */
    private void pauseReaderIfOpen() {
        Activity act = ActivityNavigator.getInstance().findActivity(TextReader.class);
        if (act != null) {
            com.fenneLin.activityComm.TextReader tr = (TextReader) act;
            tr.stopSpeaking();
        }
    }

    private PlaybackStateCompat.Builder playbackStateBuilder;
    /**
     * Runs only when focus is granted. It then activates the session, recreates the player if
     * onStop released it, starts it, and publishes STATE_PLAYING with the current position and an
     * elapsed-realtime timestamp. A denied request changes nothing, and exceptions are swallowed.
     */
    private void requestFocusAndPlay() {
        try {
            int focus=audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if(!mediaSession.isActive())
                    mediaSession.setActive(true);
                if(mediaPlayer==null)
                    initMediaPlayer();
                mediaPlayer.start();
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, mediaPlayer.getCurrentPosition(), SystemClock.elapsedRealtime());
                mediaSession.setPlaybackState(playbackStateBuilder.build());
            }
        } catch (Exception e) {
        }
    }

    private MediaSessionCompat mediaSession;
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        initMediaSession();
    }

    @Override
    public void onDestroy() {
        // Releases the player and the session and gives up focus before the superclass teardown.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSession != null)
            mediaSession.release();
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, whatever its package or uid.
        return new BrowserRoot("fennelin_ttsplayer_id", null);
    }
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // An empty parent id sends null, which refuses browsing; the root id and any other id get
        // an empty list.
        if (TextUtils.isEmpty(parentId)) {
            result.sendResult(null);  // Browsing not allowed
            return;
        }
        ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if(parentId.equals("fennelin_ttsplayer_id")){

        }

        result.sendResult(mediaItems);
    }
}
