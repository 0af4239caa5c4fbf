package com.garrator.hermes;

/**
 * Contract for objects that write themselves out as XML through toXml.
 */
public interface LabelProvider {
   public String toXml();
}
