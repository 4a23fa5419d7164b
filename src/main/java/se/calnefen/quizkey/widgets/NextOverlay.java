/*
 * An overlay holding a next button, a source button and two rating buttons, built from a layout
 * once XML inflation finishes. It tracks one opinion, BAD, GOOD or NONE. setOpinion keeps the
 * rating buttons' backgrounds in step with it: the chosen rating gets its active drawable and the
 * other gets its disabled one. The button fields are null until onFinishInflate has run, so
 * setOpinion must not be called before then.
 */
package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import se.calnefen.quizkey.library.R;

public class NextOverlay extends RelativeLayout {

    private Button rate_good;
    private Button rate_bad;
    public Button next;
    public Button sourceButton;
    
    private Resources res;
    
    private Opinion currentOpinion = Opinion.NONE;

    public enum Opinion{
    	BAD,GOOD,NONE;
    }
    
    public NextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        res  = context.getResources();
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        View v = LayoutInflater.from(getContext())
                               .inflate(R.layout.game_next_overlay, this, true);
        
        rate_bad = (Button)v.findViewById(R.id.rate_bad);
        rate_good = (Button)v.findViewById(R.id.rate_good);
        next = (Button)v.findViewById(R.id.next);
        sourceButton = (Button)v.findViewById(R.id.sourceButton);

        // The boolean resource can hide the thumbs-down button; setOpinion still changes its
        // background while it stays out of sight.
        if (res.getBoolean(R.bool.ThumbsDownDisabled)){
            rate_bad.setVisibility(GONE);
        }
    }

    public void setOpinion(Opinion newState)
    {
    	// Choosing the current opinion again falls through to NONE.
    	switch(newState){
    		// Example: with GOOD current, BAD passes the check and breaks. With BAD current, the
    		// check fails here and again in the GOOD case, since both compare against newState, so
    		// control reaches NONE.
    		case BAD:
    			if (currentOpinion != newState){
    				rate_bad.setBackgroundDrawable(res.getDrawable(R.drawable.button_thumbs_down_fx));
    				rate_good.setBackgroundDrawable(res.getDrawable(R.drawable.button_thumbs_up_disabled_fx));
    				currentOpinion = Opinion.BAD;
    				break;
    				}
    		case GOOD:
    			if (currentOpinion != newState){
    				rate_good.setBackgroundDrawable(res.getDrawable(R.drawable.button_thumbs_up_fx));
    				rate_bad.setBackgroundDrawable(res.getDrawable(R.drawable.button_thumbs_down_disabled_fx));
    				currentOpinion = Opinion.GOOD;
    				break;
    				}
    		case NONE:
    			rate_good.setBackgroundDrawable(res.getDrawable(R.drawable.button_thumbs_up_disabled_fx));
				rate_bad.setBackgroundDrawable(res.getDrawable(R.drawable.button_thumbs_down_disabled_fx));
 				currentOpinion = Opinion.NONE;
    			break;
    		default:
    			break;
    	}
    }
    
    public Opinion getOpinion()
    {
    	return currentOpinion;
    }
}
