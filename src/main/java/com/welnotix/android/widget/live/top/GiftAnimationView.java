/*
 * Plays a gift animation from a file path that arrives through the app's data-change
 * notifications, and hides itself when playback ends. The view subscribes to the gift notification
 * while attached to a window and unsubscribes when detached. A new path is opened as a GIF stream
 * and kept as pending. It becomes current only when display actually starts, so a later
 * notification with the same path replays the loaded GIF instead of opening the file again.
 */
package com.welnotix.android.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.widget.gif.GifView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GiftAnimationView extends GifView implements OnDataChangeObserver {

    /**
     * Path of the GIF whose display last began. Incoming paths are compared against it to choose
     * between replaying and loading a new file.
     */
    private String currentPath;
    /**
     * Path whose stream was passed to setGifStream but may not have started displaying yet. It is
     * copied into currentPath in onDisplayStart.
     */
    private String pendingPath;

    public GiftAnimationView(Context context) {
        super(context);
        initGifListener();
    }

    public GiftAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGifListener();
    }

    private void initGifListener() {
        setOnGifDisplayListener(new OnGifDisplayListener() {

            @Override
            public final void onDisplayStart() {
                setVisibility(View.VISIBLE);
                // Promoting the path here rather than in onDataChanged means a path counts as
                // loaded only once its display has begun.
                currentPath = pendingPath;
            }

            @Override
            public final void onDisplayEnd() {
                setVisibility(View.GONE);
                setImageDrawable(null);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver((OnDataChangeObserver)this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY.equals(key)) {
            String path = (String) value;

            // If the same path is notified twice, the second notification restarts the animation
            // when the view is shown, or starts it when it is hidden.
            if (path.equals(this.currentPath)) {
                if (this.isShown()) {
                    restartGif();
                } else {
                    startGif();
                }
            } else {
                try {
                    setGifStream(new FileInputStream(path));
                    // pendingPath is set only after the file opens, so a missing file leaves both
                    // paths unchanged.
                    this.pendingPath = path;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
