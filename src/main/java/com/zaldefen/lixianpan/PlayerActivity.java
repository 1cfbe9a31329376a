/*
 * Plays one video in a VideoView with a MediaController, taking the source from the "address"
 * extra and the toolbar title from the "name" extra. onCreate sets the view up and starts playback
 * at once. touri decides whether the address is a local file or a URI. A playback error shows a
 * toast in place of the player's own dialog, and onDestroy stops playback.
 */
package com.zaldefen.lixianpan;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.StringUtils;

import java.io.File;

/**
 * Plays the extra "address" (a URL or a local file path), titled with the extra "name".
 */
public class PlayerActivity extends AppCompatActivity {
    VideoView videoView;
    String address;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_player);
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // An empty or missing name falls back to the title 播放.
            getSupportActionBar().setTitle(StringUtils.isEmpty(name) ? "播放" : name);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoView = findViewById(R.id.videoview);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MyToast.showError(PlayerActivity.this, "播放失败,该文件无法播放");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the toast is the only message.
                return true;
            }
        });
        videoView.setVideoURI(touri(address));
        videoView.requestFocus();
        videoView.start();
    }

    private Uri touri(String address) {
        if (address.startsWith("/")) {
            return Uri.fromFile(new File(address));
        }
        return Uri.parse(address);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // stopPlayback stops and releases the media player, so sound does not go on after the
            // screen is gone.
            videoView.stopPlayback();
        }
    }
}
