/*
 * A dialog preference that lets the user pick a number with a seek bar, in int mode or, when
 * valueType is 1, in float mode. The constructor reads a prefix, a default, a minimum and a
 * maximum from XML attributes. It stores the maximum as the span above the minimum, so the bar
 * runs from 0 to the span and the value is the minimum plus the progress. onCreateDialogView
 * builds the views and onBindDialogView places the bar at the current value. onProgressChanged
 * tracks drags. onDialogClosed then either saves and reports the value or rolls back to the last
 * committed one.
 */
package com.RenteNo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener{
	 	/**
	 	 * Namespace in which every custom attribute below is looked up, so the XML must declare
	 	 * prefix, valueType and the values under it.
	 	 */
	 	private static final String androidns="http://schemas.android.com/apk/res/";
	 	private SeekBar seekBar;
	    private TextView textBox;
	    private TextView sliderText;
	    private String prefix;
	    /**
	     * 1 selects float mode; any other value, including a missing attribute, selects int mode.
	     */
	    private int valueType = 0;
	    private Context mContext;
	    private int defaultIntValue = 0;
	    private float defaultFloatValue = 0.0f;
	    /**
	     * Holds the span, not the maximum itself, and is passed straight to the seek bar. For
	     * example, minValue 5 and maxValue 20 give 15, so progress 0 to 15 maps to values 5 to 20.
	     */
	    private int maxIntValue;
	    private float maxFloatValue;
	    private int minIntValue = 0;
	    private float minFloatValue = 0.0f;
	    
	    /**
	     * The working value while the dialog is open; the init fields hold the last committed
	     * value that a cancel reverts to.
	     */
	    private int intValue = 0;
	    private float floatValue = 0.0f;
	    private int initIntValue; //saves value so it can be reverted...
	    private float initFloatValue; //saves value so it can be reverted...
	
	public SliderPreference(Context context, AttributeSet attrs) { 
		super(context,attrs); 
		mContext =context;
		// Null when the attribute is absent, in which case the label shows the bare value.
		prefix = attrs.getAttributeValue(androidns, "prefix");
					
		valueType = attrs.getAttributeIntValue(androidns, "valueType", 0);
		if (valueType == 1)
		{	
			this.defaultFloatValue = attrs.getAttributeFloatValue(androidns, "defaultValue", 0.0f);
			this.maxFloatValue = attrs.getAttributeFloatValue(androidns,"maxValue", 0.0f)
					- attrs.getAttributeFloatValue(androidns,"minValue", 0.0f);
			this.minFloatValue = attrs.getAttributeFloatValue(androidns,"minValue", 0.0f); 
			// As in the int branch below, the value starts at the default itself.
			this.floatValue = this.defaultFloatValue;
			this.initFloatValue = this.defaultFloatValue;
		
		}
		else
		{	
			this.defaultIntValue = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
			this.maxIntValue = attrs.getAttributeIntValue(androidns,"maxValue", 0)
					- attrs.getAttributeIntValue(androidns,"minValue", 0);
			this.minIntValue = attrs.getAttributeIntValue(androidns,"minValue", 0); 
			this.intValue = this.defaultIntValue;
			this.initIntValue = this.defaultIntValue;
		}
		setPersistent(true);
	}

     @Override 
      protected View onCreateDialogView() {
         super.onCreateDialogView();
         Log.i(null,"InOn CreateDialogView");

         //create a scroller view...
         ScrollView sv = new ScrollView(mContext);
         
         
         LinearLayout.LayoutParams params;
         //create a linear layout of so we can display two text views
         LinearLayout layout = new LinearLayout(mContext);
         layout.setOrientation(LinearLayout.VERTICAL);
         layout.setPadding(6,6,6,6);
            
         Log.i(null,"Created Linear Layout");
        
        //add a text view
         params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         
         textBox = new TextView(mContext);
         // These 20x20 params are replaced, because addView below is given its own params.
         textBox.setLayoutParams(new LinearLayout.LayoutParams(20,20)); 
         layout.addView(textBox,params);
 
        // full parent width...
         
         sliderText = new TextView(mContext);
         sliderText.setGravity(Gravity.LEFT);
         sliderText.setTextSize(24);
         layout.addView(sliderText,params);
         //add a slider
         seekBar = new SeekBar(mContext);
         // The preference is its own listener, so every drag goes through onProgressChanged.
         seekBar.setOnSeekBarChangeListener(this);
         
         layout.addView(seekBar,params);
         sv.addView(layout);
        // set the layout as the dialog (required)
           
         return sv;
     } 
        
     @Override 
	      protected void onBindDialogView(View v) {
	         super.onBindDialogView(v);
	         // In float mode the seek bar moves in steps of 1 from minFloatValue; its reports on
	         // setMax and setProgress must not round the value, so it is kept.
	         if (valueType ==1 )
	         {	 
	        	 float value = floatValue;
	        	 seekBar.setMax((int) maxFloatValue);
	        	 seekBar.setProgress((int) (value - minFloatValue));
	        	 floatValue = value;
	        	 sliderText.setText(prefix == null ?
	        			 	String.valueOf(floatValue) : 
	        			 	prefix + " " + String.valueOf(floatValue));
	         
	         }
	         else
	         {	
	        	 // setMax reports progress 0 to the listener, so the offset is taken first.
	        	 int progress = intValue - this.minIntValue;
	        	 seekBar.setMax(maxIntValue);
	        	 // Goes through setProgress, which rebuilds intValue as minimum plus progress;
	        	 // with minimum 5 and intValue 12, progress is 7, intValue is set back to 12 and
	        	 // the bar moves to 7.
	        	 setProgress(progress);
	         
	        	 sliderText.setText(prefix == null ? String.valueOf(intValue) : prefix + " " + String.valueOf(intValue));
	         }
	         setPersistent(true);
     }
     
     @Override 
     protected void onSetInitialValue(boolean restore, Object defaultValue) { 
    	 super.onSetInitialValue(restore, defaultValue); 
    	// On restore the value is read back as the mode's type; in float mode a float.
    	if (restore)
    	{
    		
    		if (shouldPersist() && valueType == 1){
    			this.floatValue = getPersistedFloat(this.floatValue);
    			this.initFloatValue = this.floatValue;
    		}
    		else if (shouldPersist()){	 	
	    		int val  = getPersistedInt(this.intValue);
	    		this.intValue = val;
	    		this.initIntValue =val;
	    		// In int mode the float fields are zeroed so they hold no stale value.
	    		this.floatValue = 0;
	    		this.initFloatValue = 0;
    		}	
	    	else	
	    	{
	    		// Without persistence a restore resets the value to zero, not to the XML default.
	    		this.intValue = 0; 
	    	
	    		this.floatValue = 0;
	    	}
    	}
    	else
    	{
    		// A non-restore start takes the constructor's default via the init fields.
    		this.intValue = this.initIntValue;
    		this.floatValue = this.initFloatValue; 
    	}
     } 

	    
	    @Override
	    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
	    	String t = String.valueOf(minIntValue + value);
	    	if (valueType == 1)
			{
				// In float mode the value is minFloatValue plus the progress.
				floatValue = minFloatValue + value;
				t = String.valueOf(floatValue);
				sliderText.setText(prefix == null ? t : prefix + " " + t);
				// setProgress runs in both modes, keeping intValue equal to minIntValue plus the
				// bar position.
				setProgress(value);
			}
			else
			{	
				sliderText.setText(prefix == null ? t : prefix + " " + t);
				setProgress(value);
			}
    	
	     
	    }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		} 
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}  
		
		@Override 
		public void onDialogClosed(boolean positiveResult)
		{
			if (positiveResult)
			{  
				SharedPreferences.Editor editor = getEditor(); 
				if (valueType ==1)
				{
					float toReturn = floatValue;
					editor.putFloat(getKey(),toReturn);
					if (shouldPersist())
						persistFloat(toReturn);
					this.callChangeListener(new Float(toReturn));
				}
				else
				{ 	
					int toReturn = intValue;
					editor.putInt(getKey(),toReturn);
					if (shouldPersist())
						persistInt(toReturn);
					
					this.callChangeListener(new Integer(toReturn));
					
				}
				// Both revert points move in either mode, so a later cancel returns to this
				// commit.
				this.initIntValue = this.intValue;
				this.initFloatValue = this.floatValue;
			}
			else
			{
				this.intValue = this.initIntValue;
				this.floatValue = this.initFloatValue;
			}
		}
     
                
        public void setProgress(int progress)
        {
        	
        	this.intValue = this.minIntValue+progress;
        	if (seekBar != null)
        		seekBar.setProgress(progress);
        	
        }
        
        public int getProgress()
        {
        	return this.intValue;
        }
        
        public void setIntMax(int intMax)
        {
        	this.maxIntValue = intMax;
        	
        }
        
        public int getIntMax()
        {
        	return this.maxIntValue;
        }
    }
