package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garrator.colorpicker.ColorPickerView;

/**
 * Provides a simple color picker with alpha, red, green, and blue
 * sliders along with an OK button that shows the chosen color.
 */
public class ColorPickerActivity extends Activity
{
  Button colorButton;
  int currentColor;
  /**
   * The colour the picker starts at: the ColorExtra it is given.
   */
  private int color;
  private ColorPickerView picker;
  
  // Shows the chosen color on the button, with the inverted opaque color for the text
  static void showColor(ColorPickerActivity activity, int newColor)
  {
    activity.colorButton.setBackgroundColor(newColor);
    activity.colorButton.setTextColor(~newColor | 0xFF000000);
    // Keeps currentColor in step with the button background.
    activity.currentColor = newColor;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    color = getIntent().getIntExtra("ColorExtra", color);
    
    // Set up the container for the widget elements within
    
    LinearLayout main = new LinearLayout(this);
    main.setOrientation(LinearLayout.VERTICAL);
    
    // Set up the bar containing the "OK" button at the bottom
    
    LinearLayout buttonLayout = new LinearLayout(this);
    buttonLayout.setBackgroundResource(DrawableIds.buttonBarBackground);
    colorButton = new Button(this);
    colorButton.setText(getResources().getString(StringIds.colorPickerOk));
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
    // This weight sits inside the button bar, so the single button spans the bar's width.
    buttonParams.weight = 1.0f;
    buttonLayout.addView(colorButton, buttonParams);
    colorButton.setOnClickListener(new ColorPickerOkListener(this));
    
    // Set up the main color picker
    
    picker = new ColorPickerView(this);
    picker.setColorChangeListener(new ColorPickerChangeListener(this));
    LinearLayout.LayoutParams pickParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                            ViewGroup.LayoutParams.FILL_PARENT);
    // Weight 1 here and weight 0 on the button bar give the picker all the height left after the
    // bar's wrap-content height.
    pickParams.weight = 1.0f;
    
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonLayoutParams.weight = 0.0f;
    main.addView(picker, pickParams);
    main.addView(buttonLayout, buttonLayoutParams);

    setContentView(main);
    // Runs after setContentView, once the picker is in the hierarchy.
    picker.setColor(color);
    showColor(this, color);
  }
}
