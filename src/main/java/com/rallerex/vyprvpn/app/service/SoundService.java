/*
 * Plays one short sound per start request, chosen by the integer key_sound extra, and releases the
 * player when playback ends or the service is destroyed. A new request first releases any player
 * still sounding, so at most one plays at a time.
 */
package com.rallerex.vyprvpn.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.rallerex.vyprvpn.app.R;

public class SoundService extends Service {

    public MediaPlayer mp;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // 0 means no sound: the request then only returns START_NOT_STICKY, so the system does not
        // restart the service for it.
        int sType = intent.getIntExtra("key_sound", 0);

        if (sType != 0) {
            if (mp != null) {
                mp.release();
                mp = null;
            }
            switch (sType) {
                case 1:
                    mp = MediaPlayer.create(this, R.raw.argon);
                    break;
                case 2:
                    mp = MediaPlayer.create(this, R.raw.cobalt);
                    break;
                default:
                    mp = MediaPlayer.create(this, -1);
                    break;
            }
            mp.setLooping(false);
            // The player releases itself when done; the identity check keeps a newer player,
            // started while this one was playing, from being cleared.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                    if (mp == player) {
                        mp = null;
                    }
                }
            });
            mp.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases a player still playing when the service stops.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
