/*
 * Plays one bundled raw video and returns RESULT_OK to its caller when playback ends. The position
 * is saved in onPause and restored with seekTo in onResume. Once the player is prepared, a
 * seek-complete listener restarts playback if the seek left it stopped.
 */
package com.renvador.mubao;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

public class VideoActivity extends Activity{
    private static final String _TAG = "[单机江湖][android]";
    private VideoView videoView;
    /**
     * Playback position in milliseconds, saved on pause. It is 0 on the first resume, so the
     * initial onResume seeks to the start.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        palyVedio();
    }
    private void palyVedio(){
        String uriStr="android.resource://" + this.getPackageName() + "/" + R.raw.main_vidiode;
        Uri uri = Uri.parse(uriStr);
        Log.d(_TAG, "uriStr=>"+uriStr);
        videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(uri);
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(_TAG, "播放 onPrepared...");
                // 回到前台 seek 完成后若未在播放则继续播放
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Log.d(_TAG, "播放 videoView.isPlaying() "+videoView.isPlaying());
                        if (!videoView.isPlaying()){
                            videoView.start();
                        }
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(_TAG, "播放完毕了");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        currentPosition = videoView.getCurrentPosition();
        Log.d(_TAG, "播放 onPause... currentPosition "+currentPosition);
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(_TAG, "播放 onResume... currentPosition "+currentPosition);
        // The seek-complete listener set in onPrepared restarts playback after this seek, but it
        // exists only once the player has been prepared.
        videoView.seekTo(currentPosition);
    }
}
