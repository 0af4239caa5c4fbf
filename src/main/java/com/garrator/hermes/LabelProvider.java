package com.garrator.hermes;

/**
 * Contract for objects that expose a name through getName2.
 */
public interface LabelProvider {
   public String getName2();
}
