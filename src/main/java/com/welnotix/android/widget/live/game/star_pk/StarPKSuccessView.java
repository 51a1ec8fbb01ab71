/*
 * Shows a one-line congratulation with the winning star's name and hides it again after 10
 * seconds, restarting that countdown on each call.
 */
package com.welnotix.android.widget.live.game.star_pk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;

public class StarPKSuccessView extends RelativeLayout {

    private TextView messageText;

    /**
     * A single Handler holds the pending hide, so clearing all its callbacks before posting leaves
     * exactly one timer.
     */
    private final Handler handler = new Handler();

    /**
     * This constructor inflates the layout. The one-argument constructor delegates to it.
     */
    public StarPKSuccessView(Context context,AttributeSet attr) {
        super(context,attr);
        View root = View.inflate(context, R.layout.layout_star_pk_success, this);
        messageText = (TextView) root.findViewById(R.id.id_text_pk_success);
    }

    public StarPKSuccessView(Context context) {
        this(context, null);
    }

    public final void showSuccess(final String starName){
        // A null name is formatted as the text null.
        messageText.setText(String.format("恭喜 “%s” 获得 PK 胜利！",starName));
        this.setVisibility(VISIBLE);
        // The message is hidden 10 s later. Earlier pending timers are cancelled.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				// INVISIBLE keeps the view's space in the layout while hiding the message.
				setVisibility(INVISIBLE);
            }
        }, 10*1000);
    }

}
