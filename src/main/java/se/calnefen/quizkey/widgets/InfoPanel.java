/*
 * A panel with a heading and a body text, whose contents are built from a layout once XML
 * inflation has finished. The constructor only keeps the resources. Both text fields stay null
 * until onFinishInflate inflates the inner layout into this view and sets their typefaces.
 */
package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.calnefen.quizkey.library.R;

public class InfoPanel extends RelativeLayout {
    public TextView info_head;
    public TextView info_body;
    
    Resources res;

    public InfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflate the internal view.
        View v = LayoutInflater.from(getContext())
                               .inflate(R.layout.game_start_infopanel, this, true);
        
        Typeface tf = Typeface.createFromAsset(res.getAssets(), "fonts/VerdanaBold.ttf");
        
        info_head = (TextView)v.findViewById(R.id.info_head);
        info_head.setTypeface(tf);
        
        info_body = (TextView)v.findViewById(R.id.info_body);
        
        // The body uses the built-in bold typeface, while the heading gets the asset font.
        info_body.setTypeface(Typeface.DEFAULT_BOLD);
    }    
}
