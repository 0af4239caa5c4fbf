package com.garrator.hermes.prompt.view;

/**
 * Callback that receives a text.
 */
public interface TextCallback {

  /**
   * Fire a simple callback with the text associated with this callback. 
   * @param text Text associated with this callback.
   */
  public void onText(String text);
  
  /**
   * Fire a callback with the text associated with this callback and a flag. 
   * @param text Text associated with this callback.
   * @param error Flag passed along with the text.
   */
  public void onTextAndFlag(String text, boolean error);
 
  
}
