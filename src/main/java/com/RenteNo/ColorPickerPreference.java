/*
 * A dialog preference that holds an RGB color picked with three seek bars, plus a swatch that
 * shows the result. The constructor reads default channel values from XML attributes.
 * onSetInitialValue then loads either the persisted int or those defaults into the working red,
 * green and blue fields. Moving a seek bar updates its field, its label and the swatch. Closing
 * with OK packs the fields with alphaValue into one int, stores it and makes them the new revert
 * point. Cancel restores the last accepted values.
 */
package com.RenteNo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPreference extends DialogPreference implements
SeekBar.OnSeekBarChangeListener {

/**
 * Namespace under which the prefix and default-value attributes are looked up in the preference
 * XML.
 */
private static final String androidns="http://schemas.android.com/apk/res/";

private SeekBar redSeekBar, greenSeekBar, blueSeekBar;
private TextView redText, greenText, blueText, colorBox;

private String redPrefix, greenPrefix, bluePrefix, alphaPrefix;
private int alphaDefault = 0;
private int alphaMax = 0;
/**
 * Alpha stays at 255 because nothing here changes it, so every packed color is fully opaque.
 */
private int alphaValue = 255;
/**
 * Each channel has a working value that the dialog edits and an init value that cancel reverts to.
 */
private int redDefault, redMax, redValue, initRedValue;
private int greenDefault, greenMax, greenValue, initGreenValue;
private int blueDefault, blueMax, blueValue, initBlueValue;
private int colorValue = 0;
private Context mContext;

public ColorPickerPreference(Context context, AttributeSet attrs) {
	super(context,attrs); 
	mContext = context;
	redPrefix=attrs.getAttributeValue(androidns,"redPrefix");
	greenPrefix=attrs.getAttributeValue(androidns,"greenPrefix");
	bluePrefix=attrs.getAttributeValue(androidns,"bluePrefix");

	//Figure out the red color value, max, and default
	redDefault=attrs.getAttributeIntValue(androidns,"redDefaultValue",0);
	// The channel max starts at 255; setRedMax can change it before the dialog binds.
	redMax=255;
	redValue = redDefault;
	initRedValue = redDefault;

	//Figure out the blue color value, max, and default
	blueDefault=attrs.getAttributeIntValue(androidns,"blueDefaultValue",0);
	blueMax=255;
	blueValue = blueDefault;
	initBlueValue = blueDefault;

	//Figure out the green color value, max, and default
	greenDefault=attrs.getAttributeIntValue(androidns,"greenDefaultValue",0);
	greenMax=255;
	greenValue = greenDefault;
	initGreenValue = greenDefault;

	setPersistent(true);
}

@Override 
protected View onCreateDialogView() {
	super.onCreateDialogView();

	Log.i(null,"InOn CreateDialogView");	

	// Bars are added in red, blue, green order; onProgressChanged tells them apart by comparing
	// the bar objects, not by position.
	ScrollView sv = new ScrollView(mContext);
	LinearLayout.LayoutParams params;	
	LinearLayout layout = new LinearLayout(mContext);
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.setPadding(6,6,6,6);
	Log.i(null,"Created Linear Layout");
	
	
	params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
	
	colorBox = new TextView(mContext);
	LinearLayout.LayoutParams colorBoxparams =
		new LinearLayout.LayoutParams(20,20);
	colorBox.setLayoutParams(colorBoxparams);
	layout.addView(colorBox, params);
	
	redText = new TextView(mContext);
	redText.setGravity(Gravity.LEFT);
	redText.setTextSize(24);
	layout.addView(redText, params);

	redSeekBar = new SeekBar(mContext);	
	redSeekBar.setOnSeekBarChangeListener(this);
	layout.addView(redSeekBar, params);
	
	blueText = new TextView(mContext);
	blueText.setGravity(Gravity.LEFT);
	blueText.setTextSize(24);
	layout.addView(blueText, params);

	blueSeekBar = new SeekBar(mContext);	
	blueSeekBar.setOnSeekBarChangeListener(this);
	layout.addView(blueSeekBar, params);

	greenText = new TextView(mContext);
	greenText.setGravity(Gravity.LEFT);
	greenText.setTextSize(24);
	layout.addView(greenText, params);

	greenSeekBar = new SeekBar(mContext);	
	greenSeekBar.setOnSeekBarChangeListener(this);
	layout.addView(greenSeekBar, params);
	
	sv.addView(layout);

	return sv; 
}

@Override 
protected void onBindDialogView(View v) {
	super.onBindDialogView(v);
	// setMax reports progress 0 to the listener, so the channel values are taken first.
	int red = redValue, blue = blueValue, green = greenValue;

	redSeekBar.setMax(redMax);
	// Writes the copied value back to both the field and the bar, so e.g. red 200 survives even if
	// setMax had zeroed redValue.
	setRedProgress(red);
	redText.setText(redPrefix==null ? String.valueOf(redValue) :redPrefix+ " "+String.valueOf(redValue));

	blueSeekBar.setMax(blueMax);
	setBlueProgress(blue);
	blueText.setText(bluePrefix==null ? String.valueOf(blueValue) :bluePrefix+ " "+String.valueOf(blueValue));

	greenSeekBar.setMax(greenMax);
	setGreenProgress(green);
	greenText.setText(greenPrefix==null ? String.valueOf(greenValue) :greenPrefix+ " "+String.valueOf(greenValue));

	// Paints the swatch from the restored fields before any bar is touched.
	colorBox.setBackgroundColor(Color.argb(alphaValue, redValue, greenValue,blueValue));
	
	
	setPersistent(true);
}

@Override 
protected void onSetInitialValue(boolean restore, Object defaultValue) {
	super.onSetInitialValue(restore, defaultValue);
	// On restore, the saved int is split into channels with HelperUtil's shifts, with colorValue 0
	// as the fallback; e.g. 0xFF336699 gives red 51, green 102 and blue 153.
	if (restore){
		if (shouldPersist()){
			int color = this.getPersistedInt(colorValue);
			redValue = initRedValue = HelperUtil.getRedIntFromColor(color);
			blueValue = initBlueValue = HelperUtil.getBlueIntFromColor(color);
			greenValue = initGreenValue = HelperUtil.getGreenIntFromColor(color);
		}
		else{
			redValue = 0;
			blueValue = 0;
			greenValue = 0;
		}
	}
	else{
		// With no restore, the XML defaults read in the constructor are used.
		redValue = initRedValue;
		greenValue = initGreenValue;
		blueValue = initBlueValue;
	}
}

@Override 
public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
	String t = String.valueOf(newValue);
	// Updates the label and the stored channel of whichever bar moved; the swatch is then redrawn
	// from all three fields.
	if (redSeekBar.equals(seek)){
		redText.setText(redPrefix==null ? t : redPrefix+ " "+t);
		setRedProgress(newValue);
	}else if (blueSeekBar.equals(seek)){
		blueText.setText(bluePrefix==null ? t : bluePrefix+ " "+t);
		setBlueProgress(newValue);
	}else if (greenSeekBar.equals(seek)){
		greenText.setText(greenPrefix==null ? t : greenPrefix+ " "+t);
		setGreenProgress(newValue);
	}
	
	int colorToDraw = Color.argb(alphaValue, redValue, greenValue,blueValue);
	colorBox.setBackgroundColor(colorToDraw);

}

