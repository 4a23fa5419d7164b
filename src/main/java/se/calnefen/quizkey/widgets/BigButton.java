/*
 * Styles a standard button for large actions. On creation it sets a background drawable, a 21 sp
 * text size and a text colour, and a typeface loaded from an asset whose path comes from a string
 * resource.
 */
package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import se.calnefen.quizkey.library.R;

/**
 * A large button with the big-button background, text colour and font.
 */
public class BigButton extends Button {
	
    public BigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor none of the styling runs, so the preview shows a plain button.
        if(isInEditMode()) {
        }
        else {	
        	Resources res = context.getResources();
            AssetManager assets = res.getAssets();
            
            setBackgroundResource(R.drawable.button_template_fx);
            
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            setTextColor(context.getResources().getColor(R.color.bigButtonTextColor));
            String font_path = context.getResources().getString(R.string.font_button_big);
            
            Typeface tf = Typeface.createFromAsset(assets, font_path);
            setTypeface(tf);
        }
    }

}
