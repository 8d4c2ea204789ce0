package ixmeno.classes;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ixmeno.dgmedia.R;
import ixmeno.functions.Settings;

/**
 * The players' on-screen controller: title, previous / play-pause / next, subtitle and
 * fullscreen buttons, and a seek bar with the current time and the length. It sits at the
 * bottom of the anchor view and drives the player through MediaPlayerControl.
 */
public class MediaControl extends FrameLayout {

    public interface MediaPlayerControl {
        int getBufferPercentage();
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        void pause();
        void seekTo(int pos);
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        void hideSubs(boolean hide);
        void start();
        boolean isFullScreen();
        void toggleFullScreen();
        String getPlayTitle();
    }

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int SEEK_STEP = 10000;
    private static final int PROGRESS_INTERVAL = 1000;

    private MediaPlayerControl mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Timeout of the last show call, reused when a button or key keeps the controller up.
    private int mTimeout = DEFAULT_TIMEOUT;
    private boolean mDragging;

    private final TextView mTitle;
    private final ImageButton mPrevButton;
    private final ImageButton mPauseButton;
    private final ImageButton mNextButton;
    private final TextView mSubsButton;
    private final ImageButton mFullscreenButton;
    private final TextView mCurrentTime;
    private final SeekBar mProgress;
    private final TextView mEndTime;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPlayer != null && getVisibility() == VISIBLE && isAttachedToWindow()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaControl(Context context) {
        super(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xAA000000);
        panel.setPadding(pad, pad, pad, pad);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setVisibility(GONE);
        panel.addView(mTitle);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        panel.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPrevButton = newButton(context, android.R.drawable.ic_media_previous);
        mPrevButton.setVisibility(GONE);
        buttons.addView(mPrevButton);

        mPauseButton = newButton(context, R.drawable.ic_media_play);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PauseResume();
            }
        });
        buttons.addView(mPauseButton);

        mNextButton = newButton(context, android.R.drawable.ic_media_next);
        mNextButton.setVisibility(GONE);
        buttons.addView(mNextButton);

        mSubsButton = new TextView(context);
        mSubsButton.setText("CC");
        mSubsButton.setTextColor(Color.WHITE);
        mSubsButton.setPadding(pad, pad, pad, pad);
        mSubsButton.setFocusable(true);
        mSubsButton.setVisibility(GONE);
        mSubsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) return;
                mPlayer.hideSubs(!Settings.GetSetting(getContext(), "DISABLESUBS", false));
                show(mTimeout);
            }
        });
        buttons.addView(mSubsButton);

        mFullscreenButton = newButton(context, android.R.drawable.ic_menu_zoom);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) return;
                mPlayer.toggleFullScreen();
                show(mTimeout);
            }
        });
        buttons.addView(mFullscreenButton);

        LinearLayout progressRow = new LinearLayout(context);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        panel.addView(progressRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mCurrentTime = new TextView(context);
        mCurrentTime.setTextColor(Color.WHITE);
        progressRow.addView(mCurrentTime);

        mProgress = new SeekBar(context);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        progressRow.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mEndTime = new TextView(context);
        mEndTime.setTextColor(Color.WHITE);
        progressRow.addView(mEndTime);

        setVisibility(GONE);
    }

    private ImageButton newButton(Context context, int drawable) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Puts the controller along the bottom of the anchor. Called again, it moves there from its
     * previous parent.
     */
    public void setAnchorView(ViewGroup anchor) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The first listener is the "next" action, the second the "previous" one.
     */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextButton.setOnClickListener(next);
        mNextButton.setVisibility(next != null ? VISIBLE : GONE);
        mPrevButton.setOnClickListener(prev);
        mPrevButton.setVisibility(prev != null ? VISIBLE : GONE);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controller and hides it again after timeout ms; a timeout of 0 or less (the
     * audio players pass -1) keeps it shown.
     */
    public void show(int timeout) {
        mTimeout = timeout;
        setVisibility(VISIBLE);
        updatePausePlay();
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
        mHandler.removeCallbacks(mHideRunnable);
        if (timeout > 0) {
            mHandler.postDelayed(mHideRunnable, timeout);
        }
    }

    private void hide() {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mProgressRunnable);
        setVisibility(GONE);
    }

    public void updatePausePlay() {
        if (mPlayer == null) return;
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
    }

    /**
     * Shows the subtitle button, dimmed while the DISABLESUBS setting is on.
     */
    public void updateSubTitles() {
        mSubsButton.setVisibility(VISIBLE);
        mSubsButton.setAlpha(Settings.GetSetting(getContext(), "DISABLESUBS", false) ? 0.4f : 1f);
    }

    public void PauseResume() {
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            if (mPlayer.canPause()) mPlayer.pause();
        } else {
            mPlayer.start();
        }
        show(mTimeout);
    }

    public void SeekVideoFwd() {
        if (mPlayer == null || !mPlayer.canSeekForward()) return;
        int position = mPlayer.getCurrentPosition() + SEEK_STEP;
        int duration = mPlayer.getDuration();
        if (duration > 0 && position > duration) position = duration;
        mPlayer.seekTo(position);
        show(mTimeout);
    }

    public void SeekVideoBack() {
        if (mPlayer == null || !mPlayer.canSeekBackward()) return;
        mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() - SEEK_STEP));
        show(mTimeout);
    }

    private void updateProgress() {
        if (mPlayer == null || mDragging) return;
        String title = mPlayer.getPlayTitle();
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        mCurrentTime.setText(stringForTime(position));
        // A length of 0 or less is a live stream: there is nothing to seek over.
        if (duration > 0) {
            mProgress.setMax(duration);
            mProgress.setProgress(position);
            mEndTime.setText(stringForTime(duration));
            mProgress.setVisibility(VISIBLE);
            mEndTime.setVisibility(VISIBLE);
        } else {
            mProgress.setVisibility(INVISIBLE);
            mEndTime.setVisibility(GONE);
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeCallbacks(mHideRunnable);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) return;
            mCurrentTime.setText(stringForTime(progress));
            // Keys move the bar without a drag: seek at once.
            if (!mDragging && mPlayer != null) {
                mPlayer.seekTo(progress);
                show(mTimeout);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null) mPlayer.seekTo(bar.getProgress());
            show(mTimeout);
        }
    };

    private static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