@Override 
public void onStartTrackingTouch(SeekBar seek) {}

@Override 
public void onStopTrackingTouch(SeekBar seek) {}

@Override
public void onDialogClosed(boolean positiveResult)
{
	// On OK, the color goes to the editor, is persisted if persistence is on and is passed to the
	// change listeners; then the current values become the revert point.
	if (positiveResult){
		Log.i("Here", "Here2");
		SharedPreferences.Editor editor = getEditor();
		// E.g. red 255, green 128 and blue 0 with alpha 255 pack to 0xFFFF8000.
		int toReturn = Color.argb(alphaValue, getRedProgress(), getGreenProgress(),getBlueProgress());
		editor.putInt(getKey(), toReturn);
		if (shouldPersist()){
			persistInt(toReturn);
		}
		callChangeListener(new Integer(toReturn));
		initRedValue = redValue;
		initBlueValue = blueValue;
		initGreenValue = greenValue;
	}
	else //canceled, so revert values
	{
		redValue = initRedValue;
		blueValue = initBlueValue;
		greenValue = initGreenValue;
	}
}



/**
 * The setters store the value even before the dialog exists; the bar is only updated once it has
 * been created.
 */
public void setRedProgress(int progress) {
	redValue = progress;
	if (redSeekBar != null)
		redSeekBar.setProgress(progress);
}
public int getRedProgress() {
	return redValue;
}
public void setBlueProgress(int progress) {
	blueValue = progress;
	if (blueSeekBar != null)
		blueSeekBar.setProgress(progress);
}

public int getBlueProgress() {
	return blueValue;
}

public void setGreenProgress(int progress) {
	greenValue = progress;
	if (greenSeekBar != null)
		greenSeekBar.setProgress(progress);
}
public int getGreenProgress() {
	return greenValue;
}

/**
 * A new max takes effect at the next onBindDialogView, which passes it to setMax.
 */
public void setRedMax(int max) {
	redMax = max;
}
public int getRedMax() {
	return redMax;
}
public void setBlueMax(int max) {
	blueMax = max;
}
public int getBlueMax() {
	return blueMax;
}
public void setGreenMax(int max) {
	greenMax = max;
}
public int getGreenMax() {
	return greenMax;
}
}
